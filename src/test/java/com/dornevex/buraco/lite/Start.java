package com.dornevex.buraco.lite;

import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Starts the program in Robolectric, as README says (mvn -q test -Dtest=Start): Splash, then
 * the Menu it opens, and prints what Menu shows once its items have slid in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws ReflectiveOperationException {
        Menu menu = Program.startMenu().get();
        Program.pass(3);
        System.out.println("Menu shows (camera 480x800):");
        for (Text item : Program.texts(menu.getEngine().getScene())) {
            if (item.getX() >= 0 && item.getX() < 480) {
                System.out.printf("  %-12s at x=%5.1f y=%5.1f%s%n", item.getText(), item.getX(), item.getY(),
                        item.getAlpha() < 1 ? "  (dimmed)" : "");
            }
        }
        Field enableContinue = Menu.class.getDeclaredField("enableContinue");
        enableContinue.setAccessible(true);
        System.out.println("Continue is " + (enableContinue.getBoolean(menu) ? "enabled" : "disabled: no game is saved"));
    }
}
