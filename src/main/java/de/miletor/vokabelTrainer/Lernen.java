/*
 * Runs the set-learning screen, which switches between two views held in one list: an
 * alphabetically sectioned list of all locally stored sets, and an action menu for one chosen set.
 * The fields for the selected set's id, title and access status are filled either from the launch
 * extras or from a click on the set list. The isTrainer flag then tells the click and Back
 * handlers which view is showing. Menu positions 0–3 start training, card creation or statistics.
 * For sets with access status 0 the remaining entries delete or edit the set. For other sets they
 * delete it or run a background thread that either uploads local changes and merges server state
 * (status 2) or replaces the local copy with the server copy.
 */
package de.miletor.vokabelTrainer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseListActivity;
import de.miletor.vokabelTrainer.graphic.LernenMenuArrayAdapter;
import de.miletor.vokabelTrainer.graphic.LokaleInhalteMenuArrayAdapter;
import de.miletor.vokabelTrainer.graphic.SeparatedListAdapter;
import de.miletor.vokabelTrainer.objects.Card;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.objects.Sync;
import de.miletor.vokabelTrainer.objects.SyncDelete;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contains intros to different functions of the {@link Set}:
 * <ul>
 * <li>Trainer
 * <li>reverse trainer
 * <li>card creation
 * <li>progress diagram
 * <li>deleting the set
 * </ul>
 */
public class Lernen extends BaseListActivity{
	
	/**
	 * Each method opens this adapter before a group of database calls and closes it afterwards, so
	 * no call here relies on it staying open.
	 */
	private DatabaseAdapter dbA;		
				
	/**
	 * True while the per-set action menu is shown and false on the set list. It decides whether a
	 * click selects a set or runs an action, and whether Back returns to the list or closes the
	 * activity.
	 */
	private boolean isTrainer = false;	
	private boolean isCreatedNew = false;
	private String selectedSetTitle;
	private int selectedSetId;
	/**
	 * Status 0 gives the own-set menu with an edit entry. Status 2 shows "synchronise" and takes
	 * the upload path, and any other value shows "refresh" and takes the download path.
	 */
	private int selectedSetAccessStatus;
	/**
	 * A new handler is created on the worker thread for each sync or refresh run and closed at the
	 * end of that run. synchroniseCards, synchroniseLearningStatus and refresh all use this
	 * instance.
	 */
	private WebServiceHandler wsHandler;
	/**
	 * Static result flag for the last run. It is reset to true before each run and set to false by
	 * refresh when the server returns no set, and the UI thread reads it to choose the success or
	 * error dialog.
	 */
	public static boolean syncSuccess = true;
	
	ProgressDialog syncDialog;
	/**
	 * Created on the UI thread in setTrainerStartScreen so the worker thread can post the result
	 * dialog back to it.
	 */
	Handler mHandler;
	AlertDialog successDialog;
	AlertDialog errorDialog;
	
