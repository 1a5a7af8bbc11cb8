/*
 * Shows the difficulty levels from three string array resources as sections A, B and C of one
 * list. It stores the tapped level in the "SearchPreferences" preferences under "lvl". It then
 * opens the tag search or the text search, depending on which boolean extra ("tag" or "text")
 * started this screen. A loading dialog is set up just before the search screen starts and is
 * dismissed in onResume. The info row shows or hides its text on each tap.
 */
package de.miletor.vokabelTrainer;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.miletor.vokabelTrainer.graphic.SeparatedListAdapter;

public class SelectDifficulty extends ListActivity {
	// preferences
	private static final String SEARCH_PREFERENCES = "SearchPreferences";
	private static final String LVL = "lvl";
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	//needed
    	super.onCreate(savedInstanceState);

		// set the content view and the top bar text
		setContentView(R.layout.select_difficulty);
		((TextView) findViewById(R.id.lblTopBar)).setText(R.string.selectDifficultyTitle); 
		     
        // get the arrays from resources, insert them into a separated list adapter and create the layout
    	SeparatedListAdapter sAdapter = new SeparatedListAdapter(this);    	
    	// Each section uses its own ArrayAdapter that writes every string into
    	// lblSelectDifficultyCode of the item layout; the order of the addSection calls (A, B, C)
    	// is the order of the sections on screen.
    	sAdapter.addSection("A", new ArrayAdapter<String>(this, R.layout.select_difficulty_item, R.id.lblSelectDifficultyCode, getResources().getStringArray(R.array.lvl_array_a)));
    	sAdapter.addSection("B", new ArrayAdapter<String>(this, R.layout.select_difficulty_item, R.id.lblSelectDifficultyCode, getResources().getStringArray(R.array.lvl_array_b)));
    	sAdapter.addSection("C", new ArrayAdapter<String>(this, R.layout.select_difficulty_item, R.id.lblSelectDifficultyCode, getResources().getStringArray(R.array.lvl_array_c)));

    	this.setListAdapter(sAdapter);
    	
    	// set the on click listener for the info element
		LinearLayout infoDifficulty = (LinearLayout) findViewById(R.id.llInfoSelectDifficulty);
		infoDifficulty.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The info text flips between VISIBLE and GONE, so GONE also removes the space it
				// takes in the layout.
				if(findViewById(R.id.lblInfoSelectDifficulty).getVisibility() == View.VISIBLE) {
					findViewById(R.id.lblInfoSelectDifficulty).setVisibility(View.GONE);
				}
				else {
					findViewById(R.id.lblInfoSelectDifficulty).setVisibility(View.VISIBLE);
				}
			}
		});
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// get the selected item
    	String selectedItem = (String) this.getListAdapter().getItem(position);
		
		// write to preferences
		SharedPreferences settings = getSharedPreferences(SEARCH_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putString(LVL, selectedItem);
		// commit writes synchronously, so the level is stored before finishSelection starts the
		// next screen.
		e.commit();
		
		finishSelection();
	}
    
    /**
     * Start the search activity.
     */
    private void finishSelection() {
    	Bundle extras = getIntent().getExtras();
    	// The starting intent must carry extras, or getExtras returns null. "tag" is checked
    	// first, so it wins if both flags are set; with neither flag nothing starts and this
    	// screen stays open.
    	if(extras.getBoolean("tag")) {
    		Intent i = new Intent(this, TagSearch.class);
    		// The loading dialog is set up with this activity just before the search screen
    		// starts, and onResume dismisses it when this screen comes back to the front.
    		VokabelTrainerActivity.initializeLoadingDialog(this);
    		this.startActivity(i);
    	}
    	else if(extras.getBoolean("text")) {
    		Intent i = new Intent(this, TextSearch.class);
    		VokabelTrainerActivity.initializeLoadingDialog(this);
    		this.startActivity(i);
    	}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// This runs on every resume, including the first one after onCreate, not only when
    	// returning from a search screen.
    	VokabelTrainerActivity.dismissLoadingDialog();
    }
}
