package de.miletor.vokabelTrainer.rest;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import de.miletor.vokabelTrainer.Lernen;
import de.miletor.vokabelTrainer.VokabelTrainerActivity;
import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.objects.Card;
import de.miletor.vokabelTrainer.objects.Comment;
import de.miletor.vokabelTrainer.objects.Example;
import de.miletor.vokabelTrainer.objects.Language;
import de.miletor.vokabelTrainer.objects.Rating;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.objects.Sync;
import de.miletor.vokabelTrainer.objects.Tag;
import de.miletor.vokabelTrainer.xml.XMLAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 *  Service class that handles server communication over HTTP requests and 
 *  the received XML data via XMLAdapter.
 * 
 *  Contains methods that provide functionality for all features of the app
 *     
 */
public class WebServiceHandler {
	
	HttpClient httpClient;
	ResponseHandler<String> handlerString;
	XMLAdapter xmlAdapter;
	/**
	 * This field holds the last response from executeHttpRequest or the last login.
	 */
	String result;
	long key;
	public final static String AP = "YOUR_APP_SECRET";
	public final static int APP_VERSION = 1;
	public static final String OS = ""+android.os.Build.VERSION.RELEASE;  // OS version
	
	/**
	 * Values are in milliseconds: 10 s to connect and 20 s of waiting for data.
	 */
	public final static int timeoutConnection = 10000;  //10 sec
	public final static int timeoutSocket = 20000;      //20 sec
	/**
	 * The system property "vocab.url" overrides the default base address. Every request appends
	 * its query to this value.
	 */
	private static final String URL = System.getProperty("vocab.url", "http://vocab-server.example/lernkarten/proxy/");
	
	/**
	 * constructor that sets up a connection with a timeout for connection and socket
	 * instantiates the XMLAdapter
	 */
	public WebServiceHandler(){
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		httpClient = new DefaultHttpClient(httpParameters);
		CookieStore cookies = VokabelTrainerActivity.getSession(); 
		// Giving this client the activity's cookie store means every handler sends the same
		// session cookie. When there is no session yet, the client keeps its own new store, and
		// authenticateUser publishes that store.
		if(cookies != null){   //if our session has a Cookie
			((AbstractHttpClient) httpClient).setCookieStore(cookies);  
		}
		
		handlerString = new BasicResponseHandler();
		xmlAdapter = new XMLAdapter();
	}
	
	/**
	 * authentication must be executed with the REST API before any other will work
	 * generates the MD5 hash of the current key and the application password
	 * executes the authentication POST for a given username and password and screen dimensions
	 * saves the returned Cookie
	 * @param username
	 * @param password
	 * @param screenDimension
	 * @return
	 */
	public String authenticateUser(String username, String password, String screenDimension){
		
		key = System.currentTimeMillis();
		
		try{
			// The leading "" makes key and AP join as text, not add. For key 1700000000000 the
			// hashed input is "1700000000000" followed by AP. A new key is taken on every login,
			// so the hash changes each time.
			HttpPost httpPost = new HttpPost(URL+"?i=auth&k="+key+"&ap="+md5(""+key+AP)+"&os=android:"+OS+"&ver="+APP_VERSION+"&s="+screenDimension);
			// username and password go in the form body, not in the address
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("u", username));
			nameValuePairs.add(new BasicNameValuePair("p", password));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			result = executeHttpRequest(httpPost);
		}catch (IllegalArgumentException e){
			result = "";
		}catch (UnsupportedEncodingException e){
			result = "";
		}
		
		Log.i("Authentication by "+username, result);
	
		//----------------------------------------------------------------------------------------
		/*
		 * get the Cookies of the current session over this httpClient
		 * The cookies must be saved in the VokabelTrainerActivity, because other Activities 
		 * have to use the same Cookies
		 */
		VokabelTrainerActivity.setSession(((AbstractHttpClient) httpClient).getCookieStore());
		
