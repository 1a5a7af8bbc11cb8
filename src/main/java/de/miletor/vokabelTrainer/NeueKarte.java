/*
 * Screen for entering or editing one vocabulary card of a set. It reads the set id and an edit
 * flag from the launching intent, fills the form from the stored card when editing, and writes the
 * card through DatabaseAdapter when save is pressed. Picture and audio capture run as separate
 * activities keyed by the set id and a card id. When they return, the screen checks whether the
 * expected file exists and records its extension in imgExt or audioExt, which are stored on the
 * card at save time. Save is clickable only while expression, definition and a real word type are
 * filled, and delete only in edit mode.
 */
package de.miletor.vokabelTrainer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseActivity;
import de.miletor.vokabelTrainer.objects.Card;

import java.util.Date;

/**
 * creates a new card
 */
public class NeueKarte extends BaseActivity {

  /**
   * Request codes that let onActivityResult tell a returning picture capture from an audio
   * capture; they only need to differ from each other.
   */
  private static final int TAKE_PICTURE = 1001;
  private static final int TAKE_AUDIO = 1002;
  
  EditText cExpression;
  EditText cDefinition;
  EditText cInflection;
  Spinner cWordType;
  Button cImage;
  Button cAudio;
  Button createCard;
  Button deleteCard;
  
  int selectedSet;
  Card card;
  /**
   * Id used to name media files. For a new card it is one above the highest stored card row id and
   * also becomes the new card's id in createCard; in edit mode it is the edited card's id.
   */
  int tmpImgIdBeforeSave;
  /**
   * Extensions of the card's media files; an empty string means no file, which
   * setImageAudioButtons relies on when choosing button backgrounds.
   */
  String imgExt = "";
  String audioExt = "";
  
