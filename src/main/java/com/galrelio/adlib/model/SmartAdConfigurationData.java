/*
 * Holds the whole ad configuration: the service environment, a creation date, a version number and
 * the list of banners. The class has getters only for the environment and the banner list. The
 * banner list is whatever was last set and may be null.
 */
package com.galrelio.adlib.model;

import com.galrelio.adlib.enuns.SmartAdEnvironment;

import java.util.Date;
import java.util.List;

/**
 * The configuration sent by the ad service, stored as JSON by ConfigurationDAO.
 */
public class SmartAdConfigurationData {
    private SmartAdEnvironment environment;
    private Date creationDate;
    /**
     * Stays 0 when the configuration never sets it.
     */
    private int version;
    private List<SmartAdBannerConfigurationData> smartAdBanners;

    public SmartAdEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(SmartAdEnvironment environment) {
        this.environment = environment;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<SmartAdBannerConfigurationData> getSmartAdBanners() {
        return smartAdBanners;
    }

    public void setSmartAdBanners(List<SmartAdBannerConfigurationData> smartAdBanners) {
        this.smartAdBanners = smartAdBanners;
    }
}
