package de.miletor.vokabelTrainer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseActivity;
import de.miletor.vokabelTrainer.objects.Card;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.objects.Sync;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one set from the web service and downloads it into the local database, together with card
 * images and, when enabled, card audio. It then merges the server's learning status and opens
 * Lernen for the set.
 */
public class ResultSetDetail extends BaseActivity {

    WebServiceHandler wsHandler;
    Handler mHandler;
    ProgressDialog pDialog;
    AlertDialog aDialog;
    Set set;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.result_set_detail);
	mHandler = new Handler();
	// set top bar
	TextView tv = (TextView) findViewById(R.id.lblTopBar);
	tv.setText(R.string.downloadTitle);
	wsHandler = new WebServiceHandler();
	// authenticate user if he isnt logged in already
	if (VokabelTrainerActivity.isOnline()
		&& !VokabelTrainerActivity.isSessionActive()) {
	    // The credentials come from the "UserLogin" preferences, and each missing entry is passed
	    // as an empty string.
	    wsHandler.authenticateUser(getSharedPreferences("UserLogin", MODE_PRIVATE)
		    .getString("username", ""), getSharedPreferences(
		    "UserLogin", MODE_PRIVATE).getString("password", ""),
		    getSharedPreferences("UserLogin", MODE_PRIVATE).getString(
			    "screenDimension", ""));
	}

	Bundle extras = getIntent().getExtras();
	final int setId = extras.getInt("id");

	// Without a session a placeholder set is used only to fill the labels. The download button is
	// disabled at the end of onCreate() in that case.
	if (VokabelTrainerActivity.isSessionActive()) {
	    // get complete info from WS for set with the selected id
	    set = wsHandler.getSetInfoById(setId);
	} else {
	    // without an active session just create a dummy object to keep
	    // the app from crashing
	    set = new Set(0, "2131034164");
	}

	// A timeout takes precedence, so only one of the two dialogs is shown.
	if (VokabelTrainerActivity.isTimeout()) {
	    Dialog dialog = ExceptionHandler.createDialogById(this, 1);
	    dialog.show();
	} else if (VokabelTrainerActivity.isUpdate()) {
	    Dialog dialog = ExceptionHandler.createDialogById(this, 6);
	    dialog.show();
	}
	// assign the required values

	TextView tvTitle = (TextView) findViewById(R.id.lblResultSetDetailTitle);
	TextView tvLevel = (TextView) findViewById(R.id.lblResultSetDetailLevel);
	TextView tvDesc = (TextView) findViewById(R.id.lblResultSetDetailDescription);
	TextView tvCards = (TextView) findViewById(R.id.lblResultSetDetailCards);
	TextView tvAuthor = (TextView) findViewById(R.id.lblResultSetDetailAuthor);

	tvTitle.setText(set.getTitle());
	tvLevel.setText(set.getLvl());
	tvDesc.setText(set.getDesc());
	// Appending "" turns the int into a String, so setText(CharSequence) is used rather than the
	// resource-id overload.
	tvCards.setText(set.getNumc() + "");
	tvAuthor.setText(set.getAuthor());

	//
	// Download button
	//
	Button btn = (Button) findViewById(R.id.btnResultSetDetailDownload);

	btn.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {

		DatabaseAdapter dbA = new DatabaseAdapter(ResultSetDetail.this);
		dbA.open();

		/*
		 * Check if the sets was already downloaded. if already
		 * downloaded then display AlertDialog with this information.
		 */
		// Check if set was already downloaded.
		ArrayList<Set> sets = dbA.getAllSets();
		dbA.close();
		boolean exists = false;

		// The set counts as downloaded if any local set has the same id.
		for (int i = 0; i < sets.size(); i++) {
		    if (set.get_id() == sets.get(i).get_id()) {
			exists = true;
		    }
		}
		if (exists == true) {

		    // Show Alert Dialog
		    AlertDialog.Builder builder = new AlertDialog.Builder(
			    ResultSetDetail.this);
		    builder.setMessage(R.string.alreadyDownloaded)
			    .setCancelable(true)
			    .setPositiveButton(R.string.ok,
				    new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog, int id) {
					    dialog.dismiss();
					}
				    });
		    aDialog = builder.create();
		    aDialog.show();

		} else {
		    pDialog = new ProgressDialog(ResultSetDetail.this);
		    pDialog.setMessage(getResources().getString(
			    R.string.alreadyDownloaded));
		    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    pDialog.setMessage(getResources().getString(
			    R.string.pleaseWait));
		    pDialog.setCancelable(false);
		    // downloadSet() increments by one per card, so with a maximum equal to the card count
		    // the bar is full after the last card.
		    pDialog.setMax(set.getNumc());
		    pDialog.show();

		    AlertDialog.Builder builder = new AlertDialog.Builder(
			    ResultSetDetail.this);

		    builder.setMessage(R.string.downloadSuccessfull)
			    .setCancelable(true)
			    .setPositiveButton(R.string.ok,
				    new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog, int id) {

					    // start intent lernen with result
					    // set
					    // pass result set

					    // create attribute intent
					    Intent i = new Intent(
						    ResultSetDetail.this,
						    Lernen.class);
					    i.putExtra("isCreatedNew", true);
					    i.putExtra("id", setId);
					    i.putExtra("title", set.getTitle());
					    i.putExtra("accessStatus", set
						    .getAccessStatus());
					    // start
					    startActivity(i);
					    // kill this activity as well
					    ResultSetDetail.this.finish();
					}
				    });
		    // The dialog is created here on the UI thread. It is shown only after the download and
		    // synchronisation finish, via mHandler.
		    aDialog = builder.create();

		    // Start lengthy operation in a background thread
		    new Thread() {
			public void run() {
			    try {
				// On -1 the synchronisation is skipped and the success dialog never appears.
				if (downloadSet(setId) == -1)
				    return; // the progress dialog shows why the download failed
				// completely synchronize the set
				synchroniseLearningStatus();
				// show dialog that will be the indicator for
				// the
				// Lernen activity whether the processing is
				// finished.
				// the alert dialog should be launched on
				// the UItread therefore kick this action off
				// via Handler
				mHandler.post(new Runnable() {
				    public void run() {
					aDialog.show();
				    }
				});

				pDialog.dismiss();
			    } catch (Exception e) {
				// Any exception from the download or synchronisation ends in the cancelable SD
				// error message.
				mHandler.post(new Runnable() {
				    public void run() {
					pDialog.setMessage(getResources()
						.getString(R.string.sdError));
					pDialog.setCancelable(true);
					pDialog.show();
				    }
				});
			    }
			}

		    }.start();

		}

	    }
	});

	// if user not logged in or if no title is set (if the set does
	// actually not exist) then disable download button
	if (!VokabelTrainerActivity.isSessionActive() || set.getTitle() == "") {
	    btn.setClickable(false);
	    btn.setBackgroundResource(R.drawable.img_lernkartenset_herunterladen_grau);
	}
    }

    /**
     * Closes the connection of the web service handler with the screen.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	wsHandler.close();
    }

    /**
     * Stores the set and all its cards locally and fetches images and, if audio is on, audio. It
     * returns the number of cards, or -1 if any image could not be saved (codes 4 and 5). A failed
     * image does not stop the loop: the remaining cards are still stored.
     */
    private int downloadSet(int id) {
	set = wsHandler.getSetById(id);
	Log.i("lang2+1", set.getLang2() + " " + set.getLang1());

	// Download all the cards that this set has.
	// Additionally download the image for each card ( if there is one)
	// and all the audio files for each card ( if there is one )

	// set the last Sync Date to BE NOW. so exactly this date. Not the date
	// when the list was created (getCDate() ) but now.
	set.setLastSyncDate(new Date().getTime() / 1000);

	int returnCount = 0;

	List<Card> cards = set.getCards();

	DatabaseAdapter dbA = new DatabaseAdapter(this);
	dbA.open();

	// first add the set to the sqlitedatabase and then
	// add the cards one at a time
	dbA.addSet(set);

	// now loop over the results in order to download the cards.
	// Also increment the progressbar every time the loop is completed.
	for (int i = 0; i < cards.size(); i++) {
	    Card c = cards.get(i);

	    // The card is stored before its image is fetched, so it stays in the database even if
	    // saving the image fails.
	    dbA.addCardToSet(c);

	    // now check if the card has an image or not and download it.
	    if (c.getImgExt() != "") {
		Bitmap img = wsHandler.getImageForCardById(c.get_id());
		// This uses the same naming scheme as the audio files. For example, set 3, card 12 and
		// extension "jpg" give "card3_12.jpg".
		String imageName = "card" + c.getSetId() + "_" + c.get_id()
			+ "." + c.getImgExt();
		if (img != null) {
		    switch (dbA.saveBitmapToSD(img, imageName)) {
		    case 4:
			// Display Alert there is not enough memory to save the
			// image.
			returnCount = -1;
			mHandler.post(new Runnable() {
			    public void run() {
				pDialog.setMessage(getResources().getString(
					R.string.notEnoughMemory));
				pDialog.setCancelable(true);
				pDialog.show();
			    }
			});

			break;
		    case 5:
			// Display Alert there was an error accessing the sd
			// card
			returnCount = -1;
			mHandler.post(new Runnable() {
			    public void run() {
				pDialog.setMessage(getResources().getString(
					R.string.sdError));
				pDialog.setCancelable(true);
				pDialog.show();
			    }
			});

			break;
		    default:
			break;
		    }
		}
	    }
	    if (c.getAudioExt() != "" && VokabelTrainerActivity.isAudioOn()) {
		wsHandler.getAudioForCardById(c, this, false);
	    }
	    pDialog.incrementProgressBy(1);
	}
	// Keeps -1 so the caller can tell that an image failed, even though all cards were processed.
	if (returnCount != -1) {
	    returnCount = cards.size();
	}
	dbA.close();
	return returnCount;
    }

    /**
     * Merges the server's state into the local copy of the set. Cards are replaced or added by id,
     * then progress is applied, then deleted cards are removed. Finally every card and the set are
     * written back with the new sync time.
     */
    private void synchroniseLearningStatus() {
	DatabaseAdapter dbA = new DatabaseAdapter(this);
	dbA.open();
	Set s = dbA.getSetById(set.get_id());
	// get all the cards for this set
	s.setCards(dbA.getAllCardsForSet(s.get_id()));
	dbA.close();

	// A stored value of 0 means the set was never synced, so its creation date is sent as the
	// starting point.
	if (s.getLastSyncDate() == 0) {
	    s.setLastSyncDate(s.getcDate());
	}

	if (VokabelTrainerActivity.isSessionActive()) {
	    Sync sync = wsHandler.synchronise(s);

	    // after a successful synchronization we have to UPDATE the
	    // lastSyncDate !

	    s.setLastSyncDate(sync.getSyncTime());

	    // now get the list of cards from the set itself
	    ArrayList<Card> cards = (ArrayList<Card>) s.getCards();

	    // The database is reopened here because deletions and the final write-back happen inside
	    // this block.
	    dbA.open();

	    // replace every card in our current set
	    // if the card does not exists then add it to the list
	    for (int i = 0; i < sync.getCards().size(); i++) {
		boolean exists = false;

		for (int j = 0; j < cards.size(); j++) {
		    if (cards.get(j).get_id() == sync.getCards().get(i).get_id()) {
			cards.set(j, sync.getCards().get(i));
			exists = true;
		    }
		}
		if (!exists) {
		    cards.add(sync.getCards().get(i));
		}
	    }

	    // apply the learning status from the progress to the matching
	    // cards in the set
	    for (int i = 0; i < sync.getProgress().size(); i++) {
		for (int j = 0; j < cards.size(); j++) {
		    if (cards.get(j).get_id() == sync.getProgress().get(i)
			    .get_id()) {

			cards.get(j).setBoxNum(
				sync.getProgress().get(i).getBoxNum());
			cards.get(j).setLearningStatus(
				sync.getProgress().get(i).getLearningStatus());
			cards.get(j).setLearningUpdate(
				sync.getProgress().get(i).getLearningUpdate());
			cards.get(j).setNotSure(
				sync.getProgress().get(i).getNotSure());

		    }

		}
	    }
	    // finally delete all cards that have been deleted
	    for (int i = 0; i < sync.getDelete().size(); i++) {
		for (int j = 0; j < cards.size(); j++) {
		    if (cards.get(j).get_id() == sync.getDelete().get(i)
			    .get_id()) {
			// delete the card from the database
			// and remove it from our list
			dbA.deleteCardByIdFromSet(cards.get(j).get_id(), set
				.get_id(), false);
			cards.remove(j);

		    }

		}
	    }
	    // write the cards and the set back to the database
	    // so the current set in the database gets updated
	    for (int i = 0; i < cards.size(); i++) {
		dbA.addCardToSet(cards.get(i));
	    }
	    // The set is written last so that it carries the sync time taken from the server response.
	    dbA.addSet(s);
	    dbA.close();
	}
    }
}
