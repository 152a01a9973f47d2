/*
 * Checks the ad library under Robolectric. SmartAdsServiceManager.update stores the built-in
 * banner settings through BannerDAO, and a configuration stored through ConfigurationDAO overrides
 * them. The tests also cover a standard banner's visibility and the criteria that decide when the
 * show callback runs. Shows and timers go through the main looper, so tests idle ShadowLooper
 * before reading the shown counter.
 */
package com.galrelio.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrelio.adlib.ads.SmartAdStandardBanner;
import com.galrelio.adlib.ads.criteria.ShowAdByCriteria;
import com.galrelio.adlib.ads.criteria.TotalIterations;
import com.galrelio.adlib.dao.BannerDAO;
import com.galrelio.adlib.dao.ConfigurationDAO;
import com.galrelio.adlib.enuns.SmartAdBannerSize;
import com.galrelio.adlib.enuns.SmartAdBannerType;
import com.galrelio.adlib.enuns.SmartAdCriteriaTag;
import com.galrelio.adlib.enuns.SmartAdTagType;
import com.galrelio.adlib.model.SmartAdBannerConfigurationData;
import com.galrelio.adlib.model.SmartAdTag;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this count starts at zero every time.
     */
    final AtomicInteger shown = new AtomicInteger();
    /**
     * The callback given to every criteria; each run is counted in shown.
     */
    final Runnable show = new Runnable() {
        @Override
        public void run() {
            shown.incrementAndGet();
        }
    };

    @Test
    public void updateStoresTheDefaultBannersThatTheBannersRead() {
        // update with the default banner source writes those defaults to storage, where a fresh
        // BannerDAO reads them back.
        SmartAdsServiceManager.INSTANCE.update(context, "buraco_lite", "BR", new DefaultSmartAdBanner(context), true);

        BannerDAO dao = new BannerDAO(context);
        SmartAdBannerConfigurationData standard = dao.getBannerByBannerType(SmartAdBannerType.STANDARD);
        assertEquals(SmartAdTagType.INGAME_SP, standard.getTagsGroup().get(0).getGroupName());
        SmartAdTag tag = standard.getTagsGroup().get(0).getTags().get(0);
        // The default standard tag's criteria value is 60, and it lists four tag values.
        assertEquals(60, tag.getCriteriaValue());
        assertEquals(4, tag.getTagValueList().size());
        assertEquals("ingame-r4", tag.getTagValueList().get(3).getValue());

        SmartAdTag end = dao.getBannerByBannerType(SmartAdBannerType.SINGLE_PLAYER_FULL_MATCHEND)
                .getTagsGroup().get(0).getTags().get(0);
        assertEquals(SmartAdCriteriaTag.NONE, end.getCriteriaType());
        assertEquals(SmartAdBannerSize.INTERSTITIAL, end.getSmartAdBannerSize());
        assertEquals(50, end.getDisplayProbability());
        assertEquals("interstitial-r1", end.getTagValueList().get(0).getValue());

        SmartAdTag inGame = dao.getBannerByBannerType(SmartAdBannerType.SINGLE_PLAYER_FULL_INGAME)
                .getTagsGroup().get(0).getTags().get(0);
        assertEquals(SmartAdCriteriaTag.TOTAL_ITERATIONS, inGame.getCriteriaType());
        assertEquals(12, inGame.getCriteriaValue());
    }

    @Test
    public void aStoredConfigurationReplacesTheDefaultsAndDropsInactiveGroups() {
        new BannerDAO(context).save(new DefaultSmartAdBanner(context).getBanners());
        new ConfigurationDAO(context).save(ParseJsonTest.parse(ParseJsonTest.CONFIG));
        // Saving null afterwards does not clear the stored configuration, as the asserts below
        // still see its values.
        new ConfigurationDAO(context).save(null);

        BannerDAO dao = new BannerDAO(context);
        SmartAdBannerConfigurationData end = dao.getBannerByBannerType(SmartAdBannerType.SINGLE_PLAYER_FULL_MATCHEND);
        // The inactive first group is dropped, leaving one group; a banner type the configuration
        // leaves out reads as null instead of falling back.
        assertEquals(1, end.getTagsGroup().size());
        assertEquals(SmartAdBannerSize.SIZE_300_x_250, end.getTagsGroup().get(0).getTags().get(0).getSmartAdBannerSize());
        assertEquals(30, dao.getBannerByBannerType(SmartAdBannerType.STANDARD).getTagsGroup().get(0).getTags().get(0).getCriteriaValue());
        assertNull(dao.getBannerByBannerType(SmartAdBannerType.SINGLE_PLAYER_FULL_MATCHSTART));

        // Deleting the stored configuration brings back the default of 60.
        new ConfigurationDAO(context).delete();
        assertEquals(60, dao.getBannerByBannerType(SmartAdBannerType.STANDARD).getTagsGroup().get(0).getTags().get(0).getCriteriaValue());
    }

    @Test
    public void aHiddenStandardBannerStaysHiddenWhenItsAdLoads() {
        new BannerDAO(context).save(new DefaultSmartAdBanner(context).getBanners());
        Activity activity = Robolectric.setupActivity(Activity.class);
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        // getInstance adds an AdView to the layout, which is visible once the looper runs.
        SmartAdStandardBanner banner = SmartAdStandardBanner.getInstance(activity, SmartAdTagType.INGAME_SP, layout);
        ShadowLooper.idleMainLooper();
        AdView shown = (AdView) layout.getChildAt(0);
        assertEquals(View.VISIBLE, shown.getVisibility());

        // The banner is hidden before its ad loads, and the later onAdLoaded must not make it
        // visible again.
        banner.hide();
        banner.onAdLoaded();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, shown.getVisibility());
    }

    @Test
    public void totalIterationsCountsAcrossInstancesUntilAnAdShows() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Criteria value 3 with probability 100 shows on the third try.
        ShowAdByCriteria criteria = ShowAdByCriteria.getInstance(activity, SmartAdCriteriaTag.TOTAL_ITERATIONS, 3, 100, show);
        assertFalse(criteria.tryToShowAd());
        assertFalse(criteria.tryToShowAd());

        // A second getInstance for the same criteria sees the two tries already counted.
        TotalIterations again = (TotalIterations) ShowAdByCriteria.getInstance(activity, SmartAdCriteriaTag.TOTAL_ITERATIONS, 3, 100, show);
        assertEquals(2, again.getNumberOfIterations());
        assertTrue(again.tryToShowAd());
        // The show runnable is posted, so it runs only when the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(1, shown.get());

        // clearEvents resets the shared count, so even a new TotalIterations starts at zero.
        again.clearEvents();
        assertEquals(0, new TotalIterations(activity, 100, show, 3).getNumberOfIterations());
        // Probability 0 keeps the ad from showing even though the single required iteration is
        // met.
        ShowAdByCriteria never = ShowAdByCriteria.getInstance(activity, SmartAdCriteriaTag.TOTAL_ITERATIONS, 1, 0, show);
        assertFalse(never.tryToShowAd());
    }

    @Test
    public void noneRollsEachTimeAndTimeInSecondsWaitsItsSeconds() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // NONE decides on probability on each try: 100 shows and 0 does not, so one run is
        // counted.
        assertTrue(ShowAdByCriteria.getInstance(activity, SmartAdCriteriaTag.NONE, 0, 100, show).tryToShowAd());
        assertFalse(ShowAdByCriteria.getInstance(activity, SmartAdCriteriaTag.NONE, 0, 0, show).tryToShowAd());
        ShadowLooper.idleMainLooper();
        assertEquals(1, shown.get());

        // With 10 seconds the try itself shows nothing; 9 idle seconds add nothing, and 2 more, 11
        // in all, add one run.
        ShowAdByCriteria timed = ShowAdByCriteria.getInstance(activity, SmartAdCriteriaTag.TIME_IN_SECONDS, 10, 100, show);
        assertFalse(timed.tryToShowAd());
        ShadowLooper.idleMainLooper(9, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, shown.get());
        ShadowLooper.idleMainLooper(Duration.ofSeconds(2).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, shown.get());

        // After 5 seconds, onDestroy and restartCriteria restart the clock: 9 more seconds (14 in
        // all) show nothing, and 2 more (11 since the restart) show once.
        timed.tryToShowAd();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        timed.onDestroy();
        timed.restartCriteria();
        ShadowLooper.idleMainLooper(9, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, shown.get());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(3, shown.get());
    }
}
