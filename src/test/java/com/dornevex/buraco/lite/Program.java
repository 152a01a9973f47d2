package com.dornevex.buraco.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program as a user starts it in its host: the launcher activity, then each activity that
 * the one before starts, with engine time passing on the main looper.
 */
public class Program {

    public static void pass(double seconds) {
        ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }

    /** Starts the activity that the given one asked for last. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " did not start " + expected.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Launches Splash, lets its two seconds pass and opens the Menu that it starts. */
    public static ActivityController<Menu> startMenu() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        pass(2.1);
        return follow(splash, Menu.class);
    }

    public static void touch(Engine engine, float x, float y, int action) {
        engine.onTouch(new TouchEvent(x, y, action));
    }

    /** A finger put down on the middle of an entity and lifted there. */
    public static void tap(Engine engine, RectangularShape target) {
        float[] middle = target.convertLocalToSceneCoordinates(target.getWidth() / 2, target.getHeight() / 2);
        touch(engine, middle[0], middle[1], TouchEvent.ACTION_DOWN);
        touch(engine, middle[0], middle[1], TouchEvent.ACTION_UP);
    }

    /** The texts of a scene, in child order. */
    public static List<Text> texts(Scene scene) {
        List<Text> texts = new ArrayList<Text>();
        for (int i = 0; i < scene.getChildCount(); i++) {
            IEntity child = scene.getChild(i);
            if (child instanceof Text) {
                texts.add((Text) child);
            }
        }
        return texts;
    }
}
