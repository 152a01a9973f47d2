/*
 * Drives the start menu built on the scene engine. A tap or a touch sequence goes to the engine,
 * engine time is passed, and the result is read from the scene's text items, the stored
 * preferences, the dialogs or the activities and intents started. The menu lays its items as one
 * list of Text children, indexed by the constants, and switches between the main screen and the
 * new-game screen by sliding them. An item therefore counts as shown only while its x lies on the
 * 480-wide screen, and each switch is followed by two seconds of engine time.
 */
package com.dornevex.buraco.lite;

import static com.dornevex.buraco.lite.Program.pass;
import static com.dornevex.buraco.lite.Program.tap;
import static com.dornevex.buraco.lite.Program.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevex.library.cards.savegame.SaveGameManager;
import com.galrelio.analytics.AnalyticsManager;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Positions of the menu's Text items in the scene, in order: main-screen items first, then the
     * new-game items from PLAY to BACK.
     */
    static final int CONTINUE = 0, NEW_GAME = 1, HELP = 2, MORE_GAMES = 3, SHARE = 4, PLAY = 5, PLAYERS = 6,
            DIFFICULTY = 7, RULES = 8, INTERFACE = 9, BACK = 10;
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<Menu> controller;
    Menu menu;
    Engine engine;

    void open() {
        controller = Program.startMenu();
        menu = controller.get();
        engine = menu.getEngine();
        // Two seconds let the opening slide finish before items are read.
        pass(2);
    }

    Text item(int index) {
        return Program.texts(engine.getScene()).get(index);
    }

    boolean shown(int index) {
        // An item is on screen when its x lies from 0 up to 480; items of the other screen sit
        // outside that range.
        return item(index).getX() >= 0 && item(index).getX() < 480;
    }

    <T extends Activity> T opens(int index, Class<T> activity) {
        tap(engine, item(index));
        // Program.follow gives the controller of the activity the tap started, so its views can be
        // checked.
        return Program.follow(menu, activity).get();
    }

    void startsTheGame(int index) {
        tap(engine, item(index));
        // Checks only that the game activity was asked for; it is not created here.
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(BuracoLite.class.getName(), game.getComponent().getClassName());
    }

    void newGameScreen() {
        tap(engine, item(NEW_GAME));
        pass(2);
    }

    @Test
    public void anItemGrowsUnderTheFingerAndActsWhenLifted() {
        controller = Program.startMenu();
        menu = controller.get();
        engine = menu.getEngine();
        // Only half a second passes, so the first screen is still sliding in and the tap on
        // NEW_GAME is ignored.
        pass(0.5);
        tap(engine, item(NEW_GAME));
        pass(2);
        assertTrue("ignored while sliding", shown(NEW_GAME));

        // The touch points sit at the screen's middle x, 240, and 10 units below each item's top,
        // so they land inside NEW_GAME and HELP.
        float x = 240, newGameY = item(NEW_GAME).getY() + 10, helpY = item(HELP).getY() + 10;
        touch(engine, x, newGameY, TouchEvent.ACTION_DOWN);
        pass(0.6);
        // Holding the finger down for 0.6 seconds grows the item under it to 1.3 times its size.
        assertEquals(1.3f, item(NEW_GAME).getScaleX(), 0);
        for (int i = 0; i < 5; i++) {
            // Moving the finger onto HELP shrinks NEW_GAME back to 1 and grows HELP instead.
            touch(engine, x, helpY, TouchEvent.ACTION_MOVE);
        }
        pass(0.6);
        assertEquals(1, item(NEW_GAME).getScaleX(), 0);
        assertEquals(1.3f, item(HELP).getScaleX(), 0);
        // Lifting on HELP resets its scale and opens the help screen, whose text is the first
        // child of the content's first child.
        touch(engine, x, helpY, TouchEvent.ACTION_UP);
        assertEquals(1, item(HELP).getScaleX(), 0);
        ViewGroup content = Program.follow(menu, HelpScreen.class).get().findViewById(android.R.id.content);
        TextView help = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(menu.getString(R.string.help_text), help.getText().toString());
    }

    @Test
    public void newGameAndBackSwapTheScreens() {
        open();
        newGameScreen();
        // The new-game screen shows every item from PLAY to BACK and moves CONTINUE off screen.
        for (int index = PLAY; index <= BACK; index++) {
            assertTrue(shown(index));
        }
        assertFalse(shown(CONTINUE));

        tap(engine, item(BACK));
        pass(2);
        assertTrue(shown(NEW_GAME));
        assertFalse(shown(PLAY));

        newGameScreen();
        // The system back key does the same as the BACK item.
        menu.onBackPressed();
        pass(2);
        assertTrue(shown(SHARE));
        assertFalse(shown(BACK));
    }

    @Test
    public void playersToggleAndDifficultyCycles() {
        open();
        newGameScreen();
        assertEquals("PLAYERS 4", item(PLAYERS).getText());
        // Each tap stores the other count, 4 to 2 and back, and the label follows.
        tap(engine, item(PLAYERS));
        assertEquals("2", PreferenceRules.getNumPlayers(context));
        assertEquals("PLAYERS 2", item(PLAYERS).getText());
        tap(engine, item(PLAYERS));
        assertEquals("PLAYERS 4", item(PLAYERS).getText());

        assertEquals("NORMAL", item(DIFFICULTY).getText());
        // Difficulty cycles normal, hard, easy, normal. The label is the stored value in upper
        // case, and it is recentred at x = (480 - width) / 2.
        for (String difficulty : new String[] {"hard", "easy", "normal"}) {
            tap(engine, item(DIFFICULTY));
            assertEquals(difficulty, PreferenceRules.getDifficult(context));
            assertEquals(difficulty.toUpperCase(Locale.ROOT), item(DIFFICULTY).getText());
            assertEquals((480 - item(DIFFICULTY).getWidth()) / 2, item(DIFFICULTY).getX(), 0.01);
        }
    }

    @Test
    public void rulesPresetsSetTheirEightControls() {
        open();
        newGameScreen();
        PreferenceActivity rules = opens(RULES, PreferenceRules.class);
        String[] keys = {"allow_joker", "allow_group", "worth500", "allow_AA", "worth1000", "allow_half_clean", "discard_open"};
        // Each digit of the second string tells whether the key at that position is checked; for
        // standard, 1100001 checks allow_joker, allow_group and discard_open. The third entry is
        // the expected go_out_cond.
        String[][] presets = {
                {"standard", "1100001", "clean"}, {"italian", "1100011", "clean"}, {"opened", "0011101", "clean"},
                {"closed", "1111100", "dirty"}, {"stbl", "1011100", "clean"}};
        for (String[] preset : presets) {
            ((ListPreference) rules.findPreference("preset")).setValue(preset[0]);
            for (int i = 0; i < keys.length; i++) {
                assertEquals(preset[0] + " " + keys[i], preset[1].charAt(i) == '1',
                        ((CheckBoxPreference) rules.findPreference(keys[i])).isChecked());
            }
            assertEquals(preset[2], ((ListPreference) rules.findPreference("go_out_cond")).getValue());
        }
        // The stored values are those of the last preset, stbl: allow_joker checked and
        // discard_open cleared.
        assertTrue(PreferenceRules.getAllowJoker(context));
        assertFalse(PreferenceRules.getDiscardOpen(context));
    }

    @Test
    public void interfaceStoresWhatTheGameReads() {
        open();
        newGameScreen();
        PreferenceActivity settings = opens(INTERFACE, PreferenceInterface.class);
        ((CheckBoxPreference) settings.findPreference("show_hints")).setChecked(false);
        ((ListPreference) settings.findPreference("deck_2")).setValue("r3");
        ((ListPreference) settings.findPreference("speed")).setValue("slow");
        // Changing the preference objects writes the same stored values that the game's getters
        // read.
        assertFalse(PreferenceInterface.getShowHints(context));
        assertEquals("r3", PreferenceInterface.getDeck2(context));
        assertEquals("slow", PreferenceInterface.getSpeed(context));
    }

    @Test
    public void moreGamesAndShareReachOutside() {
        open();
        MoreGames moreGames = opens(MORE_GAMES, MoreGames.class);
        moreGames.findViewById(R.id.more_games_button).performClick();
        Intent page = shadowOf(moreGames).getNextStartedActivity();
        // The button opens the more-games page through a VIEW intent on its URL string.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(menu.getString(R.string.more_games_url), page.getDataString());

        tap(engine, item(SHARE));
        // Share starts a chooser that wraps a plain-text SEND intent carrying the share title and
        // message.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(menu.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(menu.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playStartsAfreshAndContinueKeepsTheSave() {
        // A stored save makes CONTINUE fully opaque, alpha 1, and continuing keeps the save; PLAY
        // from the new-game screen clears it.
        SaveGameManager.saveGame(context, "a game");
        open();
        assertEquals(1, item(CONTINUE).getAlpha(), 0);
        startsTheGame(CONTINUE);
        assertTrue(SaveGameManager.hasSavedGame(context));

        newGameScreen();
        startsTheGame(PLAY);
        assertFalse(SaveGameManager.hasSavedGame(context));
    }

    @Test
    public void comingBackShowsTheStoredChoices() {
        open();
        newGameScreen();
        tap(engine, item(BACK));
        pass(2);
        // Choices stored while the menu is stopped are shown once it is restarted and resumed: the
        // players and difficulty labels and an opaque CONTINUE.
        controller.pause().stop();
        PreferenceRules.setNumPlayers(context, "2");
        PreferenceRules.setDifficult(context, "easy");
        SaveGameManager.saveGame(context, "a game");
        controller.restart().resume();
        pass(2);
        assertEquals("PLAYERS 2", item(PLAYERS).getText());
        assertEquals("EASY", item(DIFFICULTY).getText());
        assertEquals(1, item(CONTINUE).getAlpha(), 0);
    }

    @Test
    public void anItalianFirstRunTakesTheItalianRules() {
        // The default locale is Italy only while the menu opens and is set back to US in the
        // finally block, because the JVM default is shared with later tests.
        Locale.setDefault(Locale.ITALY);
        try {
            open();
        } finally {
            Locale.setDefault(Locale.US);
        }
        assertEquals(440, ((Sprite) engine.getScene().getChild(0)).getWidth(), 0);
        // The first run under an Italian locale takes the Italian rules, with half-clean canastas
        // allowed and meld direction off, and clears the first-run flag.
        assertTrue(PreferenceRules.getAllowHalfClean(context));
        assertFalse(PreferenceInterface.getMeldDir(context));
        assertFalse(PreferenceRules.getFirstRun(context));
    }

    @Test
    public void theTwoMenuDialogsOpenAndClose() {
        open();
        // Each menu dialog shows, and its OK button dismisses it.
        for (int id : new int[] {Menu.DIALOG_WHAT_IS_NEW, Menu.DIALOG_FULL_VERSION}) {
            menu.showDialog(id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(id == Menu.DIALOG_WHAT_IS_NEW ? R.id.dialog_what_is_new_ok : R.id.dialog_dumb_ok).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void proVersionPlaysOrOpensTheFullVersionAndTellsAnalytics() {
        // Analytics is set up first so the ProVersion buttons can log their events.
        AnalyticsManager.INSTANCE.init(context);
        ProVersion pro = Robolectric.setupActivity(ProVersion.class);
        pro.findViewById(R.id.dialog_pro_version_continue_button).performClick();
        // Continue starts the game activity; the full-version button opens the URL of the full
        // version.
        assertEquals(BuracoLite.class.getName(), shadowOf(pro).getNextStartedActivity().getComponent().getClassName());
        pro.findViewById(R.id.dialog_pro_version_full_button).performClick();
        assertEquals(pro.getString(R.string.buraco_galrelio_url), shadowOf(pro).getNextStartedActivity().getDataString());

        StringBuilder events = new StringBuilder();
        // The events logged under the Analytics tag are joined one per line and must come in the
        // order of the two clicks.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            events.append(item.msg).append('\n');
        }
        assertEquals("event ProPage/startFreeGame/freeButton/0\nevent ProPage/goToProPage/ProButton/0\n", events.toString());
    }
}
