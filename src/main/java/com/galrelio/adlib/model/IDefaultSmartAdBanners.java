package com.galrelio.adlib.model;

import java.util.List;

/**
 * Gives the banners to use while no configuration has come from the ad service.
 */
public interface IDefaultSmartAdBanners {
    List<SmartAdBannerConfigurationData> getBanners();
}
