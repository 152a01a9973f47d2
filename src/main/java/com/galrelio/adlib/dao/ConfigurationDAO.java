package com.galrelio.adlib.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galrelio.adlib.model.SmartAdConfigurationData;

/**
 * ConfigurationDAO manage the access to shared preference
 */
public class ConfigurationDAO extends GenericDAO {

    /**
     *  Constructor
     * @param context value
     */
    public ConfigurationDAO(Context context) {
        super(context);
    }

    /**
     * save the data in shared preference
     * @param conf configuration received
     */
    public void save(SmartAdConfigurationData conf){
        // A null conf is ignored, so clearing the configuration needs delete.
        if(conf != null) {
            Gson gson = new Gson();
            SharedPreferences settings = this.context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(DATA_NAME, gson.toJson(conf));
            // apply writes to disk asynchronously, but a read right after still sees the new value
            // in memory.
            editor.apply();
        }
    }

    /**
     * delete the data in shared preference
     */
    public void delete() {
        SharedPreferences settings = this.context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clears the whole configurations file, which BannerDAO.getBanners also reads first.
        editor.clear();
        editor.apply();
    }

    /**
     * get configuration in shared preference
     * @return configuration stored
     */
    public SmartAdConfigurationData getConfiguracao() {
        Gson gson = new Gson();
        SharedPreferences settings = this.context.getSharedPreferences(FILENAME,Context.MODE_PRIVATE);
        String value = settings.getString(DATA_NAME, "");
        // Returns null when nothing has been saved or after delete.
        return value != null && !value.equals("") ? gson.fromJson(value, SmartAdConfigurationData.class) : null;
    }
}
