/*
 * Describes one tag: the chance a banner shows, the criterion and threshold that trigger it, its
 * size, the blocking settings and the ad units to rotate through, in order. Fields start at
 * non-null values (the NONE and NULL enum members and an empty list), so a tag filled from a
 * partial configuration reads without null checks, unless a setter is given null.
 */
package com.galrelio.adlib.model;

import com.galrelio.adlib.enuns.SmartAdBannerSize;
import com.galrelio.adlib.enuns.SmartAdCriteriaTag;

import java.util.ArrayList;
import java.util.List;

/**
 * How and when a banner shows, with its ad units in rotation order. The defaults stand for what
 * the configuration leaves out.
 */
public class SmartAdTag {
    private int displayProbability;
    /**
     * Starts at NONE, the value getValor gives for a missing or unknown name, so an unset
     * criterion and an unknown one read the same.
     */
    private SmartAdCriteriaTag criteriaType = SmartAdCriteriaTag.NONE;
    /**
     * Threshold for the criterion. SmartAdTagGroup.setStardardBannerRefreshTime also stores the
     * standard banner's reload seconds here.
     */
    private int criteriaValue;
    private SmartAdBannerSize smartAdBannerSize = SmartAdBannerSize.NULL;
    private int blockingProbability;
    private int blockingTime;
    /**
     * Starts empty so SmartAdTagGroup.addTag can append to it without a null check;
     * setTagValueList can still replace it with null.
     */
    private List<SmartAdTagValue> tagValueList = new ArrayList<SmartAdTagValue>();

    public SmartAdTag() {
    }

    public int getDisplayProbability() {
        return displayProbability;
    }

    public void setDisplayProbability(int displayProbability) {
        this.displayProbability = displayProbability;
    }

    public SmartAdCriteriaTag getCriteriaType() {
        return criteriaType;
    }

    public void setCriteriaType(SmartAdCriteriaTag criteriaType) {
        this.criteriaType = criteriaType;
    }

    public int getCriteriaValue() {
        return criteriaValue;
    }

    public void setCriteriaValue(int criteriaValue) {
        this.criteriaValue = criteriaValue;
    }

    public SmartAdBannerSize getSmartAdBannerSize() {
        return smartAdBannerSize;
    }

    public void setSmartAdBannerSize(SmartAdBannerSize smartAdBannerSize) {
        this.smartAdBannerSize = smartAdBannerSize;
    }

    public void setBlockingProbability(int blockingProbability) {
        this.blockingProbability = blockingProbability;
    }

    public void setBlockingTime(int blockingTime) {
        this.blockingTime = blockingTime;
    }

    public List<SmartAdTagValue> getTagValueList() {
        return tagValueList;
    }

    public void setTagValueList(List<SmartAdTagValue> tagValueList) {
        this.tagValueList = tagValueList;
    }
}
