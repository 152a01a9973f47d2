package com.galrelio.adlib.dao;

import android.content.Context;

import com.galrelio.adlib.R;

/**
 * GenericDAO manage the access to shared preference
 */
public class GenericDAO {
    protected Context context;
    protected final String FILENAME;
    protected final String DATA_NAME;

    /**
     *  Constructor
     * @param context Context value
     */
    public GenericDAO(Context context){
        this.context = context;
        // Both names come from string resources, so subclasses using FILENAME and DATA_NAME share
        // one stored entry.
        FILENAME = context.getString(R.string.file_configurations);
        DATA_NAME = context.getString(R.string.data_name);
    }
}
