/*
 * Lists the tags returned by the web service for the saved level and language search preferences,
 * grouped under alphabetical letter headers, and opens the matching set results when a tag is
 * tapped. onCreate fetches the tags, converts each one to a map, groups the maps via getSortedData
 * and adds one section per letter to a SeparatedListAdapter. A tap passes the tag id and search
 * mode flags to ResultSets. The loading dialog raised before leaving is dismissed in onResume on
 * return.
 */
package de.miletor.vokabelTrainer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.miletor.vokabelTrainer.graphic.BaseListActivity;
import de.miletor.vokabelTrainer.graphic.SeparatedListAdapter;
import de.miletor.vokabelTrainer.objects.Tag;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TagSearch extends BaseListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_search);

		((TextView) findViewById(R.id.lblTopBar)).setText(R.string.tagsFound);

		ArrayList<Tag> tagList = new ArrayList<Tag>();
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		WebServiceHandler wsHandler = new WebServiceHandler();

		// Tags are fetched only when a session already exists, so the branch that authenticates
		// first leaves tagList empty and the screen then shows no sections.
		if (VokabelTrainerActivity.isOnline()
				&& !VokabelTrainerActivity.isSessionActive()) {
			wsHandler.authenticateUser(getSharedPreferences("UserLogin", MODE_PRIVATE)
					.getString("username", ""),
					getSharedPreferences("UserLogin", MODE_PRIVATE).getString("password",
							""),
					getSharedPreferences("UserLogin", MODE_PRIVATE).getString(
							"screenDimension", ""));

		} else if (VokabelTrainerActivity.isSessionActive()) {

			tagList = wsHandler.getListOfTags(
					getSharedPreferences("SearchPreferences", MODE_PRIVATE).getString(
							"lvl", ""),
					getSharedPreferences("SearchPreferences", MODE_PRIVATE).getString(
							"language", ""));
		}

		wsHandler.close();

		// Only one dialog appears, and a timeout takes precedence over the update notice.
		if (VokabelTrainerActivity.isTimeout()) {
			Dialog timeout = ExceptionHandler.createDialogById(this, 1);
			timeout.show();
		}

		else if (VokabelTrainerActivity.isUpdate()) {
			Dialog dialog = ExceptionHandler.createDialogById(this, 6);
			dialog.show();
		}

		for (int i = 0; i < tagList.size(); i++) {
			menuItems.add(tagList.get(i).createHashmapForObject());
		}

		SeparatedListAdapter sAdapter = new SeparatedListAdapter(this);

		Map<String, ArrayList<HashMap<String, String>>> sortedData = getSortedData(menuItems);
		Iterator<Map.Entry<String, ArrayList<HashMap<String, String>>>> it = sortedData
				.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, ArrayList<HashMap<String, String>>> pairs = it
					.next();

			sAdapter.addSection(
					pairs.getKey(),
					new SimpleAdapter(this, pairs.getValue(),
							R.layout.select_difficulty_item,
							new String[] { "title" },
							new int[] { R.id.lblSelectDifficultyCode }));
			// The TreeMap yields sections in ascending letter order, and each entry is removed
			// once its list has been handed to a SimpleAdapter.
			it.remove();
		}

		setListAdapter(sAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> selectedItem = (HashMap<String, String>) this
				.getListAdapter().getItem(position);

		Intent i = new Intent(this, ResultSets.class);

		// The map's id value must be a decimal integer string, or parseInt throws; the three flags
		// put ResultSets into tag search.
		i.putExtra("tagId", Integer.parseInt(selectedItem.get("id")));
		i.putExtra("all", false);
		i.putExtra("tag", true);
		i.putExtra("text", false);

		VokabelTrainerActivity.initializeLoadingDialog(this);

		startActivity(i);
	}

	public Map<String, ArrayList<HashMap<String, String>>> getSortedData(
			ArrayList<HashMap<String, String>> objects) {
		// Sorts by title in case-sensitive String order, then starts a new group whenever the
		// uppercased first letter changes. For Haus, Auto and Hund, the result is A holding Auto
		// and H holding Haus and Hund.
		Collections.sort(objects, new Comparator<HashMap<String, String>>() {
			public int compare(HashMap<String, String> lhs,
					HashMap<String, String> rhs) {
				return lhs.get("title").compareTo(rhs.get("title"));
			}
		});

		ArrayList<HashMap<String, String>> letterGroup = null;
		Map<String, ArrayList<HashMap<String, String>>> results = new TreeMap<String, ArrayList<HashMap<String, String>>>();

		String currletter = null;
		for (HashMap<String, String> c : objects) {
			if (!Character.toString(
					c.get("title").toUpperCase().charAt(0)).equals(
					currletter)) {
				letterGroup = new ArrayList<HashMap<String, String>>();
				currletter = Character.toString(c.get("title").toUpperCase()
						.charAt(0));
				results.put(currletter, letterGroup);
			}
			letterGroup.add(c);
		}
		return results;

	}

	@Override
	protected void onResume() {
		super.onResume();

		VokabelTrainerActivity.dismissLoadingDialog();
	}

}