		if(result.contains("ok:")){
			VokabelTrainerActivity.setSessionActive(true);
			VokabelTrainerActivity.setTimeout(false);
			VokabelTrainerActivity.setUpdate(false);
			// The reply must be exactly "ok:" followed by the decimal user id, as in "ok:42",
			// which gives 42. Anything else around it makes parseInt throw.
			VokabelTrainerActivity.setUserId(Integer.parseInt(result.replace("ok:", "")));
		}else if(result.contains("xstatus code=\"update\"")){
			VokabelTrainerActivity.setSessionActive(false);
			VokabelTrainerActivity.setUpdate(true);
			// -2 is the user id set in every case without a valid session, both here and in
			// isSessionActive.
			VokabelTrainerActivity.setUserId(-2);
		}else if(result.equals("")){
			VokabelTrainerActivity.setTimeout(true);
			VokabelTrainerActivity.setSessionActive(false);
			VokabelTrainerActivity.setUserId(-2);
		}else{
			VokabelTrainerActivity.setSessionActive(false);
			VokabelTrainerActivity.setTimeout(false);
			VokabelTrainerActivity.setUserId(-2);
		}
		
		return result;
	}
	
	/********************************************SEARCH for SETS************************************************/
	/**
	 * Retrieve the list of all sets as an ArrayList<Set>
	 * @return
	 */
	public ArrayList<Set> getListOfAllSets(){
		HttpGet httpGetAll = new HttpGet(URL+"?i=suche");
		String result = executeHttpRequest(httpGetAll);
		// isSessionActive also updates the global session flags. An empty list can mean no
		// matches, no session, or no connection.
		if(isSessionActive(result))
			return xmlAdapter.getListofSets(result);
		else
			return new ArrayList<Set>();
	}
	
	/**
	 * Retrieve the list of all sets from the moodle as an ArrayList<Set>
	 * @return
	 */
	public ArrayList<Set> getListOfAllMoodleSets(){
		HttpGet httpGetAll = new HttpGet(URL+"?i=suche&ds=2");
		String result = executeHttpRequest(httpGetAll);
		if(isSessionActive(result))
			return xmlAdapter.getListofSets(result);
		else
			return new ArrayList<Set>();
	}
	
	/**
	 * Retrieve the list of all sets for a given level and language as an ArrayList<Set>
	 * @param lvl
	 * @param lang
	 * @return
	 */
	public ArrayList<Set> getListOfSets(String lvl, String lang){
		HttpGet httpGetSets = new HttpGet(URL+"?i=suche&lvl="+lvl+"&lang="+lang);
		String result = executeHttpRequest(httpGetSets);
		if(isSessionActive(result))
			return xmlAdapter.getListofSets(result);
		else
			return new ArrayList<Set>();
	}
	
	/*
	 * Retrieve the list of all languages as an ArrayList<Language>
	 */
	public ArrayList<Language> getListOfAllLanguages(){
		HttpGet httpGetAll = new HttpGet(URL+"?i=lang");
		String result = executeHttpRequest(httpGetAll);
		if(isSessionActive(result))
			return xmlAdapter.getLanguageList(result);
		else
			return new ArrayList<Language>();
	}
	
	/**
	 * Retrieve the list of all tags for a given level and language as an ArrayList<Tag>
	 * @param lvl
	 * @param lang
	 * @return
	 */
	public ArrayList<Tag> getListOfTags(String lvl, String lang){
		HttpGet httpGetTags = new HttpGet(URL+"?i=tags&lvl="+lvl+"&lang="+lang);
		String result = executeHttpRequest(httpGetTags);
		if(isSessionActive(result))
			return xmlAdapter.getListOfTags(result);
		else
			return new ArrayList<Tag>();
	}
	
	/**
	 * fetch the list of tags for a given level and language as an indexed page
	 * @param level
	 * @param language
	 * @param page
	 * @param maxpage
	 * @return
	 */
	public ArrayList<Tag> getListOfTagsForPage(String level, String language, int page, int maxpage){
		HttpGet httpGetSetsByTag = new HttpGet(URL+"?i=tags&lvl="+level+"&lang="+language+"&page="+page+"&maxpage="+maxpage);
		String result = executeHttpRequest(httpGetSetsByTag);
		if(isSessionActive(result))
			return xmlAdapter.getListOfTags(result);
		else
			return new ArrayList<Tag>();
	}
	
	/**
	 * Retrieve the list of all sets for a given tag id and level and language  as an ArrayList<Set>
	 * @param tag
	 * @param lvl
	 * @param lang
	 * @return
	 */
	public ArrayList<Set> getListOfSetsByTag(int tag, String lvl, String lang){
		HttpGet httpGetSetsByTag = new HttpGet(URL+"?i=suche&tag="+tag+"&lvl="+lvl+"&lang="+lang);
		String result = executeHttpRequest(httpGetSetsByTag);
		if(isSessionActive(result))
			return xmlAdapter.getListofSets(result);
		else
			return new ArrayList<Set>();
	}
	
	/**
	 * Retrieve the list of all sets for a given tag id as an ArrayList<Set>
	 * as an indexed page (result)
	 * @param tag
	 * @param page
	 * @param maxpage
	 * @return
	 */
	public ArrayList<Set> getListOfSetsByTagForPage(int tag, int page, int maxpage){
		HttpGet httpGetSetsByTag = new HttpGet(URL+"?i=suche&tag="+tag+"&page="+page+"&maxpage="+maxpage);
		String result = executeHttpRequest(httpGetSetsByTag);
		if(isSessionActive(result))
			return xmlAdapter.getListofSets(result);
		else
			return new ArrayList<Set>();
	}
	
	/**
	 * Retrieve the list of all sets matching a given String as an ArrayList<Set>
	 * @param searchText
	 * @param order
	 * @param lvl
	 * @param lang
	 * @return
	 */
	public ArrayList<Set> getListOfSetsByTextSearch(String searchText, String order, String lvl, String lang){
		// Only searchText is encoded. The other values go into the query unchanged and must
		// already be valid there.
		HttpGet httpGetSetsByTextSearch = new HttpGet(URL+"?i=suche&txt="+Uri.encode(searchText)+"&order="+order+"&lvl="+lvl+"&lang="+lang);
		String result = executeHttpRequest(httpGetSetsByTextSearch);
		if(isSessionActive(result))
			return xmlAdapter.getListofSets(result);
		else
			return new ArrayList<Set>();
		
	}
	
	/**
	 * retrieve the list of sets that match a given text for a page of a result list with given size
	 * @param searchText
	 * @param order
	 * @param lvl
	 * @param lang
	 * @param page
	 * @param maxpage
	 * @return
	 */
	public ArrayList<Set> getListOfSetsByTextSearchForPage(String searchText, String order, String lvl, String lang, int page, int maxpage){
		HttpGet httpGetSetsByTextSearch = new HttpGet(URL+"?i=suche&txt="+Uri.encode(searchText)+"&order="+order+"&lvl="+lvl+"&lang="+lang+"&page="+page+"&maxpage="+maxpage);
		String result = executeHttpRequest(httpGetSetsByTextSearch);
		if(isSessionActive(result))
			return xmlAdapter.getListofSets(result);
		else
			return new ArrayList<Set>();
		
	}
	
	/*
	 * Get the info of a given set
	 */
	public Set getSetInfoById(int setId){
		HttpGet httpGetInfo= new HttpGet(URL+"?i=info&id="+setId);
		String result = executeHttpRequest(httpGetInfo);
		if(isSessionActive(result))
			return xmlAdapter.getSetInfoById(result);
		else
			return new Set(0,"");
	}
	
	/*
	 * Get the whole set of a given setId
	 */
	public Set getSetById(int setId){
		HttpGet httpGetSet = new HttpGet(URL+"?i=dwn&id="+setId);
		String result = executeHttpRequest(httpGetSet);
		if(isSessionActive(result))
			return xmlAdapter.getSetById(result, setId);
		else
			return null;
	}
	
	/*
	 * Retrieve a list examples of a given Card as an ArrayList<Example>
	 */
	public ArrayList<Example> getListOfExamplesForCard(int cardId){
		HttpGet httpGetExamples = new HttpGet(URL+"?i=bsp&id="+cardId);
		String result = executeHttpRequest(httpGetExamples);
		if(isSessionActive(result))
			return xmlAdapter.getListofExamples(result, cardId);
		else
			return new ArrayList<Example>();
	}
	
	/*
	 * Add an example to the Webserver for a given Card
	 */
	public void addExampleForCard(int cardId, String txt){
		
		try{
			HttpPost httpPostAddBsp = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        nameValuePairs.add(new BasicNameValuePair("i", "addbsp"));
	        nameValuePairs.add(new BasicNameValuePair("id", ""+cardId));
	        nameValuePairs.add(new BasicNameValuePair("txt", txt));
			// Without a charset argument, the library encodes the form as ISO-8859-1.
			// authenticateUser passes UTF-8 instead.
			httpPostAddBsp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse responseAddBsp = httpClient.execute(httpPostAddBsp);
			
			// EntityUtils.toString reads the whole body, which also releases the connection. The
			// reply is only logged, and the session state is not checked.
			Log.i("addBsp",EntityUtils.toString(responseAddBsp.getEntity()));
				
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
	}
	
	/*
	 * Edit an example for the Webserver for a given Card
	 */
	public void editExampleForCard(int exId, String txt){
		
		try{
			HttpPost httpPostEdBsp = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        nameValuePairs.add(new BasicNameValuePair("i", "edbsp"));
	        nameValuePairs.add(new BasicNameValuePair("id", ""+exId));
	        nameValuePairs.add(new BasicNameValuePair("txt", txt));
			httpPostEdBsp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Consuming the entity releases the connection, so this client can send its next
			// request.
			httpClient.execute(httpPostEdBsp).getEntity().consumeContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/*
	 * Delete an example of a given Card on the server
	 */
	public String deleteExampleForCard(int exId){
		HttpGet httpGetSet = new HttpGet(URL+"?i=delbsp&id="+exId);
		return executeHttpRequest(httpGetSet);
	}
	
	/*
	 * Retrieve a list comments of a given Card as an ArrayList<Comment>
	 */
	public ArrayList<Comment> getListOfCommentsForCard(int cardId){
		HttpGet httpGetComments = new HttpGet(URL+"?i=com&id="+cardId);
		String result = executeHttpRequest(httpGetComments);
		if(isSessionActive(result))
			return xmlAdapter.getListofComments(result, cardId);
		else
			return new ArrayList<Comment>();
	}
	
	/*
	 * Add a comment to the server for a given Card
	 */
	public void addCommentForCard(int cardId, String txt){
		
		try{
			HttpPost httpPostAddCom = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        nameValuePairs.add(new BasicNameValuePair("i", "addcom"));
	        nameValuePairs.add(new BasicNameValuePair("id", ""+cardId));
	        nameValuePairs.add(new BasicNameValuePair("txt", txt));
			httpPostAddCom.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpClient.execute(httpPostAddCom).getEntity().consumeContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Edit a comment for a given Card on the server
	 */
	public void editCommentForCard(int comId, String txt){
		
		try{
			HttpPost httpPostEdCom = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        nameValuePairs.add(new BasicNameValuePair("i", "edcom"));
	        nameValuePairs.add(new BasicNameValuePair("id", ""+comId));
	        nameValuePairs.add(new BasicNameValuePair("txt", txt));
			httpPostEdCom.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpClient.execute(httpPostEdCom).getEntity().consumeContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Delete a comment of a given Card on the server
	 */
	public String deleteCommentForCard(int comId){
		HttpGet httpGetDelCom = new HttpGet(URL+"?i=delcom&id="+comId);
		return executeHttpRequest(httpGetDelCom);
	}
	
	/*
	 *  get the rating for a given card from the webserver
	 */
	public Rating getRatingForCard(int cardId){
		HttpGet httpRating = new HttpGet(URL+"?i=rating&id="+cardId);
		String result = executeHttpRequest(httpRating);
		if(isSessionActive(result))
			return xmlAdapter.getRating(result, cardId);
		else
			return new Rating(0, -1.0F, -1.0F);
	}
	
	/*
	 * Add a rating for a given card on the web service
	 */
	public String addRatingForCard(int cardId, int rating){
		HttpGet httpSetRating = new HttpGet(URL+"?i=setrating&id="+cardId+"&rating="+rating);
		return executeHttpRequest(httpSetRating);
	}
	
	/*
	 * Add a new Card to a given set on the webserver and retrieve the new Card Id on the webservice
	 */
	public int addCard( Card c ){
		try{
			HttpPost httpAddCard = new HttpPost(URL);
			// The capacity 3 is only a starting size, and the list grows to hold all six fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        nameValuePairs.add(new BasicNameValuePair("i", "addcard"));
	        nameValuePairs.add(new BasicNameValuePair("id", ""+c.getSetId()));
	        nameValuePairs.add(new BasicNameValuePair("exp", c.getcExpression()));
	        nameValuePairs.add(new BasicNameValuePair("inf", c.getcInflection()));
	        nameValuePairs.add(new BasicNameValuePair("def", c.getcDefinition()));
	        nameValuePairs.add(new BasicNameValuePair("word", ""+c.getWordType()));
	        
	        httpAddCard.setEntity(new UrlEncodedFormEntity(nameValuePairs));        
	        HttpResponse responseAddCard = httpClient.execute(httpAddCard);
	        BufferedReader rd = new BufferedReader(new InputStreamReader(responseAddCard.getEntity().getContent()));
			String xmlData ="";
			String line = rd.readLine();
			while (line != null)
			{
				xmlData = xmlData + line;
				line = rd.readLine();
			}
			rd.close();
			if(isSessionActive(xmlData)){
				// Within this class, only addCard sets syncSuccess to true; every other path here
				// only sets it to false.
				Lernen.syncSuccess = true;
				return xmlAdapter.addCard(xmlData); // the webserver's new card Id
			}
			
	        
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Lernen.syncSuccess = false;
		} catch (IOException e) {
			e.printStackTrace();
			Lernen.syncSuccess = false;
		}
		
		// -1 means no server id was returned: the request failed or the session was not active.
		return -1;
	}
	
	/*
	 * Add a binary (image or audio) of a Card to the web service
	 */
	public void addBinariesForCard(Card c, int newId, boolean isImage){
	
		try{
			HttpPost httpAddBinary = new HttpPost(URL);
			HttpResponse response;
			File exFolder = DatabaseAdapter.getExternalFolder();
			
			// The local file must already be stored under the server id, as in setId 5, newId 12
			// and ext "jpg", which gives "card5_12.jpg". If there is no such file, nothing is sent
			// and syncSuccess is left unchanged.
			String bin = "card"+c.getSetId()+"_"+newId+".";
			String ext;
			if(isImage){
				ext = c.getImgExt();
			}else{
				ext = c.getAudioExt();
			}
			File file = new File(exFolder,bin+ext);
			
			if(file.exists()){
				MultipartEntity multipartEntity = new MultipartEntity(); 
				multipartEntity.addPart("i",new StringBody("addbin"));
				multipartEntity.addPart("id",new StringBody(""+newId));
				// Two parts share the name "bin": this text part holds the file name, and the part
				// added below holds the file. The MIME type is built from the extension, as in
				// "image/jpg".
				multipartEntity.addPart("bin",new StringBody(bin+ext));
				multipartEntity.addPart("force",new StringBody("1"));
				multipartEntity.addPart("mdate", new StringBody(""+c.getmDate()));
				if(isImage){
					multipartEntity.addPart("bin", new FileBody(file, "image/"+ext));
				}else{
					multipartEntity.addPart("bin", new FileBody(file, "audio/"+ext));
				}
				
				httpAddBinary.setEntity(multipartEntity);        
				response = httpClient.execute(httpAddBinary);
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				
		        String xmlData ="";
				String line = rd.readLine();
				while (line != null)
				{
					xmlData = xmlData + line;
					line = rd.readLine();
				}
				rd.close();
				if(isSessionActive(xmlData))
					Log.i("add binary", xmlData);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Lernen.syncSuccess = false;
		} catch (IOException e) {
			e.printStackTrace();
			Lernen.syncSuccess = false;
		}
	}
	
	/*
	 * Update a Card to a given set on the webserver and retrieve the new Card Id on the webservice
	 */
	public int editCard(Card c){
		try{
			HttpPost httpPostEditCard = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        nameValuePairs.add(new BasicNameValuePair("i", "editcard"));
	        nameValuePairs.add(new BasicNameValuePair("id", ""+c.get_id()));
	        nameValuePairs.add(new BasicNameValuePair("exp", c.getcExpression()));
	        nameValuePairs.add(new BasicNameValuePair("inf", c.getcInflection()));
	        nameValuePairs.add(new BasicNameValuePair("def", c.getcDefinition()));
	        nameValuePairs.add(new BasicNameValuePair("word", ""+c.getWordType()));
	        nameValuePairs.add(new BasicNameValuePair("mdate", ""+c.getmDate()));
	        nameValuePairs.add(new BasicNameValuePair("force",  "0"));
	        
	        httpPostEditCard.setEntity(new UrlEncodedFormEntity(nameValuePairs));        
	        HttpResponse responseEditCard = httpClient.execute(httpPostEditCard);
	        BufferedReader rd = new BufferedReader(new InputStreamReader(responseEditCard.getEntity().getContent()));
	        String xmlData ="";
			String line = rd.readLine();
			while (line != null)
			{
				xmlData = xmlData + line;
				line = rd.readLine();
			}
			rd.close();
			if(isSessionActive(xmlData)){
				// The edit reply has the same form as the add reply, so the addCard parser reads
				// the id from it.
				return xmlAdapter.addCard(xmlData); // the newly created server Card Id
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Lernen.syncSuccess = false;
		} catch (IOException e) {
			e.printStackTrace();
			Lernen.syncSuccess = false;
		}
		
		return -1;
	}
	
	/*
	 * delete a given Card to a given set on the webserver
	 */
	public int deleteCard(Card c){
		try{
			HttpPost httpPostDeleteCard = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        nameValuePairs.add(new BasicNameValuePair("i", "delcard"));
	        nameValuePairs.add(new BasicNameValuePair("id", ""+c.get_id()));
	        nameValuePairs.add(new BasicNameValuePair("mdate", ""+c.getmDate()));
	        
			httpPostDeleteCard.setEntity(new UrlEncodedFormEntity(nameValuePairs));        
	        HttpResponse responseDeleteCard = httpClient.execute(httpPostDeleteCard);
	        String xmlData = EntityUtils.toString(responseDeleteCard.getEntity());
	        // The reply must end with the id between the tags, as in "<r><success>17</success>",
	        // which yields 17. Any text after the closing tag makes parseInt throw a
	        // NumberFormatException, which is not caught here. No session check is made, so the
	        // global session state is never updated.
	        if(xmlData.contains("<success>")){
	        	String serverDeleteId = xmlData.substring(xmlData.indexOf("<success>"));
	        	serverDeleteId = serverDeleteId.replace("<success>", "");
	        	serverDeleteId = serverDeleteId.replace("</success>", "");
	        	return Integer.parseInt(serverDeleteId); // the deleted server Card Id
	        }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Lernen.syncSuccess = false;
		} catch (IOException e) {
			e.printStackTrace();
			Lernen.syncSuccess = false;
		}
		
		return -1;
	}
	
	/*
	 * Retrieve an image for a given Card from the webserver as a Bitmap
	 */
	public Bitmap getImageForCardById(int cardId){
		
		HttpGet request = new HttpGet(URL+"?i=bin&id="+cardId+"&t=i&s="+VokabelTrainerActivity.getImageSize());  
		 
        try{
        	HttpResponse response = httpClient.execute( request );
            int status = response.getStatusLine().getStatusCode();
            // This request bypasses the response handler, so the status is checked by hand.
            if ( status != HttpStatus.SC_OK ){
                Log.w("ImageDownloader", "Error " + status + " while retrieving bitmap fro Card " + cardId);
                return null;
            }
            HttpEntity entity = response.getEntity();
            if(entity != null){
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    // BitmapFactory returns null when the bytes cannot be decoded. The finally
                    // block still closes the stream before the value is returned.
                    return BitmapFactory.decodeStream(inputStream);
                } catch ( Exception e ){
                	Log.e("BitmapFactory", "Convert downloaded bitmap, msg: "+e);
                } finally{
                    if ( inputStream != null )
                        inputStream.close();
                    entity.consumeContent();
                }
            }
        } catch (Exception e){
            // Aborting releases the connection after any failure, so the client stays usable.
            request.abort();
            Log.w("ImageDownloader", "Error while retrieving bitmap from Card  " + cardId + "ErrorMsg: " + e.toString());
        }
        return null;
	}
	
	/*
	 * Retrieve the audio for a given Card from the Internet and store it on the disk,
	 * returns whether the audio file was stored
	 */
	public boolean getAudioForCardById(Card c, Context context, boolean stream){


		HttpGet request = new HttpGet(URL+"?i=bin&id="+c.get_id()+"&t=a");  
		String mediaName;
		boolean complete = false;
        try{
        	HttpResponse response = httpClient.execute( request );
        	HttpEntity entity = response.getEntity();
            if(entity != null){
                InputStream inputStream = entity.getContent();
		        // Streamed playback always writes to the one file "card_tmp.<ext>", overwriting
		        // the card played before. Kept audio uses the same "card<setId>_<cardId>" name
		        // that addBinariesForCard reads.
		        if(!stream)
		        	mediaName = "card"+c.getSetId()+"_"+c.get_id()+"."+c.getAudioExt();
		        else
		        	mediaName = "card_tmp."+c.getAudioExt();
		        File file = new File(DatabaseAdapter.getExternalFolder(),mediaName);
		        FileOutputStream fileOutput = new FileOutputStream(file);
		        try{
		        	byte[] buffer = new byte[1024];
		        	int bufferLength = 0; //used to store a temporary size of the buffer
		        	while ( (bufferLength = inputStream.read(buffer)) > 0 ){  
		        		fileOutput.write(buffer, 0, bufferLength);
		        	}
		        	fileOutput.flush();
		        	complete = true;
		        }finally{
		        	// close the streams also when the download fails, and delete a part of the audio
		        	fileOutput.close();
		        	inputStream.close();
		        	// This runs inside finally, so a failed download deletes the partial file and
		        	// the exception still goes on to the outer catch. The media scan and
		        	// MediaStore insert below then never run.
		        	if(!complete)
		        		file.delete();
		        }
		        //notify the media library of the new file
		        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
		        // These lines are reached only after a complete download. If the insert throws,
		        // complete is already true, so the method still reports the file as stored.
		        ContentValues values = new ContentValues();
		        values.put(MediaStore.Audio.AudioColumns.DATA, file.getAbsolutePath());
		        values.put(MediaStore.Audio.AudioColumns.TITLE,mediaName);
		        values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/"+c.getAudioExt());
		        values.put(MediaStore.Audio.AudioColumns.ARTIST, ""+c.getAuthorId());
		        context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
		        entity.consumeContent();
            }

        } catch (Exception e){
            Log.w("ImageDownloader", "Error while retrieving audio from Card  " + c.get_id() + "ErrorMsg: " + e.toString());
        }
        return complete;
	}
	
	
	/*
	 * Synchronise the learning progress and the cards of a given set with the server
	 */
	public Sync synchronise(Set s){
		
		// The lists start empty, so a failed or rejected sync returns empty lists, never null.
		Sync sync = new Sync();
		sync.setCards(new ArrayList<Card>());
		sync.setProgress(new ArrayList<Card>());
		sync.setDelete(new ArrayList<Card>());
		
		try{
			HttpPost httpSync = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
	        nameValuePairs.add(new BasicNameValuePair("i", "sync"));
	        nameValuePairs.add(new BasicNameValuePair("id", ""+s.get_id()));
	        nameValuePairs.add(new BasicNameValuePair("syncdate", ""+s.getLastSyncDate()));
	        // learning := cid1:boxnum1:learningstatus1:learningupdate1; cid2:boxnum2:learningstatus2:learningupdate2; ...
	        String learning = "";
	        
	        // Each card adds "id:box:status:update;", so card 7 in box 2 with status 1 and update
	        // 1700 gives "7:2:1:1700;". The last entry also ends with ";", and an empty set sends
	        // "".
	        for(int i=0; i<s.getCards().size();i++){
	        	Card c = s.getCards().get(i);
	        	learning = learning+c.get_id()+":"+c.getBoxNum()+":"+c.getLearningStatus()+":"+c.getLearningUpdate()+";";
	        }
	        nameValuePairs.add(new BasicNameValuePair("learning", learning));
	        // ucards := cid1:mdate1; cid2:mdate2; ...
	        String ucards = "";
	        
	        for(int i=0; i<s.getCards().size();i++){
	        	Card c = s.getCards().get(i);
	        	ucards = ucards+c.get_id()+":"+c.getmDate()+";";
	        }
	        nameValuePairs.add(new BasicNameValuePair("ucards", ucards));
	        httpSync.setEntity(new UrlEncodedFormEntity(nameValuePairs));        
	        HttpResponse responseSync = httpClient.execute(httpSync);
	        Log.i("sync date", ""+s.getLastSyncDate());
	        Log.i("learning sync", learning);
	        Log.i("ucards sync", ucards);
	        String xmlData =EntityUtils.toString(responseSync.getEntity());
	        Log.i("SYNC", xmlData);
	        // Without an active session, the empty Sync built above is returned.
	        if(isSessionActive(xmlData))
	        	sync = xmlAdapter.getSync(xmlData,s.get_id());
	        
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Lernen.syncSuccess = false;
		} catch (IOException e) {
			e.printStackTrace();
			Lernen.syncSuccess = false;
		}
		
		return sync;
	}

	/*
	 * Execute an HTTP request (GET, POST for the authentication) with Cookies
	 */
	private String executeHttpRequest(HttpUriRequest request){
		
		try{
			// BasicResponseHandler throws a ClientProtocolException for any status of 300 or more,
			// so error statuses end up as "" just like a lost connection. The shared result field
			// is overwritten here, so getResult returns the last response, not always the
			// authentication reply.
			result = httpClient.execute(request, handlerString);
			return result;
		}catch (ClientProtocolException e){
			e.printStackTrace(); 
			Lernen.syncSuccess = false;
		}catch(IOException e){		 
			e.printStackTrace();
			Lernen.syncSuccess = false;
		}
		return "";
	}
	
	/*
	 * test, if the current session on the webservice is active
	 */
	public boolean isSessionActive(String xmlData){
		
		boolean isActive = false;
		
		
		// The checks run in order, so "auth" and "update" win over the generic error markers. The
		// empty string, meaning no response, is checked only after them. The match is a substring
		// search over the whole reply.
		if(xmlData.contains("xstatus code=\"auth\"")){ //session expired
			VokabelTrainerActivity.setSessionActive(false);
        	VokabelTrainerActivity.setUserId(-2);
		}else if(xmlData.contains("xstatus code=\"update\"")){ //version not up to date
			VokabelTrainerActivity.setSessionActive(false);
			VokabelTrainerActivity.setUpdate(true);
        	VokabelTrainerActivity.setUserId(-2);
		}else if(xmlData.contains("error code=") || xmlData.contains("xerror msg=")){ //some other error
		}else if(xmlData.equals("")){ //no Internet connection
			VokabelTrainerActivity.setTimeout(true);
		}else{ //no error
			isActive = true;
		}
		return isActive;
	}
	
	public void close(){
		// After shutdown this client cannot send requests, but the cookie store saved in the
		// activity is kept.
		httpClient.getConnectionManager().shutdown();
	}
	

	public String md5(String s){
		
		 try {
		        // Create MD5 Hash
		        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		        // getBytes uses the platform default charset, so non-ASCII input hashes
		        // differently under other defaults.
		        digest.update(s.getBytes());
		        byte messageDigest[] = digest.digest();
		        
		        StringBuffer hexString = new StringBuffer();
		        for (int i=0; i<messageDigest.length; i++){
		        	// Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "ff", and
		        	// 10 becomes "a", which is padded to "0a". The result always has 32 hex
		        	// digits.
		        	String h = Integer.toHexString(0xFF & messageDigest[i]);
		        	while(h.length() < 2)
		        	       h = "0" + h;
		            hexString.append(h);
		        }
		        return hexString.toString();
		        
		    } catch (NoSuchAlgorithmException e) {
		        e.printStackTrace();
		    }
	     // An empty hash is returned when MD5 is unavailable.
	     return "";
	}
	
	public String getResult(){
		return result;
	}
	
	public void setResult(String result){
		this.result = result;
	}
	
	public HttpClient getHttpClient(){
		return httpClient;
	}
	
	public void setHttpClient(HttpClient httpClient){
		this.httpClient = httpClient;
	}
}
