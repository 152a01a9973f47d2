/*
 * Pairs one banner type with its list of tag groups. The list stays null until addTagGroup first
 * runs or setTagsGroup is called, so anything reading getTagsGroup has to allow for null.
 */
package com.galrelio.adlib.model;

import com.galrelio.adlib.enuns.SmartAdBannerType;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner type with its tag groups.
 */
public class SmartAdBannerConfigurationData {
    private SmartAdBannerType bannerType;
    private List<SmartAdTagGroup> tagsGroup;

    public SmartAdBannerConfigurationData() {
    }

    public SmartAdBannerConfigurationData(SmartAdBannerType bannerType) {
        this.bannerType = bannerType;
    }

    public SmartAdBannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(SmartAdBannerType bannerType) {
        this.bannerType = bannerType;
    }

    public List<SmartAdTagGroup> getTagsGroup() {
        return tagsGroup;
    }

    public void setTagsGroup(List<SmartAdTagGroup> tagsGroup) {
        this.tagsGroup = tagsGroup;
    }

    /**
     * The list is created on first use, so a banner that never gets a group keeps a null list.
     * Adding the same group twice stores it twice, since nothing merges them.
     */
    public void addTagGroup(SmartAdTagGroup tagGroup) {
        if (tagsGroup == null) {
            tagsGroup = new ArrayList<SmartAdTagGroup>();
        }
        tagsGroup.add(tagGroup);
    }
}
