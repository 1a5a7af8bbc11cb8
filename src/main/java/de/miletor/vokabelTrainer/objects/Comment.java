/*
 * Holds one comment on a card: its own id, the card id, the text, creation and change timestamps,
 * and the author's id and name. createHashmapForObject turns it into a string map, reading both
 * timestamps as seconds since the epoch. creationFlag and localUpdateDate are stored and returned,
 * but that map leaves them out.
 */
package de.miletor.vokabelTrainer.objects;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Comment {
	
	private int _id;
	private int cardId;
	private String text;
	private long cDate; // Kommentar-Erstellungsdatum
	private long mDate; // Kommentar-Aenderungsdatum
	private int authorId; // UserId des Kommentar-Autors
	private String author; // Ident des Autors
	private int creationFlag;
	private long localUpdateDate; // Letztes Update-Datum auf dem lokalen Client
	
	/**
	 * Returns a new map with seven keys: id, cardId, text, cDate, mDate, authorId and author. Text
	 * and author go in as stored, so they can be null values.
	 */
	public HashMap<String,String> createHashmapForObject(){
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("id", _id+"");
		hm.put("cardId", cardId+"");
		hm.put("text", text);
		// A new formatter is built on each call, so calls share no formatter state. It uses the
		// device's default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd, HH:mm");
		// The value is multiplied by 1000 because Date takes milliseconds, so cDate is read as
		// seconds. For example, a cDate of 90 becomes 90000 ms, and a cDate of 0 formats as the
		// epoch instant.
		String cDateS = formatter.format(new Date(cDate*1000));
		hm.put("cDate", cDateS);
		String mDateS = formatter.format(new Date(mDate*1000));
		hm.put("mDate", mDateS);
		hm.put("authorId", authorId+"");
		hm.put("author", author);
		return hm;
	}

	public Comment(int _id, int cardId, String text){
		this._id = _id;
		this.cardId = cardId;
		this.text = text;
	}
	public Comment(int _id, int cardId, String text, long cDate, long mDate, int authorId, String author){
		this._id = _id;
		this.cardId = cardId;
		this.text = text;
		this.cDate = cDate;
		this.mDate = mDate;
		this.authorId = authorId;
		this.author = author;
	}
	public Comment(int _id, int cardId, String text, long cDate, long mDate, int authorId, String author, int creationFlag, long localUpdateDate){
		this._id = _id;
		this.cardId = cardId;
		this.text = text;
		this.cDate = cDate;
		this.mDate = mDate;
		this.authorId = authorId;
		this.author = author;
		this.creationFlag = creationFlag;
		this.localUpdateDate = localUpdateDate;
	}
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getCardId() {
		return cardId;
	}
	public void setCardId(int cardId) {
		this.cardId = cardId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public long getcDate() {
		return cDate;
	}
	public void setcDate(long cDate) {
		this.cDate = cDate;
	}
	public long getmDate() {
		return mDate;
	}

	public void setmDate(long mDate) {
		this.mDate = mDate;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getCreationFlag() {
		return creationFlag;
	}

	public void setCreationFlag(int creationFlag) {
		this.creationFlag = creationFlag;
	}

	public long getLocalUpdateDate() {
		return localUpdateDate;
	}

	public void setLocalUpdateDate(long localUpdateDate) {
		this.localUpdateDate = localUpdateDate;
	}
}
