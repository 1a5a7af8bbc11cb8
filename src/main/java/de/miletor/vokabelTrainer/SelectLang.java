/*
 * Fetches the list of languages from the web service and groups them into sections by the
 * upper-case first letter of their name. It stores the code of the tapped language in
 * "SearchPreferences" under "language" and then opens the difficulty selection. The same "tag" or
 * "text" flag this screen was started with is passed along. Languages are requested only when the
 * device is online and a session is already active; otherwise the list stays empty. After the
 * request, the timeout and update states kept in VokabelTrainerActivity decide which error dialog,
 * if any, appears.
 */
package de.miletor.vokabelTrainer;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.miletor.vokabelTrainer.graphic.BaseListActivity;
import de.miletor.vokabelTrainer.graphic.SeparatedListAdapter;
import de.miletor.vokabelTrainer.objects.Language;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectLang extends BaseListActivity {	
	// preferences
	private static final String SEARCH_PREFERENCES = "SearchPreferences";
	private static final String LANGUAGE = "language";
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	//needed
    	super.onCreate(savedInstanceState);
		// set the content view and the top bar text
		setContentView(R.layout.select_lang);
		((TextView)findViewById(R.id.lblTopBar)).setText(R.string.selectLanguageTitle); 
		// declare language list
		ArrayList<Language> languageList = new ArrayList<Language>();
		// create the list for the printing function
        ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
        // check if the user is connected to the network
        if(VokabelTrainerActivity.isOnline()) {
        	// create webservice handler object
    		WebServiceHandler wsHandler = new WebServiceHandler();
        	// check if the session is active
    		if(!VokabelTrainerActivity.isSessionActive()) {
    			// Credentials come from the "UserLogin" preferences, with an empty string for each
    			// missing value. This branch only authenticates and does not request languages, so
    			// the list built below stays empty in this call.
    			wsHandler.authenticateUser(getSharedPreferences("UserLogin", MODE_PRIVATE).getString("username", ""), getSharedPreferences("UserLogin", MODE_PRIVATE).getString("password", ""), getSharedPreferences("UserLogin", MODE_PRIVATE).getString("screenDimension", ""));
    		}
    		else if(VokabelTrainerActivity.isSessionActive()) {
    			// The else-if re-tests the same session state, so it acts as a plain else.
    			languageList = wsHandler.getListOfAllLanguages();
    		}
    		// The handler is closed after whichever single request was made.
    		wsHandler.close();
        }
        // check if session is timeout
        if(VokabelTrainerActivity.isTimeout()) {
            //show timeout exception
            Dialog dialog = ExceptionHandler.createDialogById(this, 1);
            dialog.show();
        }
        // check if application is update
        else if(VokabelTrainerActivity.isUpdate()) {
            //show update exception
            Dialog dialog = ExceptionHandler.createDialogById(this, 6);
            // This is reached only when there was no timeout, so at most one dialog is shown: id 1
            // for a timeout, id 6 for an update.
            dialog.show();
        }
        // Each Language becomes a map; the adapter below shows its LANGUAGE value and
        // onListItemClick reads its "code" value.
        for(int i = 0; i < languageList .size(); i++) {
        	menuItems.add(languageList.get(i).createHashmapForObject());
        }

        SeparatedListAdapter sAdapter = new SeparatedListAdapter(this);  
        
        // The groups are kept in a HashMap, so the order of the sections follows HashMap
        // iteration, not the alphabet.
        Map<String, ArrayList<HashMap<String, String>>> sortedData = getSortedData(menuItems);
        Iterator<Map.Entry<String, ArrayList<HashMap<String, String>>>> it = sortedData.entrySet().iterator();   
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<HashMap<String, String>>> pairs = it.next();
            // Each letter becomes a section header, and the "language" value of every map in that
            // group is bound to lblSelectLanguageCode.
            sAdapter.addSection(pairs.getKey(), new SimpleAdapter(this, pairs.getValue(), R.layout.select_lang_and_lvl_item, new String[]{LANGUAGE}, new int[]{R.id.lblSelectLanguageCode}));
            // The entry is removed from the map once its section is added; the group list itself
            // is still held by its SimpleAdapter.
            it.remove();
        } 
    	this.setListAdapter(sAdapter);
    	
    	// set the on click listener for the info element
		LinearLayout infoLang = (LinearLayout) findViewById(R.id.llInfoSelectLang);
		infoLang.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(findViewById(R.id.lblInfoSelectLang).getVisibility() == View.VISIBLE) {
					findViewById(R.id.lblInfoSelectLang).setVisibility(View.GONE);
				}
				else {
					findViewById(R.id.lblInfoSelectLang).setVisibility(View.VISIBLE);
				}
			}
		});
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// get the selected item
    	@SuppressWarnings("unchecked")
		HashMap<String, String> selectedItem = (HashMap<String, String>) this.getListAdapter().getItem(position);
		
		// write to preferences
		SharedPreferences settings = getSharedPreferences(SEARCH_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		// The stored value is the language's "code" entry, not the name shown in the list.
		e.putString(LANGUAGE, selectedItem.get("code"));
		e.commit();
		
		finishSelection();
	}
    
    /**
     * Start the difficulty selection.
     */
    private void finishSelection() {
    	Bundle extras = getIntent().getExtras();
    	// The flag is forwarded so that SelectDifficulty later opens the matching search. "tag"
    	// wins if both are set, and with neither set nothing starts.
    	if(extras.getBoolean("tag")) {
    		Intent i = new Intent(this, SelectDifficulty.class);
    		i.putExtra("tag", true);
    		this.startActivity(i);
    	}
    	else if(extras.getBoolean("text")) {
    		Intent i = new Intent(this, SelectDifficulty.class);
    		i.putExtra("text", true);
    		this.startActivity(i);
    	}
	}

    

	/**
	 * Groups the maps by the upper-case first character of their LANGUAGE value and keeps the
	 * input order within each group. Each map needs a non-empty LANGUAGE value, since charAt(0)
	 * throws on an empty string. For example, "Deutsch", "Englisch", "dutch" gives D: [Deutsch,
	 * dutch] and E: [Englisch].
	 */
	public Map<String, ArrayList<HashMap<String, String>>> getSortedData(ArrayList<HashMap<String, String>> objects) {

        Map<String, ArrayList<HashMap<String, String>>> results = new HashMap<String, ArrayList<HashMap<String, String>>>();

        ArrayList<HashMap<String, String>> letterGroup = null;
        String currletter = null;

        // group consecutive entries by the upper case first letter of the language
        for (HashMap<String, String> c : objects) {
            // A new group is started only when the letter differs from the previous entry's
            // letter, so runs of the same letter go into one list without a map lookup.
            if (!Character.toString(c.get(LANGUAGE).toUpperCase().charAt(0)).equals(currletter)) {
                letterGroup = new ArrayList<HashMap<String, String>>();
                currletter = Character.toString(c.get(LANGUAGE).toUpperCase().charAt(0));
                // a letter seen before keeps its group
                if (results.containsKey(currletter)) letterGroup = results.get(currletter); else results.put(currletter, letterGroup);
            }
            // letterGroup is never null here, because the first entry always differs from the
            // initial null currletter and so enters the branch above.
            letterGroup.add(c);
        }
        return results;
    }
}
