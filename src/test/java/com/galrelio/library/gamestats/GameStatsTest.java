/*
 * Exercises GameStatsData and GameStatsManager under Robolectric, which supplies the application
 * context that the manager stores into. The first test builds groups, values and tabs in memory
 * and checks name clashes, number formatting and clearing. The second runs the manager's save,
 * load, hasData and clear on that context.
 */
package com.galrelio.library.gamestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStatsTest {

    /**
     * Robolectric's application context; the manager's storage on it starts empty, which the
     * second test's first two checks depend on.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void namesAreUniqueAndValuesKeepTheirFormat() {
        GameStatsData stats = new GameStatsData();
        assertTrue(stats.createGroup("Games"));
        // A second group with the same name is refused rather than replacing the first.
        assertFalse(stats.createGroup("Games"));
        assertTrue(stats.addValue("Games", "Won", 3.88f));
        // A duplicate value name in a group fails, and so does a value in a group that was never
        // created.
        assertFalse(stats.addValue("Games", "Won", 1f));
        assertFalse(stats.addValue("Nowhere", "Won", 1f));
        // 3.88 is shown with one decimal, rounded to 3.9.
        assertEquals("3.9", stats.getValue("Games", "Won").getStringValue());
        // update replaces both the number and the suffix that is appended to it.
        stats.getValue("Games", "Won").update(50, " %");
        assertEquals("50 %", stats.getValue("Games", "Won").getStringValue());

        assertTrue(stats.createTab("Hard"));
        assertFalse(stats.createTab("Hard"));
        // A group can only go into a tab that was created first; Easy never was.
        assertFalse(stats.createGroup("Games", "Easy"));
        assertTrue(stats.createGroup("Games", "Hard"));
        assertTrue(stats.addValue("Games", "Best", "1200", "Hard"));
        // Without the tab argument the lookup does not see values kept in a tab, so it gives null.
        assertNull(stats.getValue("Games", "Best"));
        assertEquals("1200", stats.getValue("Games", "Best", "Hard").getStringValue());

        stats.clearData();
        // clearData zeroes the values but keeps the groups, tabs and names, so both lookups still
        // succeed.
        assertEquals("0", stats.getValue("Games", "Best", "Hard").getStringValue());
        assertEquals(0f, stats.getValue("Games", "Won").getValue(), 0f);
    }

    @Test
    public void theManagerKeepsOneSavedObject() {
        assertFalse(GameStatsManager.hasData(context));
        assertNull(GameStatsManager.load(context));

        GameStatsData stats = new GameStatsData();
        stats.createGroup("Games");
        stats.addValue("Games", "Played", 7);
        GameStatsManager.save(context, stats);
        // A plain Object saved after the stats does not replace them, because the load below still
        // casts to GameStatsData and reads 7.
        GameStatsManager.save(context, new Object());

        assertTrue(GameStatsManager.hasData(context));
        GameStatsData loaded = (GameStatsData) GameStatsManager.load(context);
        assertEquals("7", loaded.getValue("Games", "Played").getStringValue());

        GameStatsManager.clear(context);
        assertFalse(GameStatsManager.hasData(context));
    }
}