	public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);   
        
        dbA = new DatabaseAdapter(this);  
        
        // find out whether we're starting from our own creating new activity
        Bundle extras = getIntent().getExtras();
        // getBoolean returns false when the key is absent, so a normal launch opens on the set
        // list.
        isCreatedNew = extras.getBoolean("isCreatedNew");
        if(isCreatedNew){
        	selectedSetId = extras.getInt("id");
        	selectedSetTitle = extras.getString("title");
        	selectedSetAccessStatus = extras.getInt("accessStatus");
        	setTrainerStartScreen();
        }
        else
        	setSetSelectionScreen();
        

    }   
	
	private void setSetSelectionScreen(){
	
		setContentView(R.layout.lernen);
		isTrainer = false;
		
		TextView title = (TextView) findViewById(R.id.lblTopBar);
		title.setText(R.string.localContent);	
					
		// Each set becomes a string map. The click handler later reads its "id", "title" and
		// "accessStatus" entries.
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		
		dbA.open();
		ArrayList <Set> sets = dbA.getAllSets();
 
		for(int i=0; i<sets.size();i++){
			HashMap<String, String> item = sets.get(i).createHashmapForObject();
			menuItems.add(item);
		}
		dbA.close();
		
		SeparatedListAdapter adapter = new SeparatedListAdapter(this);
		// Because the result is a TreeMap, the letter sections are added in sorted order.
		Map<String,ArrayList<HashMap<String,String>>> data = getSortedData(menuItems);
		Iterator<Map.Entry<String, ArrayList<HashMap<String,String>>>> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ArrayList<HashMap<String,String>>> pairs = it.next();
			adapter.addSection(pairs.getKey(), new LokaleInhalteMenuArrayAdapter(this, pairs.getValue()));
			// The map is emptied as each section is handed to the adapter.
			it.remove();
		}
		
		setListAdapter(adapter);		
	}
	
	private void setTrainerStartScreen(){
		setContentView(R.layout.trainer_start_screen);
		isTrainer = true;

		mHandler = new Handler();
		TextView title = (TextView) findViewById(R.id.lblTopBar);
		title.setText(selectedSetTitle);
		
		// The order of the entries must match the case numbers in onListItemClick: for own sets,
		// position 4 is delete and 5 is edit; otherwise 4 is sync/refresh and 5 is delete.
		if(selectedSetAccessStatus == 0){
			String[] mainItems = {
					getResources().getString(R.string.startTrainer),
					getResources().getString(R.string.mixedLearning),					
					getResources().getString(R.string.newCard),
					getResources().getString(R.string.statistic),
					getResources().getString(R.string.delete),
					getResources().getString(R.string.editTrainer)};
			
			setListAdapter(new LernenMenuArrayAdapter(this, mainItems, selectedSetAccessStatus));
			registerForContextMenu(getListView());
		}
		else{
			String syncAction;
			if(selectedSetAccessStatus == 2)
				syncAction = getResources().getString(R.string.synchronise);
			else
				syncAction = getResources().getString(R.string.refresh);
			String[] mainItems = {
				getResources().getString(R.string.startTrainer),
				getResources().getString(R.string.mixedLearning),
				getResources().getString(R.string.newCard),
				getResources().getString(R.string.statistic),
				syncAction,				
				getResources().getString(R.string.delete)
				};
	
			setListAdapter(new LernenMenuArrayAdapter(this, mainItems, selectedSetAccessStatus));
			registerForContextMenu(getListView());
		}
	}
 
    
    @SuppressWarnings("unchecked")
	protected void onListItemClick(ListView l, View v, int position, long id) {     	
    	
    	if(!isTrainer){    		
    		// On the set list, each adapter item is the map built by createHashmapForObject.
    		// parseInt below throws if its values are not numeric.
    		HashMap<String, String> selectedItem = (HashMap<String, String>)getListAdapter().getItem(position);    
    		
    		selectedSetId = Integer.parseInt(selectedItem.get("id"));
    		selectedSetTitle = selectedItem.get("title");  
    		selectedSetAccessStatus = Integer.parseInt(selectedItem.get("accessStatus"));
    		setTrainerStartScreen();
    	}
    	
    	else{
    		Intent i = new Intent();
  		
    		// Positions 0–3 mean the same on both menus and are handled here. Positions 4 and 5
    		// depend on the access status and fall through to the switch below.
    		switch(position) {
 
    		case 0:  										// start trainer	
    			i = new Intent(this, Trainer.class); 				    			
				i.putExtra("setId", selectedSetId);
				i.putExtra("isReverse", false);				
				startActivity(i);    
				
    			break;  
    		case 1:											// start reverse trainer
    			i = new Intent(this, Trainer.class); 				    			
				i.putExtra("setId", selectedSetId);
				i.putExtra("isReverse", true);				
				startActivity(i);    
				
    			break;    			
    		case 2: 										// start card creation    			    		
    			i = new Intent(this, NeueKarte.class);
    			i.putExtra("edit", false);
    			i.putExtra("sId", selectedSetId);
				startActivity(i);    
				
    			break;
    		case 3:											// display progress diagram
    			i = new Intent(this, Statistic.class);
    			i.putExtra("setId", selectedSetId);
				startActivity(i);    
				
    			break;    		    			
    		}   	    	
	    	
	    	if(selectedSetAccessStatus == 0){					// for own sets: delete or edit set
		    	switch(position) {	    					
		    		
					case 4:     									// delete set
		    			deleteSet();				

		    			break;
		    		case 5: 										// edit set
		    			i = new Intent(this, NeuesSet.class);
		    			i.putExtra("edit", true);
		    			i.putExtra("id", selectedSetId);
		    			VokabelTrainerActivity.initializeLoadingDialog(this);
						startActivity(i);    					    			
		    			
		    			break;    	
		    				    			
		    		}
	    	}	    	
	    	else{												// for non-own sets: synchronize/refresh or delete set
	    		switch(position) {	  
	    		
	    			case 4:  
	    				boolean allowSync = true;
	    				// Synchronising a status-2 set needs a logged-in user (id above 0), so
	    				// without one the click does nothing. Refresh has no such check.
	    				if(selectedSetAccessStatus == 2 && VokabelTrainerActivity.getUserId() <= 0)
	    					allowSync  = false;
	    				if(allowSync){
	    					// This progress dialog stays up until the worker thread dismisses it
	    					// after the run.
	    					final ProgressDialog dialog = ProgressDialog.show(this, getResources().getString(R.string.synchronise), getResources().getString(R.string.pleaseWait), false);	    	
	    					
	    					// Both result dialogs are built here on the UI thread before the
	    					// worker starts, so the worker only has to pick one and post its
	    					// show() call.
	    					AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    			    	builder.setMessage(R.string.syncSuccessfull)
	    			    	       .setCancelable(true)	    			    	       
	    			    	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    			    	           public void onClick(DialogInterface dialog, int id) {
	    			    	        	   dialog.dismiss();
	    			    	           }
	    			    	       });
	    	    			successDialog = builder.create();
	    			    	
	    			    	AlertDialog.Builder builderError = new AlertDialog.Builder(this);
	    	    			builderError.setMessage(R.string.syncError)
	    	    			       .setCancelable(true)	    			    	       
	    	    			       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    	    			           public void onClick(DialogInterface dialog, int id) {
	    	    			        	   dialog.dismiss();
	    	    			           }
	    	    			       });
	    	    			errorDialog = builderError.create();
	    			    	
	    			    	// Network and database work runs off the UI thread; the result is
	    			    	// shown back on it through mHandler.
	    			    	new Thread() {
	    			            public void run() {		    	
	    			            	wsHandler = new WebServiceHandler();
	    			    			// When online without a session, the code logs in again with
	    			    			// the stored credentials. synchroniseLearningStatus only talks
	    			    			// to the server when a session is active afterwards.
	    			    			if (VokabelTrainerActivity.isOnline() && VokabelTrainerActivity.isSessionActive() == false)
	    			    			{ 			
	    			    				wsHandler.authenticateUser(getSharedPreferences("UserLogin", MODE_PRIVATE).getString("username", ""), 
	    			    	    										getSharedPreferences("UserLogin", MODE_PRIVATE).getString("password", ""),
	    			    	    										getSharedPreferences("UserLogin", MODE_PRIVATE).getString("screenDimension", ""));
	    			    			}
	    			    			if (selectedSetAccessStatus == 2) {
	    			    				syncSuccess = true;
	    			    				synchroniseCards();
	    			    			}else{
	    			    				syncSuccess = true;
	    			    				refresh();
	    			    			}
	    			        		       	   
	    			            	dialog.dismiss();	   
	    			            	wsHandler.close();
	    			            	
	    			            	// The dialog has to be shown on the UI thread, so it is posted
	    			            	// through the Handler created there.
	    			            	mHandler.post(new Runnable() {
	    			            		public void run() {
	    			            			if(syncSuccess){
	    			            				successDialog.show();
	    			            			}
	    			            			else{
	    			            				errorDialog.show();
	    			            			}
	    			            		}
	    			    			});
	    			            }
	    			            
	    			        }.start();
	    					
	    				}
	    				
		    			break;
		    		case 5: 										// delete set			    			
						deleteSet();				
		    			break;
	    				    			
		    	}	
	    	}					    	
	    }
    }
    
    
    /**
     * Asks for confirmation. On yes, it deletes the set and rebuilds the set list, which rereads
     * the database so the deleted set no longer appears.
     */
    private void deleteSet(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.deleteSet)
		       .setCancelable(true)	    			    	       
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dbA.open();
		        	   dbA.deleteSetById(selectedSetId);
		        	   dbA.close();
		        	   setSetSelectionScreen();	    			            			    			        	   
		           }
		       }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
		    	   public void onClick(DialogInterface dialog, int id){
		    		   dialog.cancel();
		    	   } 
		       });
		AlertDialog alert = builder.create();	
		alert.show();
    }
    
    /**
     * Uploads local changes for a status-2 set. If the set has never been synced, its creation
     * date serves as the baseline. Cards created after the baseline are added on the server and
     * re-keyed locally to the returned id. Older cards changed since then are edited on the
     * server. Pending deletions are sent and cleared, and synchroniseLearningStatus then merges
     * the server state.
     */
    private void synchroniseCards(){
    		
    	dbA.open();
    	Set s = dbA.getSetById(selectedSetId);
    	
    	// For example, with lastSyncDate 0 and cDate 1000, the query below fetches cards changed
    	// after 1000, and those created after 1000 are treated as new.
    	if (s.getLastSyncDate() == 0)
			s.setLastSyncDate(s.getcDate());
    	
    	ArrayList <Card> cardsNew = dbA.getAllCardsForSetPastSyncDate(selectedSetId, s.getLastSyncDate());
    	ArrayList <SyncDelete> syncdelete = dbA.getAllDeletedCardsForSet(selectedSetId);
    	
    	dbA.close();
    	    	
    	for (int i = 0; i < cardsNew.size(); i++) {
    		dbA.open();
    		Card c = cardsNew.get(i);
    		// Media file prefix, for example "card3_17." for card 17 of set 3; the image or audio
    		// extension is appended.
    		String fileName = "card" + c.getSetId() + "_" + c.get_id()+ ".";
    		
    		if(c.getcDate() > s.getLastSyncDate()){    				
    			int tempId = wsHandler.addCard(c);
    			    			
    			// Only a positive returned id counts as accepted; otherwise nothing is renamed or
    			// uploaded for this card.
    			if (tempId > 0){
    				
    				// Renames the image to the server id, for example card3_17.jpg to card3_42.jpg
    				// for server id 42. It is skipped when the ids already match.
    				if(dbA.checkIfFileExists(fileName + c.getImgExt()) && c.get_id() != tempId){
						
						File oldImage = new File(DatabaseAdapter.getExternalFolder(), fileName + c.getImgExt());
						File newImage = new File(DatabaseAdapter.getExternalFolder(), "card" + c.getSetId() + "_" + tempId + "." + c.getImgExt());
					 
						oldImage.renameTo(newImage);				
					}
    				
    				if(dbA.checkIfFileExists(fileName + c.getAudioExt()) && c.get_id() != tempId){						
						File oldAudio = new File(DatabaseAdapter.getExternalFolder(), fileName + c.getAudioExt());
						File newAudio = new File(DatabaseAdapter.getExternalFolder(), "card" + c.getSetId() + "_" + tempId + "." + c.getAudioExt());
					 
						oldAudio.renameTo(newAudio);				
					}    								
						
					
					// The card is re-keyed by deleting the old row and adding it again under the
					// server id, with the current user as author.
					if(c.get_id() != tempId){
						dbA.deleteCardByIdFromSet(c.get_id(), c.getSetId(), false);
						c.set_id(tempId);
						c.setAuthorId(VokabelTrainerActivity.getUserId());
						dbA.addCardToSet(c);
					}
					
					// Binaries are uploaded under the server id, once for each flag value.
					wsHandler.addBinariesForCard(c, tempId, false);
					wsHandler.addBinariesForCard(c, tempId, true);
    				
    			}
    		}
    		else{
    			// A card created on or before the baseline but modified since already exists on
    			// the server, so it is edited under its own id.
    			wsHandler.editCard(c);
    			wsHandler.addBinariesForCard(c, c.get_id(), true);
    			wsHandler.addBinariesForCard(c, c.get_id(), false);
    		}    
    		
    		dbA.close();
    	}
    	
    	for (int i = 0; i < syncdelete.size(); i++){
    		dbA.open();
    		SyncDelete sd = syncdelete.get(i);
    		
    		// The delete request only needs the card id, the set id and the deletion time.
    		Card c = new Card(sd.get_id(), sd.getsetId());
    		c.setmDate(sd.getmDate());    		
    		wsHandler.deleteCard(c);
    		
    		// Removing the entry from the pending-deletion table after sending keeps it from being
    		// sent again on the next sync.
    		dbA.deleteCardByIdFromSyncDelete(sd.get_id());
    		
    		dbA.close();
    	}
    	
    	synchroniseLearningStatus(); 
    	
    	
	}
    
	/**
	 * Merges server state into the local set, but only while a session is active. Server cards
	 * replace local cards with the same id, and unknown ones are appended with their image
	 * downloaded. Progress entries overwrite box number, learning status, update time and the
	 * not-sure flag. Server deletions are removed from the database and the list. Finally every
	 * card and the set are written back.
	 */
	private void synchroniseLearningStatus() {
    	
    	dbA.open();
    	
    	Set s = dbA.getSetById(selectedSetId);
		s.setCards(dbA.getAllCardsForSet(s.get_id()));
		
		dbA.close();
		
		// Uses the same creation-date baseline as synchroniseCards when the set has never been
		// synced.
		if (s.getLastSyncDate() == 0)
			s.setLastSyncDate(s.getcDate());
    		
	   	if(VokabelTrainerActivity.isSessionActive()){					
			
	   		Sync sync = wsHandler.synchronise(s);
	   		// The new server sync time is kept on the set and persisted by addSet at the end, so
	   		// the next run only looks at later changes.
	   		s.setLastSyncDate(sync.getSyncTime());
	   		
			ArrayList <Card> cards = (ArrayList<Card>)s.getCards();
									
			dbA.open();
			
			for(int i=0; i<sync.getCards().size();i++){
				
				boolean exists = false;
				
				for(int j=0;j<cards.size();j++){	
					
					if(cards.get(j).get_id() == sync.getCards().get(i).get_id()){						
					
						cards.set(j, sync.getCards().get(i));							
										
						exists = true;
					}
				}
				if(!exists){					
					cards.add(sync.getCards().get(i));		
					
					Card c = sync.getCards().get(i);
					
					// An empty extension means the card has no image, so nothing is downloaded.
					if(!"".equals(c.getImgExt())){							
						Bitmap img = wsHandler.getImageForCardById(c.get_id());
						
						// Uses the same "card<setId>_<cardId>.<ext>" naming as the upload side.
						String imageName = "card" + c.getSetId() + "_" + c.get_id() + "." + c.getImgExt();
						
						if (img != null)
							dbA.saveBitmapToSD(img, imageName);	
					}
				}
			}
			
			for(int i=0;i<sync.getProgress().size();i++){				
				for(int j=0;j<cards.size();j++){
				
					if(cards.get(j).get_id() == sync.getProgress().get(i).get_id()){											
							
						cards.get(j).setBoxNum(sync.getProgress().get(i).getBoxNum());
						cards.get(j).setLearningStatus(sync.getProgress().get(i).getLearningStatus());
						cards.get(j).setLearningUpdate(sync.getProgress().get(i).getLearningUpdate());
						cards.get(j).setNotSure(sync.getProgress().get(i).getNotSure());
												
					}
				}
			}
			
			for(int i=0;i<sync.getDelete().size();i++){
				for(int j=0;j<cards.size();j++){	
					if(cards.get(j).get_id() == sync.getDelete().get(i).get_id()){
						dbA.deleteCardByIdFromSet(cards.get(j).get_id(), selectedSetId, false);
						cards.remove(j);
					}
				}
			}
			
			// Every card in the merged list is written back with addCardToSet, not only the
			// changed ones.
			for(int i=0; i<cards.size(); i++){
				dbA.addCardToSet(cards.get(i));
			}
			
			dbA.addSet(s);			
			
			dbA.close();
		}	
	}
	
	/**
	 * Replaces the local copy of a set with the server copy. If the server returns no set, only
	 * the failure flag is set. Local cards still on the server are saved in their server form,
	 * keeping the local box number and not-sure flag, and their images are downloaded again. Local
	 * cards missing on the server are deleted. Server cards not yet stored locally are added with
	 * their images.
	 */
	private void refresh(){		
		Set newSet = wsHandler.getSetById(selectedSetId);
		
		dbA.open();
		Set oldSet = dbA.getSetById(selectedSetId);
		oldSet.setCards(dbA.getAllCardsForSet(oldSet.get_id()));
		if (newSet != null){
			dbA.addSet(newSet);
											
			for(int i=0; i<oldSet.getCards().size();i++){			
				Card co = oldSet.getCards().get(i);
				boolean deleteCard = true;
				for(int j=0; j<newSet.getCards().size(); j++){
					Card cn = newSet.getCards().get(j);
					if(co.get_id() == cn.get_id()){
						cn.setBoxNum(co.getBoxNum());
						cn.setNotSure(co.getNotSure());
						deleteCard = false;
						dbA.addCardToSet(cn);
						if(!"".equals(cn.getImgExt())){	
				        	Bitmap img = wsHandler.getImageForCardById(cn.get_id());
				        	String imageName = "card" + cn.getSetId() + "_" + cn.get_id() + "." + cn.getImgExt();
				        	if (img != null)
				        		dbA.saveBitmapToSD(img, imageName);	
				        }
					}					
				}
				if(deleteCard){
					dbA.deleteCardByIdFromSet(co.get_id(), co.getSetId(), false);
				}
			}
	
			for(int i=0; i<newSet.getCards().size(); i++){			
				Card cn = newSet.getCards().get(i);
				boolean addCard = true;
				for(int j=0; j<oldSet.getCards().size(); j++){
					Card co = oldSet.getCards().get(j);
					if(co.get_id() == cn.get_id()){
						
						addCard = false;
					}					
				}
				if (addCard){
					dbA.addCardToSet(cn); 
					if(!"".equals(cn.getImgExt())){	
			        	Bitmap img = wsHandler.getImageForCardById(cn.get_id());
			        	String imageName = "card" + cn.getSetId() + "_" + cn.get_id() + "." + cn.getImgExt();
			        	if (img != null)
			        		dbA.saveBitmapToSD(img, imageName);	
			        }
				}
			}
		}
		else{
			Lernen.syncSuccess = false;
		}
		dbA.close();
	}
	
	/**
	 * Groups the set maps by the upper-cased first character of "title". For example, "apple",
	 * "Banana", "avocado" give A=[apple, avocado] and B=[Banana]. When "avocado" arrives, the
	 * current letter is B, so a new list is made but is replaced by the existing A group.
	 */
	public Map<String,ArrayList<HashMap<String,String>>> getSortedData(ArrayList<HashMap<String,String>> objects)
	{
		Map<String,ArrayList<HashMap<String,String>>> results = new TreeMap<String,ArrayList<HashMap<String,String>>>();
		ArrayList<HashMap<String,String>> letterGroup = null;
		String currletter = null;
		for(HashMap<String,String> c: objects){

			if(!Character.toString( c.get("title").toUpperCase().charAt(0)).equals(currletter)){
				letterGroup = new ArrayList<HashMap<String,String>>();
				currletter = Character.toString( c.get("title").toUpperCase().charAt(0));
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
     * On the action menu, Back returns to the set list instead of closing the activity.
     */
    public void onBackPressed() {
    	if(isTrainer)
    		setSetSelectionScreen();
    	else
    		finish();
    }
}
