/*
 * Screen for creating or editing a vocabulary set. It loads the language list from the web service
 * when a session can be used, fills two language spinners and a difficulty spinner, and in edit
 * mode preselects the stored values. Saving writes the set through DatabaseAdapter, opens Lernen
 * for the saved set id and closes this screen. The save button is clickable only while title,
 * description and all three spinners past their first entry are filled.
 */
package de.miletor.vokabelTrainer;

import android.app.Dialog;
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
import de.miletor.vokabelTrainer.objects.Language;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * creates a new set
 */
public class NeuesSet extends BaseActivity {

  /**
   * Lower bound for ids given to newly created sets, compared in createSet with the highest stored
   * set id.
   */
  private static final int TMP_ID = 4242;
  
  EditText setTitle;
  EditText setDescription;
  Spinner setLang1;
  Spinner setLang2;
  Spinner setDifficulty;
  Button createSet;
  boolean edit = false;
  
  /**
   * Loaded only in edit mode; createSet builds a new Set otherwise.
   */
  Set set;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.neues_set);
    
    setTitle = (EditText) findViewById(R.id.txtCreateSetTitle);
    setDescription = (EditText) findViewById(R.id.txtCreateSetDescription);
    setLang1 = (Spinner) findViewById(R.id.spCreateSetLang1);
    setLang2 = (Spinner) findViewById(R.id.spCreateSetLang2);
    setDifficulty = (Spinner) findViewById(R.id.spCreateSetDifficulty);
    ((TextView)findViewById(R.id.lblTopBar)).setText(R.string.newSet);
    ArrayList<Language> languageList = new ArrayList<Language>();
    
    //call webservice to get all available languages
    //session needs to be still active otherwise it does not work -- if time out => exception message
    WebServiceHandler wsHandler = new WebServiceHandler();
    
    // Online without an active session, the stored login is used to authenticate before fetching
    // languages; with an active session the list is fetched directly; otherwise it stays empty and
    // only the placeholder entry appears.
    if (VokabelTrainerActivity.isOnline() && !VokabelTrainerActivity.isSessionActive()) {
      wsHandler.authenticateUser(
          getSharedPreferences("UserLogin", MODE_PRIVATE).getString("username", ""), 
          getSharedPreferences("UserLogin", MODE_PRIVATE).getString("password", ""),
          getSharedPreferences("UserLogin", MODE_PRIVATE).getString("screenDimension", ""));
      languageList = wsHandler.getListOfAllLanguages();
    } else if (VokabelTrainerActivity.isSessionActive()) {
      languageList = wsHandler.getListOfAllLanguages();
    } 
    wsHandler.close();
    
    // Dialog ids 1 and 6 are passed to ExceptionHandler for the timeout and update states; timeout
    // is checked first, so only one dialog is shown.
    if (VokabelTrainerActivity.isTimeout()) {
      Dialog timeout = ExceptionHandler.createDialogById(NeuesSet.this, 1);
      timeout.show();
    } else if (VokabelTrainerActivity.isUpdate()) {
      Dialog dialog = ExceptionHandler.createDialogById(NeuesSet.this, 6);
      dialog.show();
    }
    
    // create spinner & drop down list
    // initialize new array with 1 additional spot to have "pleaseSelect" 
    String[] menuItems = new String[languageList.size()+1];
    // Index 0 is the placeholder, so language i of the list sits at spinner position i+1, and
    // setSaveButton treats position 0 as unselected.
    menuItems[0] = getResources().getString(R.string.pleaseSelect);
    for (int i = 0; i < languageList.size(); i++) {
      menuItems[i+1] = languageList.get(i).getLanguage();
    }
    
    // fill drop down menu with languages
    ArrayAdapter<String> adapterL = new ArrayAdapter<String>(
        this,android.R.layout.simple_spinner_item, menuItems );
    adapterL.setDropDownViewResource( 
        android.R.layout.simple_spinner_dropdown_item );
    
    // Both language spinners share one adapter, so they list the same entries.
    setLang1.setAdapter( adapterL );
    setLang2.setAdapter( adapterL );
    
    //create difficulty array and fill dropdown
    ArrayAdapter<CharSequence> adapterD = ArrayAdapter.createFromResource(
      this, R.array.lvl_array,
        android.R.layout.simple_spinner_item );
    adapterD.setDropDownViewResource(
          android.R.layout.simple_spinner_dropdown_item);
    setDifficulty.setAdapter( adapterD );
    
    Bundle extras = getIntent().getExtras();
    if (extras.getBoolean("edit")){
      edit = true;
      ((TextView)findViewById(R.id.lblTopBar)).setText(R.string.editSet);
      DatabaseAdapter dbA = new DatabaseAdapter(this);
      dbA.open();
      set = dbA.getSetById(extras.getInt("id"));
      dbA.close();
      setTitle.setText(set.getTitle());
      setDescription.setText(set.getDesc());
      for (int i = 0; i < setLang1.getCount(); i++) {
        // The stored language is turned into a Locale display name and compared with the
        // lower-cased spinner entry; the first match is selected, and setting i to the count ends
        // the loop.
        String s1 = new Locale(set.getLang1()).getDisplayName();
        if (((String) setLang1.getItemAtPosition(i)).toLowerCase().equals(s1)) {
          setLang1.setSelection(i);
          i = setLang1.getCount();
        }
      }
      for (int i = 0; i < setLang2.getCount(); i++) {
        String s1 = new Locale(set.getLang2()).getDisplayName();
        if (((String) setLang2.getItemAtPosition(i)).toLowerCase().equals(s1)) {
          setLang2.setSelection(i);
          i = setLang2.getCount();
        }
      }
      for (int i = 0; i < setDifficulty.getCount(); i++) {
        // Difficulty is matched by comparing each spinner item with the stored level value; a
        // match ends the loop the same way.
        if (setDifficulty.getItemAtPosition(i).equals(set.getLvl())) {
          setDifficulty.setSelection(i);
          i = setDifficulty.getCount();
        }
      }
    }
    
    // save the set and open it in the learning view
    createSet = (Button)findViewById(R.id.btnCreateSet);
    createSet.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // createSet returns the saved id, which Lernen receives with the title and access status
        // 0.
        int setId = createSet();
        Intent i = new Intent(NeuesSet.this, Lernen.class);
        i.putExtra("isCreatedNew", true);
        i.putExtra("id", setId);
        i.putExtra("title", setTitle.getText().toString());
        i.putExtra("accessStatus", 0);
        startActivity(i);
        finish();
      }     
    }); 
    // Run once so the button starts greyed out until all fields are valid; in edit mode the
    // preselected values may already enable it.
    setSaveButton();
    if (edit) {
      createSet.setText(R.string.save);
    }
    
    //===========================================================================
    //Ereignisbehandlung
    //===========================================================================
    setTitle.addTextChangedListener(new TextWatcher() {

      // Every change to the title or description re-checks the save button.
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
    
    setDescription.addTextChangedListener(new TextWatcher() {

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
    
    setLang1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
          long arg3) {
        setSaveButton();
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
        
      }
    });
    
    setLang2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
          long arg3) {
        setSaveButton();
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
        
      }
    });
    
    setDifficulty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      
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
  
  /**
   * creates and saves set to the SQlite database, returns the id of the saved set
   */
  private int createSet() {
    // An edited set keeps its id and other stored fields, with only the title replaced here; a new
    // set starts with id 0 until an id is assigned below.
    if (edit)
      set.setTitle(setTitle.getText().toString());
    else
      set = new Set(0, setTitle.getText().toString());
    // Stores the spinners' displayed texts as languages and level.
    set.setLang1(setLang1.getSelectedItem().toString());
    set.setLang2(setLang2.getSelectedItem().toString());
    set.setLvl(setDifficulty.getSelectedItem().toString());
    set.setDesc(setDescription.getText().toString());
    
  //set authorId
    int uId = VokabelTrainerActivity.getUserId();
    String author = getSharedPreferences("UserLogin", MODE_PRIVATE).getString("username", "");
    // With no logged-in user, author id 0 and the localized guest label replace the stored
    // username.
    if (uId <= 0) {
      uId = 0;
      author = getResources().getString(R.string.guest);
    }
    
    set.setAuthorId(uId);
    set.setAuthor(author);
    // Creation date in Unix seconds is set only for new sets, so an edited set keeps its own.
    if (!edit)
      set.setcDate(new Date().getTime()/1000);
    
    //set accessStatus to 0
    set.setAccessStatus(0);
    
    DatabaseAdapter dbA = new DatabaseAdapter(this);
    dbA.open();
    
    // new sets get a temporary id of at least TMP_ID, above the highest existing set id
    int maxRow = dbA.getMaxRowIdForSet();
    
    if (!edit) {
      // E.g. a highest stored id of 30 gives the new set 4242, while 5000 gives it 5001.
      if (maxRow < TMP_ID)
        set.set_id(TMP_ID);
      else
        set.set_id(maxRow+1);
    }
      
    
    // The return value is only logged; the method returns the id held by the set object.
    int l = (int)dbA.addCreatedSet(set);
    
    dbA.close();
    
    Log.i("insert new set", "" + l);
    
    return set.get_id();
  }
  
  /**
   * activates the save button in case all attributes have been entered
   */
  private void setSaveButton() {
    // Title and description must be non-empty and each spinner must be past its first entry at
    // position 0.
    if (setTitle.getText().toString().equals("") || 
        setDescription.getText().toString().equals("") || 
        setLang1.getSelectedItemPosition() == 0 || 
        setLang2.getSelectedItemPosition() == 0 || 
        setDifficulty.getSelectedItemPosition() == 0) {
      createSet.setClickable(false);
      createSet.setBackgroundResource(
        R.drawable.img_button_plain_grau);
    } else {
      createSet.setClickable(true);
      createSet.setBackgroundResource(
        R.drawable.custom_button);
    }
  }
}
