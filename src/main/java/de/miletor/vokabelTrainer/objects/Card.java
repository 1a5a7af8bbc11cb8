/*
 * Holds one learning card as a plain data object. It carries the expression, inflection and
 * translation text, media file extensions and ids, timestamps, learning box and status values,
 * authorship and correction data, and attached example sentences and comments. It has no logic of
 * its own. Four constructors fill growing subsets of the fields, from only the id and set id up to
 * every scalar field, and each field not passed keeps the Java default of 0 or null.
 */
package de.miletor.vokabelTrainer.objects;

import java.util.List;

public class Card {
	private int _id;
	private int setId;
	private String cExpression; // Der Lernausdruck (-Begriff)
	private String cInflection; // Flexion dazu
	private String cDefinition; // Uebersetzung
	private String imgExt;		// Dateiendung des Bildes, wenn es ein Bild gibt
	private String audioExt;	// Dateiendung der Tonspur, wenn es eine gibt
	private long cDate; // Karten-Erstellungsdatum
	private long mDate; // Karten-Aenderungsdatum
	private long dDate; // Karten-Löschdatum
	private int notSure; // Bedeutung ist nicht ganz sicher
	private int wordType; // Typ des Lernausdrucks (z.B. Substantiv)
	private int boxNum;	// Lernbox der Karte
	private int correctionStatus; // Korrekturstatus der Lernkarte
	private int accessStatus; // Art des Inhalts
	private int learningStatus; // Lernstatus der Karte
	/**
	 * Only the widest constructor or the setter fills this value, so otherwise it stays 0.
	 */
	private long learningUpdate; 
	/**
	 * imgId and audioId are set only by the widest constructor or their setters, so cards built
	 * with the shorter constructors report 0 for both.
	 */
	private int imgId;
	private int audioId;
	/**
	 * Stays null unless the widest constructor or setCardGroup supplies it.
	 */
	private String cardGroup;
	/**
	 * No constructor sets either list, so examples and comments stay null until their setters run.
	 * The setters store the passed list itself, not a copy.
	 */
	private List<Example> examples;
	private List<Comment> comments;
	private int authorId;
	private int moderatorId;
	private long correctionDate;
	/**
	 * creationFlag and localUpdateDate are filled by the two widest constructors, while the
	 * two-argument and seven-argument constructors leave them at 0.
	 */
	private int creationFlag;
	private long localUpdateDate;
	
	/**
	 * Sets only the id and the owning set id, so every text field is null and every number is 0.
	 */
	public Card(int _id, int setId){
		this._id = _id;
		this.setId = setId;
	}
	
	/**
	 * Sets the three text fields, the word type and the learning box. Dates, statuses, media and
	 * authorship stay at 0 or null.
	 */
	public Card(int _id, int setId, String cExpression, String cInflection, String cDefinition, int wordType, int boxNum){
		this._id = _id;
		this.setId = setId;
		this.cExpression = cExpression;
		this.cInflection = cInflection;
		this.cDefinition = cDefinition;
		this.wordType = wordType;
		this.boxNum = boxNum;
	}
	/**
	 * Adds the creation, change and deletion timestamps plus creationFlag and localUpdateDate to
	 * the text fields. Media extensions, statuses, ids and authorship stay unset.
	 */
	public Card(int _id, int setId, String cExpression, String cInflection, String cDefinition, long cDate, long mDate, long dDate, int wordType, int boxNum, int creationFlag, long localUpdateDate){
		this._id = _id;
		this.setId = setId;
		this.cExpression = cExpression;
		this.cInflection = cInflection;
		this.cDefinition = cDefinition;
		this.cDate = cDate;
		this.mDate = mDate;
		this.dDate = dDate;
		this.wordType = wordType;
		this.boxNum = boxNum;
		this.creationFlag = creationFlag;
		this.localUpdateDate = localUpdateDate;
	}
	/**
	 * Fills every scalar field in one call. Parameters are grouped as texts and extensions, then
	 * timestamps, then box and statuses, then media ids, group, authorship and the local fields.
	 * Two swapped arguments of the same type still compile, so check the order when adding a call.
	 */
	public Card(int _id, int setId, String cExpression, String cInflection, String cDefinition, String imgExt, String audioExt,
			long cDate, long mDate, long dDate, int wordType, int boxNum, int notSure, int correctionStatus,int accessStatus, int learningStatus, long learningUpdate, 
			int imgId, int audioId, String cardGroup, int authorId, int moderatorId, long correctionDate, int creationFlag, long localUpdateDate){
		this._id = _id;
		this.setId = setId;
		this.cExpression = cExpression;
		this.cInflection = cInflection;
		this.cDefinition = cDefinition;
		this.imgExt = imgExt;
		this.audioExt = audioExt;
		this.cDate = cDate;
		this.mDate = mDate;
		this.dDate = dDate;
		this.wordType = wordType;
		this.boxNum = boxNum;
		this.notSure = notSure;
		this.correctionStatus = correctionStatus;
		this.accessStatus = accessStatus;
		this.learningStatus = learningStatus;
		this.learningUpdate = learningUpdate;
		this.imgId = imgId;
		this.audioId = audioId;
		this.cardGroup = cardGroup;
		this.authorId = authorId;
		this.moderatorId = moderatorId;
		this.correctionDate = correctionDate;
		this.creationFlag = creationFlag;
		this.localUpdateDate = localUpdateDate;
	}
	
