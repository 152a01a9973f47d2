/*
 * Drives GameStatsActivity under Robolectric against statistics saved with GameStatsManager. Saved
 * values appear in a table, and clearing asks for confirmation and then zeroes both the shown and
 * the saved values. Each tab holds its own table.
 */
package com.galrelio.library.gamestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameStatsActivityTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of one cell by zero-based row and column, so each cell must be a TextView.
     */
    static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void oneTableShowsTheSavedValuesAndClearAsksFirst() {
        GameStatsData stats = new GameStatsData();
        stats.createGroup("Games");
        stats.addValue("Games", "Won", 3);
        stats.addValue("Games", "Best", 1250.5f);
        GameStatsManager.save(context, stats);

        GameStatsActivity activity = Robolectric.buildActivity(GameStatsActivity.class, new Intent(context, GameStatsActivity.class)).setup().get();
        TableLayout table = activity.findViewById(R.id.table_of_values);
        // The group name takes row 0 and its values land on rows 2 and 4, with the value text in
        // column 1.
        assertEquals("Games", cell(table, 0, 0));
        assertEquals("Won", cell(table, 2, 0));
        assertEquals("3", cell(table, 2, 1));
        // The float 1250.5 is shown as written, with no rounding.
        assertEquals("1250.5", cell(table, 4, 1));

        // Clear opens a confirm dialog first, and only its positive button clears.
        shadowOf(activity).clickMenuItem(R.id.menu_clear);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_confirm_clear_text),
                ((TextView) confirm.findViewById(R.id.dialog_confirm_message)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm_positive_button).performClick();
        assertFalse(confirm.isShowing());
        // The confirmed clear sets values to 0 on screen and in what GameStatsManager loads back,
        // the float included.
        assertEquals("0", cell(table, 2, 1));
        assertEquals("0", ((GameStatsData) GameStatsManager.load(context)).getValue("Games", "Best").getStringValue());
    }

    @Test
    public void eachTabShowsItsOwnTable() {
        GameStatsData stats = new GameStatsData();
        stats.createTab("Easy");
        stats.createTab("Hard");
        // The group and value go only to the second tab.
        stats.createGroup("Games", "Hard");
        stats.addValue("Games", "Won", 7, "Hard");
        GameStatsManager.save(context, stats);

        GameStatsActivity activity = Robolectric.buildActivity(GameStatsActivity.class).setup().get();
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        // The first tab created is current when the activity opens.
        assertEquals("Easy", tabs.getCurrentTabTag());
        tabs.setCurrentTab(1);
        assertEquals("Hard", tabs.getCurrentTabTag());
        // Each tab's content has its own table_of_values, found from the current tab view.
        TableLayout table = tabs.getCurrentView().findViewById(R.id.table_of_values);
        assertEquals("7", cell(table, 2, 1));
    }
}
