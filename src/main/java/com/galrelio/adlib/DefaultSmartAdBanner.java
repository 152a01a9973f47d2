/*
 * Supplies the app's default ad setup from Android resources, wherever an IDefaultSmartAdBanners
 * is expected. The two interstitial entries point at the same ad unit ids and differ only in when
 * they may show. One waits on an iteration count and the other has no criteria, and each takes its
 * own probability.
 */
package com.galrelio.adlib;

import android.content.Context;

import com.galrelio.adlib.enuns.SmartAdBannerSize;
import com.galrelio.adlib.enuns.SmartAdBannerType;
import com.galrelio.adlib.enuns.SmartAdCriteriaTag;
import com.galrelio.adlib.enuns.SmartAdTagNetwork;
import com.galrelio.adlib.enuns.SmartAdTagType;
import com.galrelio.adlib.model.IDefaultSmartAdBanners;
import com.galrelio.adlib.model.SmartAdBannerConfigurationData;
import com.galrelio.adlib.model.SmartAdTagGroup;
import com.dornevex.buraco.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the context, so no banner data is kept between calls.
 */
public class DefaultSmartAdBanner implements IDefaultSmartAdBanners {

    private Context context;

    public DefaultSmartAdBanner(Context context) {
        this.context = context;
    }

    /**
     * Returns three configurations in a fixed order: standard, in-game interstitial and
     * match-end interstitial. Each has one tag group of four ADX tags. All values are read from
     * resources, so every call builds a new list.
     */
    @Override
    public List<SmartAdBannerConfigurationData> getBanners() {

        List<SmartAdBannerConfigurationData> smartAdBanners = new ArrayList<SmartAdBannerConfigurationData>();
        SmartAdBannerConfigurationData smartAdBanner;
        SmartAdTagGroup smartAdTagGroup;


        // The standard entry uses the INGAME_SP tag type but takes its refresh time from the menu
        // refresh-time integer.
        smartAdBanner = new SmartAdBannerConfigurationData(SmartAdBannerType.STANDARD);
        smartAdTagGroup = new SmartAdTagGroup(SmartAdTagType.INGAME_SP);
        smartAdTagGroup.setStardardBannerRefreshTime(context.getResources().getInteger(R.integer.admob_standard_menu_refreshtime));
        // context.getResources().getString here and the context.getString used below read the same
        // string resource.
        smartAdTagGroup.addTag(context.getResources().getString(R.string.admob_ingame_r1),SmartAdTagNetwork.ADX.getValue());
        smartAdTagGroup.addTag(context.getResources().getString(R.string.admob_ingame_r2),SmartAdTagNetwork.ADX.getValue());
        smartAdTagGroup.addTag(context.getResources().getString(R.string.admob_ingame_r3),SmartAdTagNetwork.ADX.getValue());
        smartAdTagGroup.addTag(context.getResources().getString(R.string.admob_ingame_r4),SmartAdTagNetwork.ADX.getValue());

        smartAdBanner.addTagGroup(smartAdTagGroup);
        smartAdBanners.add(smartAdBanner);


        // single player full screen banner, in game
        smartAdBanner = new SmartAdBannerConfigurationData(SmartAdBannerType.SINGLE_PLAYER_FULL_INGAME);
        // Built with the no-argument constructor, unlike the standard group, so no tag type is
        // passed here.
        smartAdTagGroup = new SmartAdTagGroup();

        // The in-game interstitial is gated twice: by the iteration count from
        // admob_full_sp_total_iterations, then by the admob_full_sp_started_probability value.
        smartAdTagGroup.setCriteriaType(SmartAdCriteriaTag.TOTAL_ITERATIONS);
        smartAdTagGroup.setCriteriaValue(context.getResources().getInteger(R.integer.admob_full_sp_total_iterations));
        // Sized as an interstitial, while the standard group sets no size.
        smartAdTagGroup.setSize(SmartAdBannerSize.INTERSTITIAL);
        smartAdTagGroup.addTag(context.getString(R.string.admob_interstitial_r1), SmartAdTagNetwork.ADX.getValue());
        smartAdTagGroup.addTag(context.getString(R.string.admob_interstitial_r2), SmartAdTagNetwork.ADX.getValue());
        smartAdTagGroup.addTag(context.getString(R.string.admob_interstitial_r3), SmartAdTagNetwork.ADX.getValue());
        smartAdTagGroup.addTag(context.getString(R.string.admob_interstitial_r4), SmartAdTagNetwork.ADX.getValue());
        // Uses the started-probability integer, while the match-end entry below uses the ended
        // one.
        smartAdTagGroup.setProbability(context.getResources().getInteger(R.integer.admob_full_sp_started_probability));

        smartAdBanner.addTagGroup(smartAdTagGroup);
        smartAdBanners.add(smartAdBanner);


        // single player full screen banner , match end
        smartAdBanner = new SmartAdBannerConfigurationData(SmartAdBannerType.SINGLE_PLAYER_FULL_MATCHEND);
        smartAdTagGroup = new SmartAdTagGroup();

        // With NONE as criteria the value is set to 0 explicitly, and only the probability is
        // taken from resources for this entry.
        smartAdTagGroup.setCriteriaType(SmartAdCriteriaTag.NONE);
        smartAdTagGroup.setCriteriaValue(0);
        smartAdTagGroup.setSize(SmartAdBannerSize.INTERSTITIAL);
        // These are the same four interstitial ids as the in-game entry, so both entries request
        // the same ad units.
        smartAdTagGroup.addTag(context.getString(R.string.admob_interstitial_r1), SmartAdTagNetwork.ADX.getValue());
        smartAdTagGroup.addTag(context.getString(R.string.admob_interstitial_r2), SmartAdTagNetwork.ADX.getValue());
        smartAdTagGroup.addTag(context.getString(R.string.admob_interstitial_r3), SmartAdTagNetwork.ADX.getValue());
        smartAdTagGroup.addTag(context.getString(R.string.admob_interstitial_r4), SmartAdTagNetwork.ADX.getValue());
        smartAdTagGroup.setProbability(context.getResources().getInteger(R.integer.admob_full_sp_ended_probability));

        smartAdBanner.addTagGroup(smartAdTagGroup);
        smartAdBanners.add(smartAdBanner);

        // The returned list is a fresh ArrayList, so a caller may change it without affecting
        // later calls.
        return smartAdBanners;
    }
}
