/*
 * Feeds Base64-encoded text to the private decodeConfigurationFileContents of
 * AppConfigurationManager and checks which ad settings it applies. Values apply only from text
 * that has a last entry different from the one already applied, and a value that fails to parse
 * leaves the earlier settings in place.
 */
package com.galrelio.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AppConfigurationDecodingTest {

    final Context context = RuntimeEnvironment.getApplication();
    final AppConfigurationManager manager = AppConfigurationManager.INSTANCE;

    /**
     * Reflection reaches the private method, and any exception it throws comes back wrapped in
     * InvocationTargetException.
     */
    void decode(String text) throws Exception {
        Method decode = AppConfigurationManager.class.getDeclaredMethod("decodeConfigurationFileContents", String.class, Context.class);
        decode.setAccessible(true);
        decode.invoke(manager, Base64.encodeToString(text.getBytes(), Base64.DEFAULT), context);
    }

    @Test
    public void appliesAFileOnlyWhenItsStampIsNew() throws Exception {
        manager.update(context);
        // With no last entry nothing applies, and the refresh time stays at 60.
        decode("buraco_lite_AD_TIME=45&buraco_lite_AD_NUM_EVENTS=10");
        assertEquals(60, manager.getAdRefreshTimeInSeconds());

        // Spaces around the key and value are trimmed, another prefix's key is skipped, and the
        // malformed events pair leaves 12 in place.
        decode(" buraco_lite_AD_TIME = 45 &other_AD_TIME=5&buraco_lite_AD_NUM_EVENTS=10=1&last=2024-06-01");
        assertEquals(45, manager.getAdRefreshTimeInSeconds());
        assertEquals(12, manager.getAdNumEvents());

        // The same last entry again is not new, so 30 is ignored.
        decode("last=2024-06-01&buraco_lite_AD_TIME=30");
        assertEquals(45, manager.getAdRefreshTimeInSeconds());

        try {
            decode("buraco_lite_AD_NUM_EVENTS=ten&last=2024-07-01");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
        // After the failed number, update still reports the earlier 45 and 12.
        manager.update(context);
        assertEquals(45, manager.getAdRefreshTimeInSeconds());
        assertEquals(12, manager.getAdNumEvents());
    }
}