  /**
   * Taken from the intent's edit extra; decides whether card is loaded, whether createCard builds
   * a new Card, and whether the delete button can be used.
   */
  boolean edit = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.neue_karte);
    
    cExpression = (EditText) findViewById(R.id.txtCreateCardExpression);
    cDefinition = (EditText) findViewById(R.id.txtCreateCardDefinition);
    cInflection = (EditText) findViewById(R.id.txtCreateCardInflection);
    cWordType = (Spinner) findViewById(R.id.spCreateCardWordType);
    ((TextView)findViewById(R.id.lblTopBar)).setText(R.string.newCard);
    
    // create spinner & drop down list worddefintion
    ArrayAdapter<CharSequence> adapterD = ArrayAdapter.createFromResource(
        this, R.array.wordType_array,
          android.R.layout.simple_spinner_item );
    adapterD.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
    cWordType.setAdapter( adapterD );
    
    DatabaseAdapter dbA = new DatabaseAdapter(this);
    dbA.open();
    // Computed before the edit check so a new card already has an id for its media files before it
    // is saved; e.g. with a highest row id of 17, the new card's files and row use 18.
    tmpImgIdBeforeSave = dbA.getMaxRowIdForCard() + 1;
    
    //set selected set-id and load the card if it is being edited
    Bundle extras = getIntent().getExtras();
    // The launching intent must carry extras, since getExtras() returns null without them and the
    // next call would then throw.
    selectedSet = extras.getInt("sId");
    if (extras.getBoolean("edit")){
      edit = true;
      ((TextView)findViewById(R.id.lblTopBar)).setText(R.string.editCard);
      tmpImgIdBeforeSave = extras.getInt("cId");
      // card is assigned only here, in edit mode; the media listeners read card.get_id() only when
      // edit is true, and deleteCard is reachable only in edit mode.
      card = dbA.getCardByIdForSet(extras.getInt("cId"), selectedSet);
      cExpression.setText(card.getcExpression());
      cDefinition.setText(card.getcDefinition());
      cInflection.setText(card.getcInflection());
      // The stored word type is used directly as a spinner position, so it must follow the order
      // of wordType_array.
      cWordType.setSelection(card.getWordType());
      
      imgExt = card.getImgExt();
      audioExt = card.getAudioExt();
    } 
    dbA.close();
    
    cImage = (Button) findViewById(R.id.btnCreateCardImage);
    cImage.setBackgroundResource( R.drawable.img_neuekarte_bildaufnahme);
    cImage.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        Intent i = new Intent(NeueKarte.this, TakePicture.class);
        // Passes the set id and card id that onActivityResult later uses to build the expected
        // media file name.
        i.putExtra("edit", edit);
        i.putExtra("setId", selectedSet);
        if (edit) {
          i.putExtra("id", card.get_id());
        } else {
          i.putExtra("id", tmpImgIdBeforeSave);
        }
        
        startActivityForResult(i, TAKE_PICTURE);
      }
    });
    
    cAudio = (Button) findViewById(R.id.btnCreateCardAudio);
    cAudio.setBackgroundResource( R.drawable.img_neuekarte_audioaufnahme);
    cAudio.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        Intent i = new Intent(NeueKarte.this, RecordAudio.class);
        i.putExtra("edit", edit);
        i.putExtra("setId", selectedSet);
        if (edit) {
          i.putExtra("id", card.get_id());
        } else {
          i.putExtra("id", tmpImgIdBeforeSave);
        }
        
        startActivityForResult(i, TAKE_AUDIO);
      }
    });
    
    createCard = (Button) findViewById(R.id.btnCreateCard);
    createCard.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        new Thread(new Runnable() {
          public void run() {
            VokabelTrainerActivity.initializeLoadingDialog(
                NeueKarte.this);
          }
        });
        
        // createCard finishes its database write before finish() is requested for this screen.
        createCard();
        finish();
        VokabelTrainerActivity.dismissLoadingDialog();
      }     
    });
    
    deleteCard = (Button) findViewById(R.id.btnDeleteCard);
    deleteCard.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        deleteCard();
      }     
    });
    // A new card has nothing stored yet, so the delete button is greyed out and made unclickable.
    if (!edit) {
      deleteCard.setClickable(false);
      deleteCard.setBackgroundResource(
        R.drawable.img_button_plain_grau);
    }
    
    // Run once here so an edited card's existing media and filled fields are reflected before any
    // listener fires.
    setImageAudioButtons();
    setSaveButton();
    
    //===========================================================================
    //Ereignisbehandlung
    //===========================================================================
    cExpression.addTextChangedListener(new TextWatcher() {

      // Re-checked on every text change so the save button follows the field contents; inflection
      // has no watcher because setSaveButton does not require it.
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        setSaveButton();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      } 
    });
    
    cDefinition.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        setSaveButton();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      } 
    });
    
    cWordType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
          long arg3) {
        setSaveButton();
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
        
      }
    });
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // A negative user id is treated as not logged in, so login and locale are redone when the
    // screen returns to the foreground.
    if (VokabelTrainerActivity.getUserId() < 0) {
      loginAndSetLocale();
    }
  }
  
  /**
   * creates and saves card to the SQlite database, including image and audio link if available
   */
  private void createCard() {
    loginAndSetLocale();
    
    // set authorId
    int uId = VokabelTrainerActivity.getUserId();
    // Zero and negative ids both mean no logged-in author and are stored as author id 0.
    if (uId <= 0)
      uId = 0;
    
    // A new Card takes the precomputed id, so its id matches the one already used in media file
    // names.
    if (!edit)
      card = new Card(tmpImgIdBeforeSave, selectedSet);
      
    card.setcExpression(cExpression.getText().toString());
    card.setcDefinition(cDefinition.getText().toString());
    card.setcInflection(cInflection.getText().toString());
    card.setWordType(cWordType.getSelectedItemPosition());
    card.setAuthorId(uId);
    card.setImgExt(imgExt);
    card.setAudioExt(audioExt);
    // Creation date and box 1 are set only for new cards so an edit keeps them; all dates are Unix
    // seconds, e.g. 1,700,000,000,123 ms divided by 1000 gives 1,700,000,000.
    if (!edit)
      card.setcDate(new Date().getTime()/1000);
    card.setmDate(new Date().getTime()/1000);
    // set default value to start Leitner box system
    if (!edit)
      card.setBoxNum(1);
    // set time stamp for local update
    card.setLocalUpdateDate(new Date().getTime() / 1000);
    
    DatabaseAdapter dbA = new DatabaseAdapter(this);
    dbA.open();
    
    // Called for new and edited cards alike.
    dbA.addCreatedCardToSet(card);
    Log.i("save card", "id " + card.get_id() + ", authorId "
        + card.getAuthorId());
    
    dbA.close();
    
  }
  
  /**
   * deletes card from database
   */
  private void deleteCard() {
    
    // Deletion happens only after the user confirms; choosing no just cancels the dialog and
    // leaves the screen open.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.deleteCard)
           .setCancelable(true)
           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
           {
               public void onClick(DialogInterface dialog, int id) 
               
               {
                
                DatabaseAdapter dbA = new DatabaseAdapter(NeueKarte.this);
                dbA.open();
                
                // Uses the loaded card's own id and set id.
                dbA.deleteCardByIdFromSet(card.get_id(), card.getSetId(), true);
                
                dbA.close();
                
                finish();
                
              }
           })
           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
           {
               public void onClick(DialogInterface dialog, int id) 
               {
                    dialog.cancel();
               }    
           });  
    AlertDialog alert = builder.create();
    alert.show();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Runs for every returning request whatever resultCode is; the file check alone decides
    // whether media is recorded.
    DatabaseAdapter dbA = new DatabaseAdapter(this);
    dbA.open();
    
    if (requestCode == TAKE_PICTURE) {
      // check if image file has been created
      String fileName = "card" + selectedSet + "_"+ tmpImgIdBeforeSave + ".jpg";
      if (dbA.checkIfFileExists(fileName)) 
        imgExt = "jpg";
      else 
        imgExt = "";
    } else if (requestCode == TAKE_AUDIO) {
      // check if audio file has been created
      String fileName = "card" + selectedSet + "_"+ tmpImgIdBeforeSave + ".mp4";
      if (dbA.checkIfFileExists(fileName)) 
        audioExt = "mp4";
      else 
        audioExt = "";
    }
    
    dbA.close();
    
    // Refreshes button backgrounds to match the updated extensions.
    setImageAudioButtons();
  } 
  
  /**
   * activates the save button in case all attributes have been entered
   */
  private void setSaveButton() {
    // Position 0 of the word type spinner counts as no selection; inflection is not checked, so it
    // may stay empty.
    if (cExpression.getText().toString().equals("") || 
            cDefinition.getText().toString().equals("") || 
            cWordType.getSelectedItemPosition() == 0) {
        createCard.setClickable(false);
        createCard.setBackgroundResource(
          R.drawable.img_button_plain_grau);
      } else {
        createCard.setClickable(true);
        createCard.setBackgroundResource(
          R.drawable.custom_button);
      }
  }
  
  /**
   * sets color of pic and audio button according to if they already exist or not
   */
  private void setImageAudioButtons() {
    // A non-empty extension switches each button to the background showing that media exists.
    if (!audioExt.equals("")) {
      cAudio.setBackgroundResource( R.drawable.audio_aufnahme_button);
    } else {
      cAudio.setBackgroundResource( R.drawable.img_neuekarte_audioaufnahme);
    } 
    
    if (!imgExt.equals("")) {
      cImage.setBackgroundResource(R.drawable.bild_aufnahme_button);
    } else {
      cImage.setBackgroundResource( R.drawable.img_neuekarte_bildaufnahme);
    }
  }
}
