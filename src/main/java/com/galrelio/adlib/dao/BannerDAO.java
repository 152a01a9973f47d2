/*
 * Stores a banner list as JSON in a banner-specific preferences file and reads banners back.
 * Reading prefers the list inside the full configuration kept in GenericDAO's file. getBanners
 * falls back to the banner-specific list only when no configuration string is stored.
 * getBannerByBannerType then picks the first banner of the requested type that still has active
 * tag groups.
 */
package com.galrelio.adlib.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrelio.adlib.R;
import com.galrelio.adlib.enuns.SmartAdBannerType;
import com.galrelio.adlib.model.SmartAdBannerConfigurationData;
import com.galrelio.adlib.model.SmartAdConfigurationData;
import com.galrelio.adlib.model.SmartAdTagGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BannerDAO manage the access to shared preference
 */
public class BannerDAO extends GenericDAO {
    /**
     * The preference key and file name come from string resources and hold the banner list apart
     * from the full configuration.
     */
    private final String BANNER_DATA;
    private final String BANNER_FILE;

    /**
     *  Constructor
     * @param context value
     */
    public BannerDAO(Context context) {
        super(context);
        BANNER_DATA = context.getString(R.string.tags_name);
        BANNER_FILE = context.getString(R.string.tags_file);
    }

    /**
     * save the data in shared preference
     * @param smartAdBanners Banner list received
     */
    public void save(List<SmartAdBannerConfigurationData> smartAdBanners){
        Gson gson = new Gson();
        SharedPreferences settings = context.getSharedPreferences(BANNER_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Overwrites any earlier list, and apply writes asynchronously.
        editor.putString(BANNER_DATA, gson.toJson(smartAdBanners));
        editor.apply();
    }

    /**
     * delete the data in shared preference
     */
    public void delete() {
        SharedPreferences settings = context.getSharedPreferences(BANNER_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clears only the banner file. The configuration file that getBanners reads first is
        // untouched, so its banners still take precedence.
        editor.clear();
        editor.apply();
    }

    /**
     * get banner list
     * @return list of smartAdBanners
     */
    public List<SmartAdBannerConfigurationData> getBanners() {
        Gson gson = new Gson();
        SharedPreferences settings = this.context.getSharedPreferences(FILENAME,Context.MODE_PRIVATE);
        String value = settings.getString(DATA_NAME, "");
        List<SmartAdBannerConfigurationData> smartAdBanners;
        // When a configuration string exists, its banner list is returned as it is. The default
        // list is read only when no configuration string is stored.
        if (value != null && !value.equals("")) {
            SmartAdConfigurationData conf = gson.fromJson(value, SmartAdConfigurationData.class);
            smartAdBanners = conf.getSmartAdBanners();
        } else {
            smartAdBanners = getBannersDefault();
        }
        return smartAdBanners;
    }

    /**
     * get default banner list
     * @return default banner list
     */
    private List<SmartAdBannerConfigurationData> getBannersDefault() {
        Gson gson = new Gson();
        SharedPreferences settings = context.getSharedPreferences(BANNER_FILE, Context.MODE_PRIVATE);
        String valor = settings.getString(BANNER_DATA, "");
        // Stays null when nothing has been saved, and getBannerByBannerType treats null as no
        // match.
        List<SmartAdBannerConfigurationData> list = null;
        if (valor != null && !valor.equals("")) {
            // TypeToken keeps the generic element type, so Gson builds
            // SmartAdBannerConfigurationData items rather than maps.
            Type listType = new TypeToken<ArrayList<SmartAdBannerConfigurationData>>(){}.getType();
            list = gson.fromJson(valor, listType);
        }
        return list;
    }

    /**
     * get banner by banner type, dropping its inactive tag groups
     * @param smartAdBannerType type of banner
     * @return first banner of the type with active tag groups, or null
     */
    public SmartAdBannerConfigurationData getBannerByBannerType(SmartAdBannerType smartAdBannerType) {
        List<SmartAdBannerConfigurationData> smartAdBanners = getBanners();
        if(smartAdBanners != null) {
            for(SmartAdBannerConfigurationData banner : smartAdBanners) {
                if(smartAdBannerType.equals(banner.getBannerType()) && banner.getTagsGroup() != null) {
                    Iterator<SmartAdTagGroup> it = banner.getTagsGroup().iterator();
                    while (it.hasNext()) {
                        SmartAdTagGroup tagGroup = it.next();
                        // Removing inactive groups changes only the parsed banner that is
                        // returned. Each call rereads and re-parses storage, so the stored JSON
                        // keeps them.
                        if (!tagGroup.getActive()) {
                            it.remove();
                        }
                    }
                    // A banner whose groups are all inactive is skipped, and the search moves on
                    // to the next banner of the same type.
                    if(banner.getTagsGroup().size() != 0) {
                        return banner;
                    }
                }
            }
        }
        return null;
    }
}
