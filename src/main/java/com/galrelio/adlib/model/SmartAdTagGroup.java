package com.galrelio.adlib.model;

import com.galrelio.adlib.enuns.SmartAdBannerSize;
import com.galrelio.adlib.enuns.SmartAdCriteriaTag;
import com.galrelio.adlib.enuns.SmartAdTagType;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of tags. The banners read a group through its first tag, so the setters that the
 * default banners call on the group write through to that tag, which they create when the group
 * has none.
 */
public class SmartAdTagGroup {
    private SmartAdTagType groupName;
    private boolean active = true;
    private List<SmartAdTag> tags;

    public SmartAdTagGroup() {
    }

    public SmartAdTagGroup(SmartAdTagType groupName) {
        this.groupName = groupName;
    }

    public SmartAdTagType getGroupName() {
        return groupName;
    }

    public void setGroupName(SmartAdTagType groupName) {
        this.groupName = groupName;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<SmartAdTag> getTags() {
        return tags;
    }

    public void setTags(List<SmartAdTag> tags) {
        this.tags = tags;
    }

    /**
     * Adds an ad unit to the first tag's rotation.
     */
    public void addTag(String adUnitId, String network) {
        firstTag().getTagValueList().add(new SmartAdTagValue(adUnitId, network));
    }

    /**
     * The standard banner reloads after the first tag's criteria value, in seconds.
     */
    public void setStardardBannerRefreshTime(int seconds) {
        firstTag().setCriteriaValue(seconds);
    }

    public void setCriteriaType(SmartAdCriteriaTag criteriaType) {
        firstTag().setCriteriaType(criteriaType);
    }

    public void setCriteriaValue(int criteriaValue) {
        firstTag().setCriteriaValue(criteriaValue);
    }

    public void setSize(SmartAdBannerSize size) {
        firstTag().setSmartAdBannerSize(size);
    }

    public void setProbability(int probability) {
        firstTag().setDisplayProbability(probability);
    }

    private SmartAdTag firstTag() {
        if (tags == null) {
            tags = new ArrayList<SmartAdTag>();
        }
        if (tags.isEmpty()) {
            tags.add(new SmartAdTag());
        }
        return tags.get(0);
    }
}
