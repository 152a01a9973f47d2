/*
 * Keeps the configuration document's JSON member names as constants, ordered from the top level
 * down to each ad unit. Banners hold type and tagsGroup; groups hold name, active and tags; tags
 * hold their display fields and listValues, each entry a value and network pair.
 */
package com.galrelio.adlib.model;

/**
 * Member names of the ad service's configuration JSON, as ParseJson reads them.
 */
public class TagsJson {
    /**
     * Name of the object that wraps version and banners, which sits beside environment at the top
     * level in the configurations the tests serve.
     */
    public static final String CONFIGURATION = "configuration";
    public static final String ENVIRONMENT = "environment";
    public static final String CONFIGURATION_DATE = "creationDate";
    public static final String CONFIGURATION_VERSION = "version";
    public static final String CONFIGURATION_BANNERS = "banners";
    public static final String BANNER_TYPE = "type";
    public static final String BANNER_TAGS = "tagsGroup";
    public static final String TAGGROUP_NAME = "name";
    public static final String TAGGROUP_ACTIVE = "active";
    public static final String TAGGROUP_TAGS = "tags";
    public static final String TAG_DISPLAYPROBABILITY = "displayProbability";
    public static final String TAG_CRITERIATYPE = "criteriaType";
    public static final String TAG_CRITERIAVALUE = "criteriaValue";
    public static final String TAG_BANNERSIZE = "bannerSize";
    public static final String TAG_LISTVALUES = "listValues";
    public static final String TAG_BLOCKINGPROBABILITY = "blockingProbability";
    public static final String TAG_BLOCKINGTIME = "blockingTime";
    public static final String TAG_VALUE = "value";
    public static final String TAG_NETWORK = "network";
}
