/*
 * Shows a four-entry menu for finding other users' content or creating a set. The clicked position
 * picks the activity to start and its extras. A loading dialog is started before each launch and
 * dismissed again in onResume, when the user comes back here.
 */
package de.miletor.vokabelTrainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.miletor.vokabelTrainer.graphic.BaseListActivity;
import de.miletor.vokabelTrainer.graphic.NeuerInhaltMenuArrayAdapter;

/**
 * Offers different possibilities to choose contents of other users:
 * <ul>
 * <li>Show all publicly accessible sets
 * <li>Filter sets for specific Tags
 * <li>Search for title
 * <li>Create new set
 * </ul>
 */
public class NeueInhalte extends BaseListActivity{
	
	
	public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);               
        setContentView(R.layout.neue_inhalte);        
        
        TextView title = (TextView) findViewById(R.id.lblTopBar);
		title.setText(R.string.newContents); 
		
		String[] menuItems = {
        		getResources().getString(R.string.learnCardsSets),
        		getResources().getString(R.string.tagSearch),
        		getResources().getString(R.string.textSearch),
        		getResources().getString(R.string.newContent)};
		
		setListAdapter(new NeuerInhaltMenuArrayAdapter(this, menuItems));
        registerForContextMenu(getListView());
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) { 	
    	super.onListItemClick(l, v, position, id);
    	Intent i = new Intent();		
		switch(position) {

		case 0:         					// show sets from all users
			// Listing all sets needs a logged-in user (id above 0); without one the click does
			// nothing.
			if(VokabelTrainerActivity.getUserId() > 0){
				i = new Intent(this, ResultSets.class);
				// ResultSets receives all three mode flags, with only "all" set to true.
				i.putExtra("all", true);
				i.putExtra("tag", false);
				i.putExtra("text", false);
				VokabelTrainerActivity.initializeLoadingDialog(this);
				startActivity(i);
			}
			break;		
		case 1: 						// search by tags
			// Tag search and title search both open SelectLang; the extra set to true tells it
			// which mode to use.
			i = new Intent(this, SelectLang.class);
			i.putExtra("tag", true);
			VokabelTrainerActivity.initializeLoadingDialog(this);
			startActivity(i);
			
			break;
    	case 2:                         // search by title
    		i = new Intent(this, SelectLang.class);
       		i.putExtra("text", true);
       		VokabelTrainerActivity.initializeLoadingDialog(this);
       		startActivity(i);
       		
        	break;        	
    	case 3:
    		i = new Intent(this, NeuesSet.class);
    		i.putExtra("edit", false);
    		VokabelTrainerActivity.initializeLoadingDialog(this);
    		startActivity(i);
    		break;
		
		}
	}
	
	/**
	 * Closes the loading dialog started before the last launch once this screen is visible again.
	 */
	protected void onResume(){
		super.onResume();
		VokabelTrainerActivity.dismissLoadingDialog();
	}	

}