	public int get_id() {
		return _id;
	}
	public int getNotSure() {
		return notSure;
	}
	public void setNotSure(int notSure) {
		this.notSure = notSure;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getSetId() {
		return setId;
	}
	public void setSetId(int setId) {
		this.setId = setId;
	}
	public String getcExpression() {
		return cExpression;
	}
	public void setcExpression(String cExpression) {
		this.cExpression = cExpression;
	}
	public String getcInflection() {
		return cInflection;
	}
	public void setcInflection(String cInflection) {
		this.cInflection = cInflection;
	}
	public String getcDefinition() {
		return cDefinition;
	}
	public void setcDefinition(String cDefinition) {
		this.cDefinition = cDefinition;
	}
	public String getImgExt() {
		return imgExt;
	}
	public void setImgExt(String imgExt) {
		this.imgExt = imgExt;
	}
	public String getAudioExt() {
		return audioExt;
	}
	public void setAudioExt(String audioExt) {
		this.audioExt = audioExt;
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
	public long getdDate() {
		return dDate;
	}
	public void setdDate(long dDate) {
		this.dDate = dDate;
	}
	public int getWordType() {
		return wordType;
	}
	public void setWordType(int wordType) {
		this.wordType = wordType;
	}
	public int getBoxNum() {
		return boxNum;
	}
	public void setBoxNum(int boxNum) {
		this.boxNum = boxNum;
	}
	public int getCorrectionStatus() {
		return correctionStatus;
	}
	public void setCorrectionStatus(int correctionStatus) {
		this.correctionStatus = correctionStatus;
	}
	public int getAccessStatus() {
		return accessStatus;
	}
	public void setAccessStatus(int accessStatus) {
		this.accessStatus = accessStatus;
	}
	public int getLearningStatus() {
		return learningStatus;
	}
	public void setLearningStatus(int learningStatus) {
		this.learningStatus = learningStatus;
	}
	public long getLearningUpdate() {
		return learningUpdate;
	}

	public void setLearningUpdate(long learningUpdate) {
		this.learningUpdate = learningUpdate;
	}

	public int getImgId() {
		return imgId;
	}
	public void setImgId(int imgId) {
		this.imgId = imgId;
	}
	public int getAudioId() {
		return audioId;
	}
	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}
	public String getCardGroup() {
		return cardGroup;
	}
	public void setCardGroup(String cardGroup) {
		this.cardGroup = cardGroup;
	}
	public int getAuthorId() {
		return authorId;
	}
	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}
	public int getModeratorId() {
		return moderatorId;
	}
	public void setModeratorId(int moderatorId) {
		this.moderatorId = moderatorId;
	}
	public long getCorrectionDate() {
		return correctionDate;
	}
	public void setCorrectionDate(long correctionDate) {
		this.correctionDate = correctionDate;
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
	/**
	 * Returns the stored list itself, or null if setComments was never called.
	 */
	public List<Comment> getComments() {
		return comments;
	}
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	public List<Example> getExamples() {
		return examples;
	}
	public void setExamples(List<Example> examples) {
		this.examples = examples;
	}
	
}
