/*
 * Drives the game's controls from a human turn: the options menu and banner, the startup tips, the
 * expandable hand and its keys, the orientation sensor, and the interface settings that the game
 * reads again on resume. Most tests turn the startup tips off and then call humanTurn, which
 * reuses the controller field so that each game opened replaces the one before it, and the @After
 * method leaves whatever game is open last.
 */
package com.dornevex.buraco.lite;

import static com.dornevex.buraco.lite.Table.pass;
import static com.dornevex.library.cards.Card.CLUB;
import static com.dornevex.library.cards.Card.FIVE;
import static com.dornevex.library.cards.Card.FOUR;
import static com.dornevex.library.cards.Card.HEART;
import static com.dornevex.library.cards.Card.NINE;
import static com.dornevex.library.cards.Card.THREE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dornevex.library.cards.animation.AnimationSpeed;
import com.dornevex.library.cards.hands.HandReleaseMultipleExpand;
import com.dornevex.library.cards.melds.MeldsOnTable;

import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's options menu, its tips, the hand's keys, the turning table and the interface
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TableControlsTest {
    /**
     * The application context holds the shared preferences that both the tests and the game read.
     */
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<BuracoLite> controller;
    Table table;

    @After
    public void leave() {
        // The controller is null when a test opened no game, and leave then does nothing.
        Table.leave(controller);
    }

    void humanTurn() {
        // The previous game, if any, is left before new ones are opened.
        controller = Table.humanFirst(controller);
        table = new Table(controller.get());
    }

    boolean bannerShown() {
        // The banner counts as shown when either ad view is visible.
        return table.<View>field("removeAdView").getVisibility() == View.VISIBLE
                || table.<View>field("backgroundAdView").getVisibility() == View.VISIBLE;
    }

    Dialog dialog() {
        // A tenth of a second lets the dialog open before the latest one is read.
        pass(0.1);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theOptionsMenuOffersUndoOnlyAfterAMoveAndHidesTheBanner() {
        PreferenceInterface.setShowStartupTips(context, false);
        humanTurn();
        BuracoLite game = controller.get();
        assertTrue(bannerShown());
        Menu menu = new RoboMenu(context);
        game.onCreateOptionsMenu(menu);
        game.onPrepareOptionsMenu(menu);
        // Before any move there is nothing to undo.
        assertFalse(menu.findItem(R.id.menu_undo).isEnabled());
        // After the menu is prepared, the banner is hidden within a tick; closing the menu brings
        // it back.
        pass(0.1);
        assertFalse(bannerShown());
        game.onOptionsMenuClosed(menu);
        pass(0.1);
        assertTrue(bannerShown());

        table.drawFromStock();
        // The hand becomes three, four and five of hearts plus a nine of clubs; the three hearts
        // are selected and laid as a meld, which makes undo available.
        table.setHand(THREE, HEART, FOUR, HEART, FIVE, HEART, NINE, CLUB);
        table.select(THREE, HEART, FOUR, HEART, FIVE, HEART);
        table.pressMeldArea();
        game.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_undo).isEnabled());
        game.onOptionsMenuClosed(menu);

        shadowOf(game).clickMenuItem(R.id.menu_endgame);
        Dialog exit = dialog();
        assertEquals(game.getString(R.string.dialog_exit_title), shadowOf(exit).getTitle().toString());
        assertFalse(bannerShown());
        // The dialog's negative button closes it without ending the game, and the banner returns.
        exit.findViewById(R.id.dialog_exit_negative_button).performClick();
        pass(0.1);
        assertTrue(bannerShown());

        shadowOf(game).clickMenuItem(R.id.menu_score);
        assertEquals(game.getString(R.string.dialog_score), shadowOf(dialog()).getTitle().toString());
        shadowOf(game).clickMenuItem(R.id.menu_interface);
        assertEquals(PreferenceInterface.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        shadowOf(game).clickMenuItem(R.id.menu_help);
        assertEquals(HelpScreen.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTipsGoRoundAndCanBeTurnedOff() {
        controller = Robolectric.buildActivity(BuracoLite.class).setup();
        table = new Table(controller.get());
        // Tips are left on here, so after 1.5 seconds the tip dialog is open.
        pass(1.5);
        Dialog tip = ShadowDialog.getLatestDialog();
        TextView message = tip.findViewById(R.id.dialog_startup_tip_message);
        for (int i = 0; i < 6; i++) {
            // The next tip wraps from 6 back to 1, so six presses go all the way round; the check
            // relies on the tip strings having consecutive ids.
            int next = table.<Integer>field("tipId") % 6 + 1;
            tip.findViewById(R.id.dialog_startup_tip_next).performClick();
            assertEquals(context.getString(R.string.dialog_tip_1 + next - 1), message.getText().toString());
        }
        ((CheckBox) tip.findViewById(R.id.dialog_startup_tip_not_show_again)).performClick();
        assertFalse(PreferenceInterface.getShowStartupTips(context));
        tip.findViewById(R.id.dialog_startup_tip_ok).performClick();
        assertFalse(tip.isShowing());

        // With tips turned off, the next game opens no dialog.
        ShadowDialog.reset();
        humanTurn();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void draggingUpOpensTheHandWhoseKeysActOnIt() {
        PreferenceInterface.setShowStartupTips(context, false);
        humanTurn();
        table.drawFromStock();
        HandReleaseMultipleExpand hand = table.field("humanPlayerHand");
        float[] start = Table.middle(hand.touchArea);
        Program.touch(table.engine, start[0], start[1], TouchEvent.ACTION_DOWN);
        // The finger moves up by the full height of the hand's touch area before it lifts, which
        // counts as a drag that opens the hand.
        Program.touch(table.engine, start[0], start[1] - hand.touchArea.getHeight(), TouchEvent.ACTION_MOVE);
        Program.touch(table.engine, start[0], start[1] - hand.touchArea.getHeight(), TouchEvent.ACTION_UP);
        pass(1.5);
        assertTrue(hand.isExpanded);

        table.press(table.<RectangularShape>field("keyAll"));
        // All selects every card the hand holds, twelve after the draw.
        assertEquals(12, hand.getSelectedCards().numCards);
        table.press(table.<RectangularShape>field("keyNone"));
        assertEquals(0, hand.getSelectedCards().numCards);
        table.press(table.<RectangularShape>field("keyDown"));
        assertFalse(hand.isExpanded);

        hand.expand();
        pass(1.5);
        // Back closes the open hand and opens no exit dialog.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(0.1);
        assertFalse(hand.isExpanded);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void turningTheDeviceTurnsTheTable() {
        PreferenceInterface.setShowStartupTips(context, false);
        humanTurn();
        OrientationEventListener sensor = table.field("orientationListener");
        RectangularShape stock = table.field("stockTouchArea");
        float portrait = stock.getRotation();
        // A reading of 270 turns the table half round and hides the banner; a reading of 0 turns
        // it back.
        sensor.onOrientationChanged(270);
        pass(1.5);
        assertEquals(180, stock.getRotation(), 0);
        assertFalse(bannerShown());
        sensor.onOrientationChanged(0);
        pass(1.5);
        assertEquals(portrait, stock.getRotation(), 0);
        assertTrue(bannerShown());

        // With the inverted-landscape setting, which is read again on resume, 270 no longer turns
        // the table, while 5 does and 90 turns it back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("inv_land", true).commit();
        controller.pause().resume();
        sensor.onOrientationChanged(270);
        pass(1.5);
        assertEquals(portrait, stock.getRotation(), 0);
        sensor.onOrientationChanged(5);
        pass(1.5);
        assertEquals(180, stock.getRotation(), 0);
        sensor.onOrientationChanged(90);
        pass(1.5);
        assertEquals(portrait, stock.getRotation(), 0);
    }

    @Test
    public void theInterfaceSettingsApplyWhenTheGameResumes() {
        PreferenceInterface.setShowStartupTips(context, false);
        humanTurn();
        // Each setting is changed away from its default and then read again by the game on resume.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("speed", "slow").putBoolean("show_hints", false).putBoolean("meld_type", false)
                .putBoolean("meld_dir", false).putBoolean("show_meld_area", false).putBoolean("show_melded_points", false)
                .putString("bkg", "black").commit();
        controller.pause().resume();
        pass(0.5);

        // Slow speed uses the third card-move speed; with both meld settings off, the type becomes
        // 1 and the direction 2.
        assertEquals(AnimationSpeed.CARD_MOVE[2], AnimationSpeed.cardMove, 0);
        assertEquals(1, MeldsOnTable.TYPE);
        assertEquals(2, MeldsOnTable.DIRECTION);
        assertFalse(table.melds(true).frameLine1.isVisible());
        assertFalse(table.<RectangularShape>field("playerMeldPointsText").isVisible());
        assertTrue(table.engine.getScene().getBackground() instanceof ColorBackground);
        // With hints off, pressing the pile before and after the draw raises no toast.
        table.pressDiscardPile();
        table.drawFromStock();
        table.pressDiscardPile();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void eachDeckShowsTheBackChosenInTheSettings() {
        PreferenceInterface.setShowStartupTips(context, false);
        humanTurn();
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceInterface.class).setup().get();
        String[] backs = {"r1", "r2", "r3", "b1", "b2", "b3"};
        for (int i = 0; i < backs.length; i++) {
            ((ListPreference) settings.findPreference("deck_1")).setValue(backs[i]);
            ((ListPreference) settings.findPreference("deck_2")).setValue(backs[5 - i]);
            controller.pause().resume();
            // Each back sits 85 pixels further along the texture: r1 at x 0 and b1 at 255.
            assertEquals(backs[i], 85 * i, table.<TextureRegion>field("cardBackTexture").getTexturePositionX());
            assertEquals(backs[5 - i], 85 * (5 - i), table.<TextureRegion>field("cardBackTexture2").getTexturePositionX());
        }
    }

    @Test
    public void removingTheTabletScaleGivesFullSizeCards() {
        // An 800 dp wide mdpi screen counts as a tablet, where the card scale is capped.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        controller = Robolectric.buildActivity(BuracoLite.class).setup();
        float capped = new Table(controller.get()).<Float>field("cardScale");
        // The first game is left before the setting changes, so the next game starts with it.
        leave();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("remove_scale_tablet", true).commit();
        controller = Robolectric.buildActivity(BuracoLite.class).setup();
        float full = new Table(controller.get()).<Float>field("cardScale");
        // Capped, the scale is 0.5906 × 160 / 85, about 1.11; without the cap it is 800 × 0.184 /
        // 85, about 1.73.
        assertEquals(0.5906f * 160 / 85, capped, 0.01);
        assertEquals(800 * 0.184f / 85, full, 0.01);
    }
}
