package com.galrelio.adlib.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrelio.adlib.enuns.SmartAdCriteriaTag;

/**
 * CriteriaDAO manage the access to shared preference
 */
public class CriteriaDAO extends GenericDAO {
    /**
     * Uses its own file, kept apart from the configuration file named by GenericDAO.
     */
    protected final String FILE = "CRITERIA";

    /**
     *  Constructor
     * @param context value
     */
    public CriteriaDAO(Context context) {
        super(context);
    }

    /**
     * save the value in shared preference
     * @param smartAdCriteriaTag criteria the value belongs to
     * @param valor value to store
     */
    public void save(SmartAdCriteriaTag smartAdCriteriaTag, int valor){
            SharedPreferences settings = this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Keys are the enum constant names, so renaming a constant orphans its stored value.
            editor.putInt(smartAdCriteriaTag.name(), valor);
            editor.apply();
    }

    public int getInterations(){
        SharedPreferences settings = this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        return settings.getInt(SmartAdCriteriaTag.TOTAL_ITERATIONS.name(),0);
    }

    public int getTimeInSeconds(){
        SharedPreferences settings = this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // Holds the milliseconds left, as saved by TimeInSeconds.onDestroy, and 0 when nothing was
        // saved.
        return settings.getInt(SmartAdCriteriaTag.TIME_IN_SECONDS.name(),0);
    }
}
