/*
 * Checks what a user sees at startup: Splash shows its logo, has a standard banner ready and hands
 * over to Menu only once two seconds have passed; Menu then drops its logo, fades in and slides
 * its strip, and centres its five main items while the remaining texts stay off the 480-wide
 * camera.
 */
package com.dornevex.buraco.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galrelio.adlib.dao.BannerDAO;
import com.galrelio.adlib.enuns.SmartAdBannerType;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theSplashShowsItsLogoThenOpensMenuAfterTwoSeconds() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The logo is the scene's first child, 256 by 128.
        Sprite logo = (Sprite) splash.getEngine().getScene().getChild(0);
        assertEquals(256, logo.getWidth(), 0);
        assertEquals(128, logo.getHeight(), 0);
        assertNotNull(new BannerDAO(splash).getBannerByBannerType(SmartAdBannerType.STANDARD));

        // At 1.9 seconds nothing has started and Splash is still running; 0.2 more seconds crosses
        // the two-second mark.
        Program.pass(1.9);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        Program.pass(0.2);
        assertTrue(splash.isFinishing());
        Program.follow(splash, Menu.class);
    }

    @Test
    public void menuDropsItsLogoFadesItsStripAndSlidesInTheMainItems() {
        Scene scene = Program.startMenu().get().getEngine().getScene();
        Program.pass(1);
        // The strip's x is read after one second and again after 2.5 more seconds, showing that it
        // keeps sliding left.
        Sprite strip = (Sprite) scene.getChild(1);
        float stripX = strip.getX();
        Program.pass(2.5);
        Sprite logo = (Sprite) scene.getChild(0);
        // The logo comes to rest at 13% of 150, which is 19.5.
        assertEquals(150 * 0.13f, logo.getY(), 0.01);
        assertEquals(1, strip.getAlpha(), 0);
        assertTrue(strip.getX() < stripX);

        List<Text> items = Program.texts(scene);
        String[] main = {"CONTINUE", "NEW GAME", "HELP", "MORE GAMES", "SHARE"};
        for (int i = 0; i < main.length; i++) {
            Text item = items.get(i);
            assertEquals(main[i], item.getText());
            // Centred on the 480 camera width: an item 200 wide sits at x 140.
            assertEquals((480 - item.getWidth()) / 2, item.getX(), 0.01);
        }
        // Every text after the main five must lie outside the camera.
        for (Text hidden : items.subList(main.length, items.size())) {
            assertTrue(hidden.getX() < 0 || hidden.getX() >= 480);
        }
        assertEquals(0.5f, items.get(0).getAlpha(), 0);
    }
}
