/*
 * Process-wide switch for whether ads may show. It keeps a remove-ads flag and a VIP flag in
 * default shared preferences and derives mustShowAd as true only when neither is set. init must
 * come first, since the register methods and restoreSavedValues read applicationContext.
 */
package com.galrelio.adlib.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum AdManager {

	INSTANCE;	

    /**
     * True until init restores the saved flags, so ads are allowed before initialization.
     */
    private boolean mustShowAd = true;
    private static final String REMOVE_ADS_PURCHASED_KEY = "adRemoveAdsPurchasedKey";
    private static final String PLAYER_VIP_KEY = "adPlayerVip";
    private boolean isRemoveAdsPurchased = false;
    private boolean isPlayerVip = false;
    private Context applicationContext = null;

    public void init(Context context) {

        applicationContext = context;
        restoreSavedValues();
    }

    public boolean mustShowAd() {
        return mustShowAd;
    }

    public void registerPlayerVipStatus(boolean isPlayerVip) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putBoolean(PLAYER_VIP_KEY, isPlayerVip);
            spEdit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The in-memory flag is updated even if saving threw, because the exception is only
        // printed.
        this.isPlayerVip = isPlayerVip;
        // For example, VIP true with remove-ads false gives mustShowAd false.
        mustShowAd = !isPlayerVip && !isRemoveAdsPurchased;
    }
    
    public void registerRemoveAdsPurchased(boolean isRemoveAdsPurchased) {
        
    	try{
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putBoolean(REMOVE_ADS_PURCHASED_KEY, isRemoveAdsPurchased);
            spEdit.commit();
    	} catch (Exception e) {
            e.printStackTrace();
        }

        this.isRemoveAdsPurchased = isRemoveAdsPurchased;
        mustShowAd = !isPlayerVip && !isRemoveAdsPurchased;
    }
    
    private void restoreSavedValues() {

        try{
	        isRemoveAdsPurchased = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(REMOVE_ADS_PURCHASED_KEY, false);
	        isPlayerVip = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(PLAYER_VIP_KEY, false);
	        // On an exception mustShowAd is not recomputed and keeps its previous value.
	        mustShowAd = !isPlayerVip && !isRemoveAdsPurchased;
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }
	
}
