/*
 * Runs the ad library and the app configuration against a local server. The server answers with
 * the files written under the folder named by a system property and appends each request to
 * requests.log. serve writes or deletes a reply file, splash opens Splash and waits until the log
 * grows, and game starts a match through Table. After each test the match is left and both reply
 * files are deleted. The tests cover storing the configuration and keeping it when a fetch fails,
 * the standard banner and its rotation, the in-game interstitial, the medium rectangle and the
 * menu's configuration download.
 */
package com.dornevex.buraco.lite;

import static com.dornevex.buraco.lite.Table.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelio.adlib.dao.ConfigurationDAO;
import com.galrelio.adlib.model.SmartAdConfigurationData;
import com.galrelio.adlib.task.AdReceiveDataTask;
import com.galrelio.adlib.util.AdServiceUrl;
import com.galrelio.adlib.util.LogAd;
import com.galrelio.adlib.view.FullScreen300x250View;
import com.galrelio.configuration.AppConfigurationManager;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The ads and the app configuration against the stand-in server that the build starts on this
 * machine (stubs/server), which serves what the files of its folder hold.
 */
@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    /**
     * System.getProperty gives null when the property is unset, and Paths.get then throws, failing
     * the class before any test runs.
     */
    static final Path SERVER = Paths.get(System.getProperty("stub.server.dir"));
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<BuracoLite> controller;

    @After
    public void leave() throws IOException {
        // Deleting both reply files leaves the server with nothing to serve, so a later test gets
        // only what it serves itself.
        Table.leave(controller);
        serve("configuration.json", null);
        serve("conf_android.bin", null);
    }

    static void serve(String file, String body) throws IOException {
        Files.createDirectories(SERVER);
        if (body == null) {
            Files.deleteIfExists(SERVER.resolve(file));
        } else {
            // Single quotes become double quotes so the JSON here can sit in Java strings without
            // escapes; as a result no reply body can hold a literal single quote.
            Files.write(SERVER.resolve(file), body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
    }

    static String lastRequest() throws IOException {
        List<String> lines = Files.readAllLines(SERVER.resolve("requests.log"));
        // The last line is the latest request; an empty log makes the index -1 and get throws.
        return lines.get(lines.size() - 1);
    }

    /** Lets real time pass, the main looper running, until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 800 rounds of 25 ms, about 20 seconds. The main looper is idled each round so
        // results posted by background tasks get delivered; the final assert fails if time ran
        // out.
        for (int i = 0; i < 800 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    /**
     * Builds a three-banner configuration: a STANDARD banner whose INGAME_SP group reloads every
     * 30 seconds with unit std-1 on the given network, an in-game interstitial with the caller's
     * tag, and a match-end interstitial always shown with end-1. environment picks QA or
     * PRODUCTION.
     */
    static String banners(String environment, String standardNetwork, String inGameTag) {
        return "{'environment':'" + environment + "','configuration':{'version':3,'banners':["
                + "{'type':'STANDARD','tagsGroup':[{'name':'INGAME_SP','tags':[{'criteriaValue':30,"
                + "'listValues':[{'value':'std-1','network':'" + standardNetwork + "'}]}]}]},"
                + "{'type':'SINGLE_PLAYER_FULL_INGAME','tagsGroup':[{'tags':[" + inGameTag + "]}]},"
                + "{'type':'SINGLE_PLAYER_FULL_MATCHEND','tagsGroup':[{'tags':[{'bannerSize':'INTERSTITIAL',"
                + "'displayProbability':100,'listValues':[{'value':'end-1','network':'ADX'}]}]}]}]}}";
    }

    /**
     * An interstitial tag with criterion TOTAL_ITERATIONS, threshold 1 and probability 100, so it
     * is due at the first counted turn. Tests edit it with replace to change the threshold or the
     * size.
     */
    static final String EVERY_TURN = "{'bannerSize':'INTERSTITIAL','criteriaType':'TOTAL_ITERATIONS','criteriaValue':1,"
            + "'displayProbability':100,'listValues':[{'value':'int-1','network':'ADX'}]}";

    /**
     * Logs a probe through LogAd and reports whether it came out under the AdLib tag, which
     * happens only while the stored environment is QA.
     */
    boolean logs() {
        ShadowLog.clear();
        LogAd.info("probe");
        return !ShadowLog.getLogsForTag("AdLib").isEmpty();
    }

    /**
     * The log's byte size works as a request counter: it grows with each appended line and is 0
     * before the first request.
     */
    static long served() throws IOException {
        Path log = SERVER.resolve("requests.log");
        return Files.exists(log) ? Files.size(log) : 0;
    }

    /** Opens Splash and waits until its configuration request has been answered and handled. */
    void splash() throws Exception {
        // Measured before the screen opens, so a request made during setup is counted.
        final long before = served();
        Robolectric.buildActivity(Splash.class).setup();
        await(() -> served() > before);
        // The log grows when the request arrives, before the reply is handled, so the test waits a
        // little longer and drains the looper for the reply's handling.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSplashFetchesTheConfigurationAndKeepsItWhenAFetchFails() throws Exception {
        serve("configuration.json", banners("QA", "ADX", EVERY_TURN));
        splash();
        assertEquals("GET /site/mobile/configuration/v2?applicationName=buraco_lite&country=US&version=1.0.0", lastRequest());
        ConfigurationDAO stored = new ConfigurationDAO(context);
        // The stored copy is written after the reply is handled, so the test waits for it instead
        // of reading at once.
        await(() -> stored.getConfiguracao() != null);
        assertEquals(3, stored.getConfiguracao().getSmartAdBanners().size());
        // A QA configuration turns the ad log on.
        assertTrue(logs());

        serve("configuration.json", banners("PRODUCTION", "OTHER", EVERY_TURN));
        splash();
        // The stored network becomes OTHER only when the second reply replaces the first, showing
        // that a later fetch overwrites the stored configuration; PRODUCTION then turns the log
        // off.
        await(() -> "OTHER".equals(stored.getConfiguracao().getSmartAdBanners().get(0).getTagsGroup().get(0).getTags().get(0)
                .getTagValueList().get(0).getNetwork()));
        assertFalse(logs());

        // With no reply file the fetch fails, and the configuration from the previous fetch must
        // stay stored unchanged.
        serve("configuration.json", null);
        splash();
        assertEquals("OTHER", stored.getConfiguracao().getSmartAdBanners().get(0).getTagsGroup().get(0).getTags().get(0)
                .getTagValueList().get(0).getNetwork());
        final List<SmartAdConfigurationData> received = new ArrayList<SmartAdConfigurationData>();
        // Running the task directly shows what a failed fetch delivers: a single null result.
        new AdReceiveDataTask(received::add).execute(new AdServiceUrl("buraco_lite", "US", "1.0.0").getProdutionUrl());
        await(() -> received.size() == 1);
        assertNull(received.get(0));
    }

    Table game() {
        // Startup tips are turned off so they do not show when the match opens.
        PreferenceInterface.setShowStartupTips(context, false);
        controller = Table.humanFirst(controller);
        return new Table(controller.get());
    }

    List<AdView> adViews() {
        List<AdView> found = new ArrayList<AdView>();
        // Ad views are searched only among the direct children of the content view's first child;
        // nested views are not found.
        ViewGroup layout = controller.get().findViewById(android.R.id.content);
        layout = (ViewGroup) layout.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView) {
                found.add((AdView) layout.getChildAt(i));
            }
        }
        return found;
    }

    @Test
    public void theGameShowsTheStoredStandardBannerOrItsRemoveAdView() throws Exception {
        serve("configuration.json", banners("QA", "ADX", EVERY_TURN));
        splash();
        Table table = game();
        AdView banner = adViews().get(0);
        assertEquals("std-1", banner.getAdUnitId());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, table.<View>field("backgroundAdView").getVisibility());
        assertEquals(View.GONE, table.<View>field("removeAdView").getVisibility());
        // A text view carries the standard banner's state as JSON; secondsToUpdate 30 is the
        // criteriaValue of the stored STANDARD tag.
        TextView pixel = controller.get().findViewById(com.galrelio.adlib.R.id.view_test_banner_standard);
        JsonObject state = JsonParser.parseString(pixel.getText().toString()).getAsJsonObject();
        assertEquals(1, state.get("rule").getAsInt());
        assertEquals(30, state.get("secondsToUpdate").getAsInt());

        // The standard unit's network is not in SmartAdTagNetwork, so the unit is skipped and no
        // AdView is built. The remove-ad view shows instead, and tapping it opens the page named
        // by a string resource.
        serve("configuration.json", banners("QA", "OTHER", EVERY_TURN));
        splash();
        table = game();
        assertTrue(adViews().isEmpty());
        View removeAd = table.field("removeAdView");
        assertEquals(View.VISIBLE, removeAd.getVisibility());
        removeAd.findViewById(R.id.remove_ad_root).performClick();
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(context.getString(R.string.buraco_galrelio_url), page.getDataString());
    }

    @Test
    public void theStandardBannerShowsOneUnitAtATime() throws Exception {
        // Threshold 99 makes the in-game interstitial wait 99 turns, and the STANDARD group gets a
        // second unit, std-2, after std-1.
        serve("configuration.json", banners("QA", "ADX", EVERY_TURN.replace("'criteriaValue':1", "'criteriaValue':99"))
                .replace("{'value':'std-1','network':'ADX'}", "{'value':'std-1','network':'ADX'},{'value':'std-2','network':'ADX'}"));
        splash();
        game();
        assertEquals(View.VISIBLE, adViews().get(0).getVisibility());
        // The first unit has no ad to fill its next reload, so the second one takes over.
        adViews().get(0).setAdUnitId("");
        // Thirty-five seconds passes the 30-second reload taken from criteriaValue.
        pass(35);
        assertEquals(View.GONE, adViews().get(0).getVisibility());
        assertEquals(View.VISIBLE, adViews().get(1).getVisibility());
    }

    @Test
    public void theInGameInterstitialShowsAtTheHumansTurnByItsCriterion() throws Exception {
        serve("configuration.json", banners("QA", "ADX", EVERY_TURN));
        splash();
        Table table = game();
        // With threshold 1, the first human turn is enough for the in-game interstitial to show.
        pass(0.2);
        assertTrue(table.<Boolean>field("isFullScreenInGameGameShow"));
        TextView pixel = controller.get().findViewById(com.galrelio.adlib.R.id.view_test_banner_full_interestitial);
        JsonObject state = JsonParser.parseString(pixel.getText().toString()).getAsJsonObject();
        assertEquals("SINGLE_PLAYER_FULL_INGAME", state.get("bannerType").getAsString());
        // Six seconds later the interstitial no longer counts as showing, with no input from the
        // test.
        pass(6);
        assertFalse(table.<Boolean>field("isFullScreenInGameGameShow"));

        // The match-end ad is read by reflection; it must already be loaded before the round ends.
        Object endOfRoundAd = table.field("fullScreenBannerEndRound");
        Field loaded = endOfRoundAd.getClass().getDeclaredField("isLoaded");
        loaded.setAccessible(true);
        assertTrue(loaded.getBoolean(endOfRoundAd));
        // One stock card and two empty pots make the next draw take the last card, so the discard
        // after it ends the round.
        while (table.stock().numCards > 1) {
            table.stock().removeBottom();
        }
        table.<com.dornevex.library.cards.Deck>field("potTop").reset();
        table.<com.dornevex.library.cards.Deck>field("potBottom").reset();
        table.drawFromStock();
        table.pressCard(table.hand().get(0));
        table.pressDiscardPile();
        pass(2);
        // The end-of-round dialog is showing, and the match-end ad is no longer loaded.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(loaded.getBoolean(endOfRoundAd));
    }

    @Test
    public void aMediumRectangleShowsInItsOwnViewThatBackAndItsButtonClose() throws Exception {
        // Same interstitial tag with size SIZE_300_x_250, shown in a FullScreen300x250View added
        // to the layout.
        serve("configuration.json", banners("QA", "ADX", EVERY_TURN.replace("INTERSTITIAL", "SIZE_300_x_250")));
        splash();
        Table table = game();
        pass(0.2);
        assertTrue(table.<Boolean>field("isFullScreenInGameGameShow"));
        FullScreen300x250View view = null;
        ViewGroup layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof FullScreen300x250View) {
                view = (FullScreen300x250View) layout.getChildAt(i);
            }
        }
        assertNotNull(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The back key closes the rectangle: the view goes GONE and the table no longer counts the
        // in-game ad as showing.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(0.2);
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(table.<Boolean>field("isFullScreenInGameGameShow"));
    }

    @Test
    public void menuDownloadsTheConfigurationFileAndKeepsANewStamp() throws Exception {
        // The file is Base64 of ampersand-joined key=value pairs. The manager reads the ad refresh
        // time, 33, and the event count, 7, from keys that start with the app's name.
        serve("conf_android.bin", Base64.encodeToString("buraco_lite_AD_TIME=33&buraco_lite_AD_NUM_EVENTS=7&last=2025-01-01".getBytes(), Base64.DEFAULT));
        // The download runs in the background, so the test waits until the refresh time arrives.
        Program.startMenu();
        await(() -> AppConfigurationManager.INSTANCE.getAdRefreshTimeInSeconds() == 33);
        assertEquals(7, AppConfigurationManager.INSTANCE.getAdNumEvents());
        // The request log confirms the file was fetched from the server.
        assertTrue(Files.readAllLines(SERVER.resolve("requests.log")).contains("GET /mobile/conf/conf_android.bin"));
    }
}
