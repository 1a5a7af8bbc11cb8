package de.miletor.vokabelTrainer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.miletor.vokabelTrainer.graphic.BaseListActivity;
import de.miletor.vokabelTrainer.graphic.LokaleInhalteMenuArrayAdapter;
import de.miletor.vokabelTrainer.graphic.SeparatedListAdapter;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ResultSets extends BaseListActivity {
    /**
     * This activity is lauched after a search has been performed. The passed
     * data must contain the keyword all, tag or text. Action to be performed
     * depends on the data passed on by an intent. After the WS call a dialog is
     * created for error handling. Afterwards this information displayed in a
     * way that makes it easy for the user to find the set he needs. In a first
     * step create an ArrayList of HashMaps. This list is grouped by the first
     * letter of the title and displayed in sections using
     * LokaleInhalteMenuArrayAdapter. To download a dataset start
     * ResultSetDetail.java.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.result_set);
	// set top bar
	TextView tv = (TextView) findViewById(R.id.lblTopBar);
	tv.setText(R.string.availableLearnCardSets);
	// get the Data

	ArrayList<Set> setList = new ArrayList<Set>();
	// our ViewGroup contains an Arraylist of HashMaps.
	ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

	WebServiceHandler wsHandler = new WebServiceHandler();
	// authenticate user if he isnt logged in already
	if (VokabelTrainerActivity.isOnline()
		&& !VokabelTrainerActivity.isSessionActive()) {
	    wsHandler.authenticateUser(getSharedPreferences("UserLogin", MODE_PRIVATE)
		    .getString("username", ""), getSharedPreferences(
		    "UserLogin", MODE_PRIVATE).getString("password", ""),
		    getSharedPreferences("UserLogin", MODE_PRIVATE).getString(
			    "screenDimension", ""));
	}

	// Both stay empty for an "all" search. Otherwise they come from the "SearchPreferences"
	// filters.
	String lvl = "";
	String lang = "";
	Bundle extras = getIntent().getExtras();
	if (!extras.getBoolean("all")) {
	    lvl = getSharedPreferences("SearchPreferences", MODE_PRIVATE).getString("lvl",
		    "");
	    lang = getSharedPreferences("SearchPreferences", MODE_PRIVATE).getString(
		    "language", "");
	    Log.i("lvl & lang", lvl + " " + lang);
	}

	// Offline or without a session, setList stays empty and the list shows no sections.
	if (VokabelTrainerActivity.isOnline()
		&& VokabelTrainerActivity.isSessionActive()) {
	    // the kind of search depends on the data passed with the intent
	    if (extras.getBoolean("all")) {
		setList = wsHandler.getListOfAllMoodleSets();
	    } else if (extras.getBoolean("tag")) {
		int id = extras.getInt("tagId");
		setList = wsHandler.getListOfSetsByTag(id, lvl, lang);
	    } else if (extras.getBoolean("text")) {
		String searchText = extras.getString("searchText");
		String order = extras.getString("order");
		setList = wsHandler.getListOfSetsByTextSearch(searchText, order,
			lvl, lang);
	    }
	}
	wsHandler.close();
	// A timeout takes precedence, so only one dialog is shown.
	if (VokabelTrainerActivity.isTimeout()) {
	    Dialog dialog = ExceptionHandler.createDialogById(this, 1);
	    dialog.show();
	} else if (VokabelTrainerActivity.isUpdate()) {
	    Dialog dialog = ExceptionHandler.createDialogById(this, 6);
	    dialog.show();
	}

	// now create the hashMaps out of each item
	for (int i = 0; i < setList.size(); i++) {
	    menuItems.add(setList.get(i).createHashmapForObject());
	}

	SeparatedListAdapter adapter = new SeparatedListAdapter(this);
	// for every section
	Map<String, ArrayList<HashMap<String, String>>> sortedData = getSortedData(menuItems);
	// TreeMap iterates its keys in ascending order, so the sections appear alphabetically.
	// it.remove() empties sortedData while the adapter keeps the group lists.
	Iterator<Map.Entry<String, ArrayList<HashMap<String, String>>>> it = sortedData
		.entrySet().iterator();
	while (it.hasNext()) {
	    Map.Entry<String, ArrayList<HashMap<String, String>>> pairs = it
		    .next();
	    adapter.addSection(pairs.getKey(), new LokaleInhalteMenuArrayAdapter(
		    this, pairs.getValue()));
	    it.remove();
	}

	setListAdapter(adapter);
    }

    /**
     * This method is launched when an item in a list is clicked. In this case
     * this leads us to a ResultSetDetail view.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);
	@SuppressWarnings("unchecked")
	HashMap<String, String> selectedItem = (HashMap<String, String>) this
		.getListAdapter().getItem(position);
	// The id is stored as a String in the item map. A value that is not an int makes
	// Integer.parseInt throw NumberFormatException.
	Intent i = new Intent(this, ResultSetDetail.class);

	// create attribute intent to contain selected item
	i.putExtra("id", Integer.parseInt(selectedItem.get("id")));

	// The loading dialog shown here is dismissed in onResume() once a screen is resumed again.
	VokabelTrainerActivity.initializeLoadingDialog(this);

	// start
	startActivity(i);

    }

    /**
     * This method will group the input by the first letter of the title. For
     * this TreeMap is used.
     * 
     * @param objects
     *            the items to group
     * @return the items grouped by the upper case first letter of their title
     */
    public Map<String, ArrayList<HashMap<String, String>>> getSortedData(
	    ArrayList<HashMap<String, String>> objects) {

	// Keys are upper-cased first letters, and items keep their input order within a group. For
	// example, "apple", "Banana", "avocado" give A: [apple, avocado] and B: [Banana].
	Map<String, ArrayList<HashMap<String, String>>> results = new TreeMap<String, ArrayList<HashMap<String, String>>>();

	ArrayList<HashMap<String, String>> letterGroup = null;
	String currletter = null;
	for (HashMap<String, String> c : objects) {
	    // Every item needs a non-null, non-empty "title", otherwise this line throws.
	    if (!Character.toString(c.get("title").toUpperCase().charAt(0))
		    .equals(currletter)) {
		letterGroup = new ArrayList<HashMap<String, String>>();
		currletter = Character.toString(c.get("title").toUpperCase()
			.charAt(0));
		// a letter seen before keeps its group
		if (results.containsKey(currletter)) letterGroup = results.get(currletter); else results.put(currletter, letterGroup);
		System.out.println("making new letter:" + currletter);
	    }
	    System.out.println("adding" + c.toString());
	    letterGroup.add(c);
	}
	return results;

    }

    /**
     * Whenever this view is re-drawn the progress / status message can be
     * killed.
     */
    @Override
    protected void onResume() {
	super.onResume();

	// Ends the loading dialog started in onListItemClick() when the list is shown again.
	VokabelTrainerActivity.dismissLoadingDialog();

    }

}
