/*
 * Runs a flashcard study session for one card set, using two screens in one activity. The first
 * screen shows how many cards each of boxes 1 to 5 and the "not sure" box holds, and lets the user
 * tick boxes. The arrow button then loads and shuffles the cards of the ticked boxes and switches
 * to the trainer layout. There each card is shown front and back in a ViewSwitcher, graded by
 * three buttons and stored through DatabaseAdapter, and `turn` moves through the list until the
 * Statistic activity opens. Audio is played from a local file or, when that file is missing,
 * fetched on a worker thread that reports back through a Handler.
 */
package de.miletor.vokabelTrainer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseActivity;
import de.miletor.vokabelTrainer.objects.Card;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Trainer extends BaseActivity implements View.OnTouchListener {
	
	/**
	 * Opened in onCreate and closed by setCard when no card is left, by nextCard after the last
	 * card, and by onBackPressed; every grading and loading call in between needs it open.
	 */
	private DatabaseAdapter dbA;
	/**
	 * The card at index `turn`; grading, the menu buttons and audio all read it, so it must be set
	 * by setCard before any trainer button can be used.
	 */
	private Card currentCard;
	/**
	 * Holds only the id from the intent until getSelectedCheckbox replaces it with the full set
	 * and its shuffled cards.
	 */
	private Set currentSet;
	/**
	 * Keys box1 to box5 and notSure, each mapped to whether its checkbox was ticked; passed to
	 * getCardsForBoxes.
	 */
	private HashMap<String, Boolean> boxesSQL;
	/**
	 * When true the definition is shown first and the expression on the back, and the language
	 * headings are swapped.
	 */
	private boolean isReverseLearning = false;
	/**
	 * X position of the last ACTION_DOWN, compared against ACTION_UP in onTouch to tell the swipe
	 * direction.
	 */
	private float downXValue;
	/**
	 * Zero-based index into the shuffled card list; only nextCard increases it.
	 */
	private int turn = 0;
	/**
	 * Child 0 is the card front and child 1 the back; flip, swipe and nextCard logic all depend on
	 * that order.
	 */
	private ViewSwitcher vs;
	/**
	 * Created on the UI thread in playAudio so the streaming thread can post UI work back to it.
	 */
	private Handler mHandler;
	// streaming runs in its own thread: the error dialog is shown on the UI thread
	private final Runnable audioError = new Runnable() {
		public void run() {
			ExceptionHandler.createDialogById(Trainer.this, 7).show();
		}
	};
	/**
	 * Lets onActivityResult tell the return from the card editor apart from other results.
	 */
	private static final int EDIT_CARD_REQUEST = 1345;

	private Button selectBox;
	/**
	 * Order is box 1 to box 5, then "not sure"; setSelectBoxButton relies on index 5 being the
	 * "not sure" checkbox.
	 */
	private ArrayList<CheckBox> boxes;
	private LinearLayout llSelectBoxButton;
	
	/**
	 * Assigned only in setScreenToTrainer, so they are null while the box selection screen is
	 * shown.
	 */
	private Button picture, comment, example, rate, edit, playAudio;
	private TextView lang1, lang1inf, lang2, lang2inf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_box);
	    ((TextView) findViewById(R.id.lblTopBar)).setText(R.string.selectBox);
		
		dbA = new DatabaseAdapter(this);
		dbA.open();
		
		selectBox = (Button) findViewById(R.id.btnSelectBox);

		// Cards are loaded before the layout is switched, because the checkboxes read by
		// getSelectedCheckbox exist only in the select_box layout and setScreenToTrainer needs the
		// loaded cards.
		selectBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getSelectedCheckbox();
				setScreenToTrainer();
			} 
		});
		
		llSelectBoxButton = (LinearLayout) findViewById(R.id.llSelectBoxButton);
		llSelectBoxButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Greys the arrow first; the whole row is clickable only while setSelectBoxButton
				// has enabled it.
				selectBox.setBackgroundResource(R.drawable.img_pfeil_forward_grau);
				getSelectedCheckbox();
				setScreenToTrainer();
			} 
		});
		
		// Get extras
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with "isReverse" and "setId"; getExtras returns null
		// otherwise and this line would throw.
		isReverseLearning = extras.getBoolean("isReverse");
		// Placeholder set with an empty name, just enough to supply the id for the counts below.
		currentSet = new Set(extras.getInt("setId"), "");
		
		String availableCards = getResources().getString(R.string.availableCards);
		
		((TextView) findViewById(R.id.box1count)).setText(dbA.countCardsInBox(currentSet.get_id(), 1) + " " + availableCards);
		((TextView) findViewById(R.id.box2count)).setText(dbA.countCardsInBox(currentSet.get_id(), 2) + " " + availableCards);
		((TextView) findViewById(R.id.box3count)).setText(dbA.countCardsInBox(currentSet.get_id(), 3) + " " + availableCards);
		((TextView) findViewById(R.id.box4count)).setText(dbA.countCardsInBox(currentSet.get_id(), 4) + " " + availableCards);
		((TextView) findViewById(R.id.box5count)).setText(dbA.countCardsInBox(currentSet.get_id(), 5) + " " + availableCards);
		((TextView) findViewById(R.id.notSureCount)).setText(dbA.countCardsInNotSure(currentSet.get_id()) + " " + availableCards);

		boxes = new ArrayList<CheckBox>();
		boxes.add((CheckBox) findViewById(R.id.cbBox1));
		boxes.add((CheckBox) findViewById(R.id.cbBox2));
		boxes.add((CheckBox) findViewById(R.id.cbBox3));
		boxes.add((CheckBox) findViewById(R.id.cbBox4));
		boxes.add((CheckBox) findViewById(R.id.cbBox5));
		boxes.add((CheckBox) findViewById(R.id.cbNotSure));
		
		// Every tick change rechecks whether the arrow may be enabled, including changes made
		// through the row listeners.
		for (int i=0;i<boxes.size();i++) {
			CheckBox cb = boxes.get(i);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setSelectBoxButton();
				}
			});
		}
		
		// Sets the initial arrow state, since no checkbox has changed yet.
		setSelectBoxButton();
		setClickEventsForBoxSelect();
	}
	
	/**
	 * Set button to clickable and drawable, if checkboxes are checked 
	 */
	private void setSelectBoxButton() {
		// Enabled only if a ticked box also holds cards; with only box 3 ticked and 0 cards in box
		// 3 the arrow stays grey. Index i maps to box i+1, e.g. index 0 to box 1.
		boolean selected = false;
		for (int i=0;i<boxes.size();i++) {
			CheckBox cb = boxes.get(i);
			if (i != 5) {
				if (cb.isChecked() && dbA.countCardsInBox(currentSet.get_id(), i+1) > 0) {
					selected = true;
				} 
			} else {
				if (cb.isChecked() && dbA.countCardsInNotSure(currentSet.get_id()) > 0) {
					selected = true;
				} 
			}
		}
		if (selected == true) {
			// set button clickable
			llSelectBoxButton.setClickable(true);
			selectBox.setClickable(true);
			selectBox.setBackgroundResource(R.drawable.arrow_forward);
		} else {
			// set button not clickable
			llSelectBoxButton.setClickable(false);
			selectBox.setClickable(false);
			selectBox.setBackgroundResource(R.drawable.img_pfeil_forward_grau);
		}
	}
	
	private void getSelectedCheckbox() {
		// A new map on each call, so every key is present and reflects only the current ticks.
		boxesSQL = new HashMap<String, Boolean>();
		
		// get values from Checkboxes
		CheckBox checkBox = (CheckBox) findViewById(R.id.cbBox1);
		if (checkBox.isChecked()) {
			boxesSQL.put("box1", true);
		} else {
			boxesSQL.put("box1", false);
		}
		checkBox = (CheckBox) findViewById(R.id.cbBox2);
		if (checkBox.isChecked()) {
			boxesSQL.put("box2", true);
		} else {
			boxesSQL.put("box2", false);
		}
		checkBox = (CheckBox) findViewById(R.id.cbBox3);
		if (checkBox.isChecked()) {
			boxesSQL.put("box3", true);
		} else {
			boxesSQL.put("box3", false);
		}
		checkBox = (CheckBox) findViewById(R.id.cbBox4);
		if (checkBox.isChecked()) {
			boxesSQL.put("box4", true);
		} else {
			boxesSQL.put("box4", false);
		}
		checkBox = (CheckBox) findViewById(R.id.cbBox5);
		if (checkBox.isChecked()) {
			boxesSQL.put("box5", true);
		} else {
			boxesSQL.put("box5", false);
		} 
		checkBox = (CheckBox) findViewById(R.id.cbNotSure);
		if (checkBox.isChecked()) {
			boxesSQL.put("notSure", true);
		} else {
			boxesSQL.put("notSure", false);
		} 
		
		// load the set with the shuffled cards of the selected boxes
		currentSet = dbA.getSetById(currentSet.get_id());
		ArrayList<Card> cards = dbA.getCardsForBoxes(currentSet.get_id(), boxesSQL);
		// Shuffling happens once here; `turn` then walks this fixed order.
		Collections.shuffle(cards);
		currentSet.setCards(cards);
	}
	
	/**
	 * Sets the view to trainer screen
	 */
	
	private void setScreenToTrainer() {
		// Replaces the whole view hierarchy, so the checkbox views and their listeners are no
		// longer shown after this.
		setContentView(R.layout.trainer);
	    ((TextView) findViewById(R.id.lblTopBar)).setText(R.string.trainer);

	    vs = (ViewSwitcher) findViewById(R.id.vsTrainer);
		final Button btnFlipCard = (Button) findViewById(R.id.btnFlipCard);
		btnFlipCard.setVisibility(View.VISIBLE);
	    
		// View Switcher
		btnFlipCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Button flips towards whichever side is not showing, matching the swipe
				// directions in onTouch.
				if(vs.getDisplayedChild() == 0) {
					slideLeft();
				}
				else {
					slideRight();
				}
			} 
		});
		
		// play audio
		playAudio = (Button) findViewById(R.id.btnPlayAudio);
		playAudio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playAudio();
			} 
		});
		
		// nicht gewusst
		Button nichtGewusst = (Button) findViewById(R.id.btnNichtGewusst);
		nichtGewusst.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The card is graded before nextCard, because nextCard advances `turn` and
				// replaces currentCard.
				didNotKnow();
				nextCard();
			} 
		});
		
		// Gewusst
		Button gewusst = (Button) findViewById(R.id.btnGewusst);
		gewusst.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				advanceCardToNextBox();
				nextCard();
			} 
		});
		
		// unsicher
		Button notSure = (Button) findViewById(R.id.btnNotSure);
		
		notSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setCardToNotSure();
				nextCard();
			} 
		  }
		);
		
		// This activity's onTouch receives the swipes on the main layout.
		final LinearLayout llTrainer = (LinearLayout) findViewById(R.id.llTrainerMainLayout);
		llTrainer.setOnTouchListener(this);
	    
		lang1 = ((TextView) findViewById(R.id.lblTrainerLang1Text));
		lang2 = ((TextView) findViewById(R.id.lblTrainerLang2Text));
		lang1inf = ((TextView) findViewById(R.id.lblTrainerLang1Inf));
		lang2inf = ((TextView) findViewById(R.id.lblTrainerLang2Inf));
		
		// Must run before setCard, because setCard calls refreshButtons, which uses the edit and
		// picture fields assigned here.
		setMenuBarButtons();
	    setCard();
    
	    //adjust the lblTrainerLangHeading
	    if (isReverseLearning == false) {
		    ((TextView) findViewById(R.id.lblTrainerLangHeading)).setText(new Locale(currentSet.getLang1()).getDisplayLanguage());
		    // Only one separator is visible at a time, marking the side that holds the question
		    // language.
		    findViewById(R.id.trainerSeperatorBack).setVisibility(View.INVISIBLE);
		    findViewById(R.id.trainerSeperatorFront).setVisibility(View.VISIBLE);
	    }
	    else {
	    	((TextView) findViewById(R.id.lblTrainerLangHeading)).setText(new Locale(currentSet.getLang2()).getDisplayLanguage());
	    	findViewById(R.id.trainerSeperatorFront).setVisibility(View.INVISIBLE);
	    	findViewById(R.id.trainerSeperatorBack).setVisibility(View.VISIBLE);
	    }
	}
	
	private void setCard() {
		// With an empty set or `turn` past the end, the else branch closes the database and
		// finishes instead of indexing the list.
		if (currentSet.getCards().size() > 0 && turn < currentSet.getCards().size()) {
			// for those bugs who cause an out of bounds error
			currentCard = currentSet.getCards().get(turn);
			
	        // set menu buttons to show pic, comment, example, rating or edit
	        refreshButtons();
	        
			// Forward: lang1 gets expression and inflection, lang2 the definition. Reverse: lang1
			// gets the definition, lang2 expression and inflection.
			if (isReverseLearning == false) {
				lang1.setText(currentCard.getcExpression());
				lang1inf.setText(currentCard.getcInflection());
				lang2.setText(currentCard.getcDefinition()); 
				((TextView) findViewById(R.id.lblTrainerLangHeading)).setText(new Locale(currentSet.getLang1()).getDisplayLanguage());
			}
			// Reverse Learning : re-interchange lang1 and lang2
			else {
				lang1.setText(currentCard.getcDefinition());
				lang2.setText(currentCard.getcExpression());
				lang2inf.setText(currentCard.getcInflection());
				((TextView) findViewById(R.id.lblTrainerLangHeading)).setText(new Locale(currentSet.getLang2()).getDisplayLanguage());
			}
			
			// set if playAudio is clickable or not
			if (currentCard.getAudioExt().length() == 0) {
				// An empty audio extension means the card has no audio, so the button is greyed
				// and made unclickable.
				playAudio.setClickable(false);
				playAudio.setBackgroundResource(R.drawable.img_button_plain_grau);
			} else {
				playAudio.setClickable(true);
				playAudio.setBackgroundResource(R.drawable.custom_button);
			}
		}
		else {
			// Reached, for example, when the ticked boxes returned no cards; the activity ends
			// without showing statistics.
			dbA.close();
			finish();
		}
	}
	
	private void nextCard() {
        // With 10 cards and turn 9, turn becomes 10, which is not below 10, so the statistics
        // screen opens.
        turn++;
        if (turn < currentSet.getCards().size()) {
	        // The new card's texts are set before the switch, so they are in place when the
	        // animation runs.
	        vs.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
	        setCard();
	        vs.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        	// From child 1 this returns to child 0, so the next card starts on its front; from
        	// child 0 it would wrap to child 1.
        	vs.showPrevious();
        } else {
        	dbA.close();
        	// Statistic gets only the set id; the database is closed first since this activity
        	// finishes.
        	Intent i = new Intent(this, Statistic.class);
        	i.putExtra("setId", currentSet.get_id());
	        startActivity(i);
	        finish();
        }
	}
	
	private void advanceCardToNextBox() {
		// The box number is capped at 5: a card in box 4 moves to 5, and a card in box 5 stays
		// there.
		if (currentCard.getBoxNum() < 5) {
			currentCard.setBoxNum(currentCard.getBoxNum() + 1);
		}
		currentCard.setNotSure(0); // remove from unsicher box	
		// Milliseconds divided by 1000 give whole seconds, e.g. 12,345 ms becomes 12.
		currentCard.setLearningUpdate((new Date().getTime())/1000);
		currentCard.setLearningStatus(1);
		dbA.addCardToSet(currentCard);
	}
	
	/**
	 * Sends the card back to box 1, clears its "not sure" flag and sets learning status 2, against
	 * 1 for known and 3 for not sure.
	 */
	private void didNotKnow() {
		currentCard.setLearningStatus(2);
	    currentCard.setNotSure(0);
		currentCard.setBoxNum(1);	
		currentCard.setLearningUpdate((new Date().getTime())/1000);
		dbA.addCardToSet(currentCard);
	}
	
	private void setCardToNotSure() {
		// The box number is left unchanged; only the flag, status 3 and the timestamp are updated.
		currentCard.setNotSure(1); // set card to notsure
		currentCard.setLearningStatus(3);
		currentCard.setLearningUpdate((new Date().getTime())/1000);
		dbA.addCardToSet(currentCard);	
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {

		// Returning true below is what keeps ACTION_UP coming after ACTION_DOWN; a view that
		// declines the down event gets no further events of that gesture.
		switch (event.getAction()) {
		// Finger DOWN
		case MotionEvent.ACTION_DOWN: {
			downXValue = event.getX();
			break;
		}

		// Finger UP
		case MotionEvent.ACTION_UP: {
			// Example: down at x=300 and up at x=120 with the front showing is a left swipe and
			// calls slideLeft; equal values trigger nothing.
			float currentX = event.getX();
			// Finger Swipe to the right
			if (downXValue < currentX && vs.getDisplayedChild() == 1) {
				slideRight();
			}
			// Finger Swipe to the left
			if (downXValue > currentX && vs.getDisplayedChild() == 0) {
				slideLeft();
			}
			break;
		}
		}

		return true;
	}
	
	private void slideRight() {
		// Goes back to child 0, the front, and sets the heading to the front language: lang1
		// normally, lang2 in reverse mode.
		vs.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
		vs.showPrevious();
		if (isReverseLearning == false) {
			((TextView) findViewById(R.id.lblTrainerLangHeading)).setText(new Locale(currentSet.getLang1()).getDisplayLanguage());
		} else {
			((TextView) findViewById(R.id.lblTrainerLangHeading)).setText(new Locale(currentSet.getLang2()).getDisplayLanguage());
		}
	}
	
	private void slideLeft() {
		// Goes to child 1, the back, and sets the heading to the back language: lang2 normally,
		// lang1 in reverse mode.
		vs.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
		vs.showNext();
		if (isReverseLearning == false) {
			((TextView) findViewById(R.id.lblTrainerLangHeading)).setText(new Locale(currentSet.getLang2()).getDisplayLanguage());
		} else {
			((TextView) findViewById(R.id.lblTrainerLangHeading)).setText(new Locale(currentSet.getLang1()).getDisplayLanguage());
		}
	}
	
	private void setMenuBarButtons() {
        // set menu buttons to show pic, comment, example, rating or edit
		picture = (Button) findViewById(R.id.btnPictureSubMenu);
		// Each listener reads currentCard when clicked, not when set up, so the buttons follow the
		// card shown at that moment.
		picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(Trainer.this, ShowPicture.class);
				i.putExtra("setId",currentCard.getSetId());
				i.putExtra("cardId", currentCard.get_id());
				i.putExtra("imgExt", currentCard.getImgExt());
				startActivity(i);
			}
		});
		
		comment = (Button) findViewById(R.id.btnCommentSubMenu);
		comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(Trainer.this, ShowComment.class);
				i.putExtra("cardId", currentCard.get_id());
				i.putExtra("accessStatus", currentSet.getAccessStatus());
				// The loading dialog opened here is dismissed in onResume when the user returns.
				VokabelTrainerActivity.initializeLoadingDialog(Trainer.this);
				startActivity(i);
			}
		});	
		
		example = (Button) findViewById(R.id.btnExampleSubMenu);
		example.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(Trainer.this, ShowExample.class);
				i.putExtra("cardId", currentCard.get_id());
				i.putExtra("accessStatus", currentSet.getAccessStatus());
				VokabelTrainerActivity.initializeLoadingDialog(Trainer.this);
				startActivity(i);
			}
		});
		
		rate = (Button) findViewById(R.id.btnRateSubMenu);
		rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(Trainer.this, ShowRating.class);
				i.putExtra("cardId", currentCard.get_id());
				i.putExtra("accessStatus", currentSet.getAccessStatus());
				VokabelTrainerActivity.initializeLoadingDialog(Trainer.this);
				startActivity(i);
			}
		});
		
		edit = (Button) findViewById(R.id.btnEditSubMenu);
		edit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				Intent i = new Intent(Trainer.this, NeueKarte.class);
				i.putExtra("edit", true); // differentiation if new or edit
				i.putExtra("sId", currentCard.getSetId()); // Set ID 
				i.putExtra("cId", currentCard.get_id()); // Card ID
				// The result is handled in onActivityResult, which reloads the edited card.
				Trainer.this.startActivityForResult(i, Trainer.EDIT_CARD_REQUEST);
			}
		});
	}
	
	private void refreshButtons() {
		Log.i("authorID + timestamp", currentCard.getAuthorId() + " / " + VokabelTrainerActivity.getUserId() + " - " + currentCard.getLearningUpdate());
       	// Edit is enabled when the card has author 0 and no user id above 0, or when the user id
       	// equals the author id. Author 42 with user 7 disables it; author 0 with user 5 also
       	// disables it.
       	if (currentCard.getAuthorId() == 0 && VokabelTrainerActivity.getUserId() <= 0) {
       		edit.setClickable(true);
       		edit.setBackgroundResource(R.drawable.edit_button);
            ((TextView) findViewById(R.id.lblEditSubMenu)).setTextColor(0xffa8a8a8);
       	} else if (VokabelTrainerActivity.getUserId() != currentCard.getAuthorId()) {
    		edit.setClickable(false);
    		edit.setBackgroundResource(R.drawable.img_karterueckseite_edit_grau);
            ((TextView) findViewById(R.id.lblEditSubMenu)).setTextColor(Color.DKGRAY);
    	} else {
    		edit.setClickable(true);
    		edit.setBackgroundResource(R.drawable.edit_button);
            ((TextView) findViewById(R.id.lblEditSubMenu)).setTextColor(0xffa8a8a8);
    	}
    	
    	Log.d("card id and picture id", currentCard.get_id() + currentCard.getImgExt());
    	// The picture button is enabled only when the card has an image extension.
    	if (currentCard.getImgExt().equals("")) {
    		picture.setClickable(false);
    		picture.setBackgroundResource(R.drawable.img_karterueckseite_picture_grau);
            ((TextView) findViewById(R.id.lblPictureSubMenu)).setTextColor(Color.DKGRAY);
        } else {
        	picture.setClickable(true);
    		picture.setBackgroundResource(R.drawable.picture_button);
            ((TextView) findViewById(R.id.lblPictureSubMenu)).setTextColor(0xffa8a8a8);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so the card is reloaded even when the editor was left
		// without saving.
		if (requestCode == EDIT_CARD_REQUEST) {
			// reload the edited card
			try {
				// Replaces the list entry at `turn` so the shuffled order and position are kept.
				currentSet.getCards().set(turn, dbA.getCardByIdForSet(currentCard.get_id(), currentCard.getSetId()));
				setCard();
			} catch (Exception e) {
				// just go on
				if (vs.getDisplayedChild() == 0) {
					// On any failure while reloading, the back is shown first so that nextCard's
					// showPrevious lands on the next card's front.
					slideLeft();
				}
				nextCard();
			}
		}	
	}

	
	private void playAudio() {
		try {
			// A new Handler on each call, bound to the UI thread, since playAudio runs from a
			// click listener.
			mHandler = new Handler();
			
			// Example: set 3, card 17 and extension mp3 give card3_17.mp3.
			String audioFileName = "card" + currentCard.getSetId() + "_" + currentCard.get_id() + "." + currentCard.getAudioExt();
			
			// disable the button while playing
			playAudio.setClickable(false);
			// The button stays disabled until playback finishes or fails, which blocks overlapping
			// playback.
			playAudio.setBackgroundResource(R.drawable.img_button_plain_grau);
			
			// Taken together, the branches play the local file whenever it exists and stream
			// otherwise: the last condition is true for every case in which the file is missing.
			if (currentSet.getAccessStatus() == 0 && dbA.checkIfFileExists(audioFileName)) {
				// access status 0 and file exists: play local audio
				playLocallyStoredAudio(audioFileName);
			} else {
				if (VokabelTrainerActivity.isAudioOn() && dbA.checkIfFileExists(audioFileName)) {
					// if auto audio is turned on and file exists: play local audio
					playLocallyStoredAudio(audioFileName);
				} else if (VokabelTrainerActivity.isAudioOn() == false && dbA.checkIfFileExists(audioFileName)) {
					// if auto audio is turned off and file exists: play local audio
					playLocallyStoredAudio(audioFileName);
				} else if (VokabelTrainerActivity.isAudioOn() == false || (VokabelTrainerActivity.isAudioOn() && dbA.checkIfFileExists(audioFileName) == false)) {
					// if auto audio is turned off or file does not exists: stream audio in a separate thread
					
					final Dialog dialog = ExceptionHandler.createDialogById(Trainer.this, 2);
					dialog.show();
					
					// Streaming runs off the UI thread; the dialog shown above is dismissed there
					// whether or not streaming succeeded.
					Thread t = new Thread() {
						  public void run() {
							  try {
								  streamAudio("card_tmp." + currentCard.getAudioExt());
							  } catch (Exception e) {
								  // just walk through
							  }
							  dialog.dismiss();
							  
							  // Re-enabling the button is posted back because views may only be
							  // changed on the UI thread.
							  mHandler.post(new Runnable() {
								  public void run() {
									  playAudio.setClickable(true);	// make button clickable;
									  playAudio.setBackgroundResource(R.drawable.custom_button);
								  }
							  });
						  }
						};

					t.start();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void playLocallyStoredAudio(String audioFileName) {
		
		// Released either by the completion listener or by the fallback below, never in both
		// paths.
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			
		String audioFilePath = new File(DatabaseAdapter.getExternalFolder(), audioFileName)
				.getAbsolutePath();
		Uri uri = Uri.fromFile(new File(audioFilePath));
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		mediaPlayer.setDataSource(getApplicationContext(), uri);
		// Synchronous prepare on the calling thread, which is the UI thread here.
		mediaPlayer.prepare();
		mediaPlayer.start();
		
		// sets the button clickable and releases the player, when the audio has stopped
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playAudio.setClickable(true);
				playAudio.setBackgroundResource(R.drawable.custom_button);
				mp.release();
			}
		});
		// Returns on success so the fallback release below does not free the player while it is
		// playing.
		return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// the audio could not be played: release the player and make the button clickable again
		mediaPlayer.release();
		// Reached only after one of the caught exceptions, so the user can try again.
		playAudio.setClickable(true);
		playAudio.setBackgroundResource(R.drawable.custom_button);
	}
	
	private void streamAudio(String audioFileName) {
		
		try {
			// ask for file
			WebServiceHandler wsHandler = new WebServiceHandler();
			// Logs in with the stored credentials only when audio is off; with audio on, the
			// request is made without this step.
			if (VokabelTrainerActivity.isAudioOn() == false) {
				wsHandler.authenticateUser(getSharedPreferences("UserLogin", MODE_PRIVATE).getString("username", ""), 
			  			 				   getSharedPreferences("UserLogin", MODE_PRIVATE).getString("password", ""), 
				 		 				   getSharedPreferences("UserLogin", MODE_PRIVATE).getString("screenDimension", ""));
			}
			// A false result becomes an IOException so it ends in the same error dialog as the
			// other failures.
			boolean loaded = wsHandler.getAudioForCardById(currentCard, this, true); 
			wsHandler.close();
			if (!loaded)
				throw new IOException("audio of card " + currentCard.get_id() + " not loaded");
			
			// Plays card_tmp.<ext> from the external folder, the name passed in by playAudio.
			String audioFilePath = new File(DatabaseAdapter.getExternalFolder(), audioFileName)
					.getAbsolutePath();
			Uri uri = Uri.fromFile(new File(audioFilePath));
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			mediaPlayer.setDataSource(getApplicationContext(), uri);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// releases the player, when the audio has stopped
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			
		} catch (IllegalArgumentException e) {
			// Each failure posts the same dialog to the UI thread; mHandler was set in playAudio
			// before this thread started.
			mHandler.post(audioError);
		} catch (IllegalStateException e) {
			mHandler.post(audioError);
		} catch (IOException e) {
			mHandler.post(audioError);
		}

	}
	
	/**
	 * Closes database when back is pressed
	 */
	@Override
	public void onBackPressed() {
		// dbA can be open here, since no closing path has run when back is pressed during a
		// session.
		if (dbA != null) {
			dbA.close();
		}
		finish();
	}
	
	public void setClickEventsForBoxSelect() {
		
		// Works only while the select_box layout is set, because it looks up views of that layout;
		// onCreate calls it before the switch.
		LinearLayout infoBox = (LinearLayout) findViewById(R.id.llInfoSelectBox);
		infoBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// toggle info text between visibility
				if ( findViewById(R.id.lblInfoSelectBox).getVisibility() == View.VISIBLE) {
					findViewById(R.id.lblInfoSelectBox).setVisibility(View.GONE);
				} else {
					findViewById(R.id.lblInfoSelectBox).setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Tapping a row toggles its checkbox, which also triggers the onCheckedChanged listener
		// and so setSelectBoxButton.
		LinearLayout box1 = (LinearLayout) findViewById(R.id.llBox1);
		box1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) findViewById(R.id.cbBox1);
				if (cb.isChecked()) {
					cb.setChecked(false);
				} else{
					cb.setChecked(true);
				}
			}
		});
		
		LinearLayout box2 = (LinearLayout) findViewById(R.id.llBox2);
		box2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) findViewById(R.id.cbBox2);
				if (cb.isChecked()) {
					cb.setChecked(false);
				} else{
					cb.setChecked(true);
				}
			}
		});
		
		LinearLayout box3 = (LinearLayout) findViewById(R.id.llBox3);
		box3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) findViewById(R.id.cbBox3);
				if (cb.isChecked()) {
					cb.setChecked(false);
				} else{
					cb.setChecked(true);
				}
			}
		});
		
		LinearLayout box4 = (LinearLayout) findViewById(R.id.llBox4);
		box4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) findViewById(R.id.cbBox4);
				if (cb.isChecked()) {
					cb.setChecked(false);
				} else{
					cb.setChecked(true);
				}
			}
		});
		
		LinearLayout box5 = (LinearLayout) findViewById(R.id.llBox5);
		box5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) findViewById(R.id.cbBox5);
				if (cb.isChecked()) {
					cb.setChecked(false);
				} else{
					cb.setChecked(true);
				}
			}
		});
		
		LinearLayout notSure = (LinearLayout) findViewById(R.id.llNotSure);
		notSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) findViewById(R.id.cbNotSure);
				if (cb.isChecked()) {
					cb.setChecked(false);
				} else{
					cb.setChecked(true);
				}
			}
		});
	}

	/**
	 * dismiss the loading dialog opened before showing comments, examples or ratings
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, including the first one, after returning from the comment, example
		// or rating screens.
		VokabelTrainerActivity.dismissLoadingDialog();
	}
	
}
