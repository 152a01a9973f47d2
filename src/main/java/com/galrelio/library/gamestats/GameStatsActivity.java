/*
 * Displays game statistics stored through GameStatsManager as tables made of group header rows and
 * name/value rows. onCreate loads the saved GameStatsData, or starts an empty one, and picks a
 * plain layout when the data has no tabs or a TabHost layout otherwise. update() then builds the
 * rows from the default tab or adds one tab per StatsTab. The options menu opens a confirmation
 * dialog whose positive button clears the values, saves them and redraws.
 */
package com.galrelio.library.gamestats;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class GameStatsActivity extends Activity {
	
	/**
	 * Assigned to each StatsTab in turn while the tabs are built; the content factories use a
	 * per-iteration copy instead.
	 */
	private StatsTab tab;
	public GameStatsData stats;
	/**
	 * Chooses the branch in update(); it must match the layout set in onCreate because update()
	 * looks up views that exist only in that layout.
	 */
	public boolean singleTab  = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.stats_menu, menu);
	    return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        // The clear item only opens the confirmation dialog; the data is cleared by the dialog's
        // positive button.
        if (id == R.id.menu_clear) {
        	showDialog(DIALOG_CONFIRM_CLEAR);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

	public static final int DIALOG_CONFIRM_CLEAR = 1;
	/**
	 * Holds the last dialog built by onCreateDialog.
	 */
	public Dialog dialog;
    /**
     * The dialog cannot be dismissed by back or outside touches, so one of its two buttons must be
     * pressed to close it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch(id) {
    		case DIALOG_CONFIRM_CLEAR:
	    		dialog = new Dialog(this);
	    		dialog.setTitle(R.string.dialog_confirm_clear);
	    		dialog.setCancelable(false);
	    		dialog.setContentView(R.layout.dialog_confirm);
	    		TextView txtDialogMessage = (TextView) dialog.findViewById(R.id.dialog_confirm_message);
	    		txtDialogMessage.setText(R.string.dialog_confirm_clear_text);
	    		((Button)dialog.findViewById(R.id.dialog_confirm_positive_button)).setText(android.R.string.yes);
	    		((Button)dialog.findViewById(R.id.dialog_confirm_positive_button)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// removeDialog drops the cached instance, so the next showDialog call
						// builds a fresh dialog in onCreateDialog.
						removeDialog(DIALOG_CONFIRM_CLEAR);
						// Values are cleared first, the result is persisted, and only then are the
						// tables rebuilt from the cleared data.
						stats.clearData();
						GameStatsManager.save(getApplicationContext(), stats);
						update();
					}
				});
	    		((Button)dialog.findViewById(R.id.dialog_confirm_negative_button)).setText(android.R.string.no);
	    		((Button)dialog.findViewById(R.id.dialog_confirm_negative_button)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						removeDialog(DIALOG_CONFIRM_CLEAR);
					}
				});
    		default:
    			break;
    	}
    	return dialog;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// The loaded object may be null, for example when nothing has been saved yet, and is then
		// replaced by an empty GameStatsData.
		stats = (GameStatsData) GameStatsManager.load(getApplicationContext());
		
		if(stats == null) {
			stats = new GameStatsData();
		}
		
		// With no named tabs only defaultTab is shown, in the single-table layout; otherwise the
		// TabHost layout is used and defaultTab is not shown.
		if(stats.tabs.size() == 0) {
			setContentView(R.layout.stats);
			singleTab = true;
		} else {
			setContentView(R.layout.stats_tabs);
			singleTab = false;
		}
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must follow setContentView, because update() looks up the table or TabHost in the chosen
        // layout.
        update();
        
    }
	
	/**
	 * Rebuilds every row from stats each time it is called, so it is also used to redraw after the
	 * data is cleared.
	 */
	public void update() {
		if(stats != null) {
			if(singleTab) {
				TableLayout table = (TableLayout)findViewById(R.id.table_of_values);
				
				// Clearing first keeps a repeated update() from appending a second copy of every
				// row.
				table.removeAllViews();
				
				
				final int sizeGroup = stats.defaultTab.groups.size();
				for(int g = 0; g < sizeGroup; g++) {
					
					final StatsGroup group = stats.defaultTab.groups.get(g);
					
					TableRow row = new TableRow(getApplicationContext());
					// Each group starts with a bold white header row on a green background.
					row.setBackgroundColor(Color.parseColor("#7FAF7F"));
					TextView num = new TextView(getApplicationContext());
					num.setText(group.name);
					num.setPadding(3, 3, 3, 3);
					num.setTextColor(Color.WHITE);
					num.setTextSize(20);
					num.setTypeface(null, Typeface.BOLD);
					row.addView(num);
					table.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
					
					View line = new View(getApplicationContext());
					line.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 3));
					// Alpha 0 makes the 3-pixel spacer fully transparent, so it shows only as a
					// gap between rows.
					line.setBackgroundColor(0x00FFFFFF);
					table.addView(line);
					
					final int size = group.values.size();
					for(int i = 0; i < size; i++) {
						
						final StatsValue value = group.values.get(i);
						row = new TableRow(getApplicationContext());
						row.setBackgroundColor(Color.parseColor("#DFDFDF"));
						TextView text = new TextView(getApplicationContext());
						text.setText(value.name);
						text.setGravity(Gravity.LEFT);
						text.setPadding(3, 3, 3, 3);
						text.setTextSize(20);
						text.setTextColor(Color.parseColor("#606060"));
						TextView valueText = new TextView(getApplicationContext());
						valueText.setText(value.getStringValue());
						valueText.setGravity(Gravity.RIGHT);
						valueText.setPadding(3, 3, 3, 3);
						valueText.setTextSize(20);
						valueText.setTextColor(Color.parseColor("#606060"));
						// Weight 1 lets the name column take the spare width, which pushes the
						// right-aligned value to the edge.
						row.addView(text, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
						row.addView(valueText, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						table.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						
						line = new View(getApplicationContext());
						line.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 3));
						line.setBackgroundColor(0x00FFFFFF);
						table.addView(line);
					}
				}
			} else {

				// setup() is needed before adding tabs to a TabHost found by id; clearAllTabs lets
				// a repeated update() rebuild the tabs instead of adding duplicates.
				TabHost mTabHost = (TabHost)findViewById(android.R.id.tabhost);
				mTabHost.setup();
				mTabHost.setCurrentTab(0);
				mTabHost.clearAllTabs();
				
				final int sizeTab = stats.tabs.size();
				for(int t = 0; t < sizeTab; t++) {
					
					tab = stats.tabs.get(t);
					
					// The factory runs later, when the TabHost creates the tab's content;
					// capturing this final copy binds each factory to its own tab rather than to
					// the shared field.
					final StatsTab currentTab = tab;
					
					// The tab indicator is a custom inflated view that shows the tab's name.
					final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_bg, null);
					TextView tv = (TextView) view.findViewById(R.id.tabsText);
			        tv.setText(tab.name);
					
			        TabHost.TabSpec tabContent = mTabHost.newTabSpec(tab.name)
					        .setIndicator(view)
							.setContent(new TabHost.TabContentFactory() {
								// Builds the same group and value table as the single-tab branch,
								// but from currentTab inside a freshly inflated tab_layout.
								public View createTabContent(String tag) {
									
									final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_layout, null);
									TableLayout table = (TableLayout)view.findViewById(R.id.table_of_values);
									
									table.removeAllViews();
									
									final int sizeGroup = currentTab.groups.size();
									for(int g = 0; g < sizeGroup; g++) {
										
										final StatsGroup group = currentTab.groups.get(g);
										
										TableRow row = new TableRow(getApplicationContext());
										row.setBackgroundColor(Color.parseColor("#7FAF7F"));
										TextView num = new TextView(getApplicationContext());
										num.setText(group.name);
										num.setPadding(3, 3, 3, 3);
										num.setTextColor(Color.WHITE);
										num.setTextSize(20);
										num.setTypeface(null, Typeface.BOLD);
										row.addView(num);
										table.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
										
										View line = new View(getApplicationContext());
										line.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 3));
										line.setBackgroundColor(0x00FFFFFF);
										table.addView(line);
										
										final int size = group.values.size();
										for(int i = 0; i < size; i++) {
											
											final StatsValue value = group.values.get(i);
											row = new TableRow(getApplicationContext());
											row.setBackgroundColor(Color.parseColor("#DFDFDF"));
											TextView text = new TextView(getApplicationContext());
											text.setText(value.name);
											text.setGravity(Gravity.LEFT);
											text.setPadding(3, 3, 3, 3);
											text.setTextSize(20);
											text.setTextColor(Color.parseColor("#606060"));
											TextView valueText = new TextView(getApplicationContext());
											valueText.setText(value.getStringValue());
											valueText.setGravity(Gravity.RIGHT);
											valueText.setPadding(3, 3, 3, 3);
											valueText.setTextSize(20);
											valueText.setTextColor(Color.parseColor("#606060"));
											row.addView(text, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
											row.addView(valueText, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
											// Unlike the single-tab branch, value rows here are
											// added with a weight of 1.
											table.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
											
											line = new View(getApplicationContext());
											line.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 3));
											line.setBackgroundColor(0x00FFFFFF);
											table.addView(line);
										}
									}
									
									return view;
								}
							});
					mTabHost.addTab(tabContent);
				}
				
			}
		}
	}
	
	/**
	 * Replaces stats with fixed sample data in three default-tab groups and saves it, overwriting
	 * any stored statistics; the screen is not redrawn here.
	 */
	public void testCreate() {
		stats = new GameStatsData();
		
        stats.createGroup("GRUPO 1");
        stats.createGroup("GRUPO 2");
        stats.createGroup("GRUPO 3");
        
        stats.addValue("GRUPO 1", "VALOR 1", 1);
        stats.addValue("GRUPO 1", "VALOR 2", 2.5f);
        stats.addValue("GRUPO 1", "VALOR 3", 3.88888888888888888f);
        // Fetches the value just added as VALOR 1 and passes it 10 and the suffix " %" through
        // StatsValue.update.
        stats.getValue("GRUPO 1", "VALOR 1").update(10, " %");
        
        stats.addValue("GRUPO 2", "Partidas Vencidas", 1000f);
        stats.addValue("GRUPO 2", "OPA 2", 2000f);
        stats.addValue("GRUPO 2", "OPA 3", 3000f);
        stats.addValue("GRUPO 2", "OPA 4", 4000f);
        stats.addValue("GRUPO 2", "OPA 5", 5000f);
        stats.addValue("GRUPO 2", "OPA 6", 6000f);
        stats.addValue("GRUPO 2", "OPA 7", 7000f);
        stats.addValue("GRUPO 2", "OPA 8", 8000f);
        stats.addValue("GRUPO 2", "OPA 9", 9000f);
        stats.addValue("GRUPO 2", "OPA 10", 10000f);
        
        stats.addValue("GRUPO 3", "OPA 1", 1000f);
        stats.addValue("GRUPO 3", "OPA 2", 10000f);
        stats.addValue("GRUPO 3", "OPA 3", 1f);
        stats.addValue("GRUPO 3", "OPA 4", 100000f);
        stats.addValue("GRUPO 3", "OPA 5", 1000000f);
        stats.addValue("GRUPO 3", "OPA 6", 100000000f);
        stats.addValue("GRUPO 3", "OPA 7", 0.1f);
        stats.addValue("GRUPO 3", "OPA 8", 0.0011f);
        stats.addValue("GRUPO 3", "OPA 9", 1000f);
        stats.addValue("GRUPO 3", "OPA 10", 1000f);
        
        GameStatsManager.save(getApplicationContext(), stats);
	}
}
