/*
 * Lists the examples of one card, taken from the local database or, when the access status extra
 * is 2, from the web service. The list is rebuilt in onCreate and again in onResume, so it shows
 * the result of EditExample when this screen returns; at start it loads twice. The add button
 * opens EditExample in insert mode. Tapping an example whose author is the current user opens
 * EditExample in edit mode.
 */
package de.miletor.vokabelTrainer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseListActivity;
import de.miletor.vokabelTrainer.objects.Example;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowExample extends BaseListActivity {
	/**
	 * Both values are read once from the starting extras and forwarded unchanged to EditExample.
	 */
	int cardId;
	int accessStatus;
	// the list of examples to show
    ArrayList<HashMap<String, String>> menuItems;
    // UI element for showing the text
    TextView tv;
    // web service handler object
    WebServiceHandler wsHandler;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// needed
		super.onCreate(savedInstanceState);
		// set the content view and the top bar name
	    this.setContentView(R.layout.show_example);
	    ((TextView) findViewById(R.id.lblTopBar)).setText(R.string.examples);
	    
	    Bundle extras = getIntent().getExtras();
		cardId = extras.getInt("cardId");
		accessStatus = extras.getInt("accessStatus");
		
		findViewById(R.id.llAddExampleButton).setVisibility(View.VISIBLE);
		Button addExample = (Button) findViewById(R.id.btnAddExample);
		addExample.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {
	    		Intent i = new Intent(ShowExample.this, EditExample.class);
	    		// Insert mode sends only the card id and the access status; no example id is
	    		// passed.
	    		i.putExtra("action", Intent.ACTION_INSERT);
	    		i.putExtra("cardId", cardId);
	    		i.putExtra("accessStatus", accessStatus);
	    		startActivity(i);
	    	}
	    });
		
		// access status 2 means the examples are loaded from the web service
		if(accessStatus == 2) {
			fillListOnline();
		}
		else {
			fillListLocal();
		}
	}
	
	/**
	 * Each call opens the database, reads the examples and closes it before building the adapter,
	 * and a fresh list replaces the previous adapter.
	 */
	private void fillListLocal() {
		menuItems = new ArrayList<HashMap<String, String>>();
    	DatabaseAdapter dbA = new DatabaseAdapter(this);
    	dbA.open();
	    ArrayList<Example> examples = dbA.getAllExamplesForCard(cardId);
	    dbA.close();
	    // create the hash map out of the example list
	    for(int i = 0; i < examples.size(); i++) {
	    	menuItems.add(examples.get(i).createHashmapForObject());
	    }
	    // The examples reuse the comment item layout, so each example map must provide "text",
	    // "cDate" and "author" for the three labels.
	    this.setListAdapter(new SimpleAdapter(this, menuItems, R.layout.show_comment_item, new String[]{"text", "cDate", "author"}, new int[]{R.id.lblCommentItemText, R.id.lblCommentItemTime, R.id.lblCommentItemAuthor}));
	}
	
	/**
	 * Authenticates first if the device is online but has no session, then fetches the examples
	 * only if a session is active afterwards; otherwise an empty list is shown.
	 */
	private void fillListOnline() {
		menuItems = new ArrayList<HashMap<String, String>>();
		// create a new web service object
        wsHandler = new WebServiceHandler();
        // if the user is connected an session is not active
        if(VokabelTrainerActivity.isOnline() && !VokabelTrainerActivity.isSessionActive()) {
        	wsHandler.authenticateUser(getSharedPreferences("UserLogin", MODE_PRIVATE).getString("username", ""), getSharedPreferences("UserLogin", MODE_PRIVATE).getString("password", ""), getSharedPreferences("UserLogin", MODE_PRIVATE).getString("screenDimension", ""));
        }
        ArrayList<Example> examples = new ArrayList<Example>();
        // The session is checked again after the login attempt, so a login that succeeds in this
        // same call still loads the examples.
        if(VokabelTrainerActivity.isSessionActive()) {
        	examples = wsHandler.getListOfExamplesForCard(cardId);
        }
        // check if session is timeout
        if(VokabelTrainerActivity.isTimeout()) {
            //show timeout exception
            Dialog timeout = ExceptionHandler.createDialogById(this, 1);
            // Timeout is checked before update, so at most one dialog is shown: id 1 for a
            // timeout, id 6 for an update.
            timeout.show();
        }
        // check if application is update
        else if(VokabelTrainerActivity.isUpdate()) {
            //show update exception
            Dialog dialog = ExceptionHandler.createDialogById(this, 6);
            dialog.show();
        }
        // create the hash map out of the example list
        for(int i = 0; i < examples.size(); i++) {
        	menuItems.add(examples.get(i).createHashmapForObject());
        }
	    this.setListAdapter(new SimpleAdapter(this, menuItems, R.layout.show_comment_item, new String[]{"text", "cDate", "author"}, new int[]{R.id.lblCommentItemText, R.id.lblCommentItemTime, R.id.lblCommentItemAuthor}));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// get the selected item
		@SuppressWarnings("unchecked")
		HashMap<String, String> selectedItem = (HashMap<String, String>) this.getListAdapter().getItem(position);
		// Each map needs numeric "authorId", "id" and "cardId" values, since Integer.parseInt
		// throws on null or non-numeric text. Examples by other users are ignored on tap.
		if(VokabelTrainerActivity.getUserId() == Integer.parseInt(selectedItem.get("authorId"))) {
			Intent i = new Intent(this, EditExample.class);
			i.putExtra("action", Intent.ACTION_EDIT);
			// The example id, card id and current text are passed so the editor can prefill and
			// update the existing example.
			i.putExtra("exampleId", Integer.parseInt(selectedItem.get("id")));
			i.putExtra("cardId", Integer.parseInt(selectedItem.get("cardId")));
			i.putExtra("exampleText", selectedItem.get("text"));
			i.putExtra("accessStatus", accessStatus);
			startActivity(i);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the same source as onCreate, so changes made in EditExample appear when
		// this screen returns.
		if(accessStatus == 2) {
			fillListOnline();
		}
		else {
			fillListLocal();
		}
	}
}
