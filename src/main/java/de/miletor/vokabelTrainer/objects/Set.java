/*
 * Holds the scalar fields of one set together with an optional list of Card objects, as a mutable
 * bean. Callers fill it through one of five constructors, each assigning a wider subset of fields,
 * or through the setters. Any field a constructor does not assign keeps its Java default: 0 for
 * numbers and null for strings and the card list. createHashmapForObject then flattens every
 * scalar field into a string map, so those defaults show up there as "0" or null.
 */
package de.miletor.vokabelTrainer.objects;

import java.util.HashMap;
import java.util.List;

public class Set {
	
	/**
	 * No constructor assigns this, so it stays null until setCards is called, and
	 * createHashmapForObject never includes it.
	 */
	private List<Card>cards;
	
	private int _id;
	private String title;
	private String lang1;
	private String lang2;
	private String lvl;
	private String desc;
	private int authorId;
	private String author;
	private String copyright;
	private int datasource;
	private int version;
	private long mDate;
	private long dDate;
	private long cDate;
	
	/**
	 * Assigned only by the three widest constructors; the two shorter ones leave it 0.
	 */
	private int numc;
	
	/**
	 * These three fields are assigned only by the constructors at 125 and 152; otherwise they stay
	 * 0 until their setters are called.
	 */
	private long lastSyncDate;
	private int creationFlag;
	private long localUpdateDate;
	
	/**
	 * Both encoding fields are filled only by the widest constructor, from its lang_iso1 and
	 * lang_iso2 parameters, or by their setters.
	 */
	private String langenc1;
	
	private String langenc2;
	
	
	
	/**
	 * Builds a new map on each call. Numeric fields become strings by concatenation with "", so a
	 * version of 3 is stored as "3" and an unset long date as "0". String fields are stored as
	 * they are, so a null title becomes a null value, which HashMap accepts.
	 */
	public HashMap<String, String>createHashmapForObject(){
		HashMap<String, String>hm=new HashMap<String, String>();
		
		// The key is "id", not the field name "_id", so readers of the map must use "id".
		hm.put("id", _id+"");
		hm.put("title", title);
		hm.put("lang1", lang1);
		hm.put("lang2", lang2);
		hm.put("langenc1", langenc1);
		hm.put("langenc2", langenc2);
		hm.put("lvl", lvl);
		hm.put("desc", desc);
		hm.put("authorId", authorId+"");
		hm.put("author", author);
		hm.put("copyright", copyright);
		hm.put("datasource", datasource+"");
		hm.put("version", version+"");
		hm.put("mDate", mDate+"");
		hm.put("dDate", dDate+"");
		hm.put("cDate", cDate+"");
		// These fields are declared below the method. A method body may use them because field
		// declaration order only matters for initializers. Each key repeats its field's spelling
		// exactly, including "pDublicate".
		hm.put("pDublicate", pDublicate+"");
		hm.put("pComments", pComments+"");
		hm.put("pExamples", pExamples+"");
		hm.put("pRatings", pRatings+"");
		hm.put("pContribution", pContribution+"");
		hm.put("groupMode", groupMode+"");
		hm.put("moderated", moderated+"");
		hm.put("status", status+"");
		hm.put("accessStatus", accessStatus+"");
		
		hm.put("lastSyncDate", lastSyncDate+"");
		hm.put("creationFlag", creationFlag+"");
		hm.put("localUpdateDate", localUpdateDate+"");
		
		// numc is written last, after the sync fields; the map itself keeps no insertion order.
		hm.put("numc", numc+"");
		
		
		return hm;
	}
	
	/**
	 * These nine int fields are assigned only by the widest constructor or by their setters; every
	 * other constructor leaves them 0.
	 */
	private int pDublicate;
	private int pComments;
	private int pExamples;
	private int pRatings;
	private int pContribution;
	
	private int groupMode;
	private int moderated;
	private int status;
	private int accessStatus;
	
	/**
	 * Sets only the id and title; every other field keeps its default, including a null cards
	 * list.
	 */
	public Set(int _id, String title) {
		this._id=_id;
		this.title=title;
	}
	public Set(int _id, String title, String lang1, String lang2, String lvl,
			String desc, int authorId, String author) {
		
		this._id = _id;
		this.title = title;
		this.lang1 = lang1;
		this.lang2 = lang2;
		this.lvl = lvl;
		this.desc = desc;
		this.authorId = authorId;
		this.author = author;
	}
	/**
	 * Takes numc as its last parameter, directly after cDate, and leaves the encoding, p-prefixed,
	 * status and sync fields unset.
	 */
	public Set(int _id, String title, String lang1, String lang2, String lvl,
			String desc, int authorId, String author, String copyright,
			int datasource, int version, long mDate, long dDate, long cDate, int numc) {
		
		this._id = _id;
		this.title = title;
		this.lang1 = lang1;
		this.lang2 = lang2;
		this.lvl = lvl;
		this.desc = desc;
		this.authorId = authorId;
		this.author = author;
		this.copyright = copyright;
		this.datasource = datasource;
		this.version = version;
		this.mDate = mDate;
		this.dDate = dDate;
		this.cDate = cDate;
		this.numc = numc;
	}
	
	/**
	 * Parameter order differs from the constructor above: the three sync fields sit between cDate
	 * and numc. Calls written for one constructor therefore do not match the other.
	 */
	public Set(int _id, String title, String lang1, String lang2, String lvl,
			String desc, int authorId, String author, String copyright,
			int datasource, int version, long mDate, long dDate, long cDate,
			long lastSyncDate, int creationFlag, long localUpdateDate, int numc) {

		this._id = _id;
		this.title = title;
		this.lang1 = lang1;
		this.lang2 = lang2;
		this.lvl = lvl;
		this.desc = desc;
		this.authorId = authorId;
		this.author = author;
		this.copyright = copyright;
		this.datasource = datasource;
		this.version = version;
		this.mDate = mDate;
		this.dDate = dDate;
		this.cDate = cDate;
		
		this.lastSyncDate=lastSyncDate;
		this.creationFlag=creationFlag;
		this.localUpdateDate=localUpdateDate;
		
		this.numc=numc;
	}
	
	/**
	 * Parameter order is lang1, lang2, lang_iso1, lang_iso2, lvl. The two iso values land in
	 * langenc1 and langenc2, which createHashmapForObject writes under the keys "langenc1" and
	 * "langenc2".
	 */
	public Set(int _id, String title, String lang1, String lang2, String lang_iso1,
			String lang_iso2, String lvl,
			String desc, int authorId, String author, String copyright,
			int datasource, int version, long mDate, long dDate, long cDate,
			int pDublicate, int pComments, int pExamples, int pRatings,
			int pContribution, int groupMode, int moderated, int status, int accessStatus,
			long lastSyncDate, int creationFlag, long localUpdateDate, int numc) {

		this._id = _id;
		this.title = title;
		this.lang1 = lang1;
		this.lang2 = lang2;
		this.langenc1 = lang_iso1;
		this.langenc2 = lang_iso2;
		this.lvl = lvl;
		this.desc = desc;
		this.authorId = authorId;
		this.author = author;
		this.copyright = copyright;
		this.datasource = datasource;
		this.version = version;
		this.mDate = mDate;
		this.dDate = dDate;
		this.cDate = cDate;
		this.pDublicate = pDublicate;
		this.pComments=pComments;
		this.pExamples=pExamples;
		this.pRatings=pRatings;
		this.pContribution=pContribution;
		
	
		this.groupMode=groupMode;
		this.moderated=moderated;
		this.status=status;
		this.accessStatus=accessStatus;
		
		this.lastSyncDate=lastSyncDate;
		this.creationFlag=creationFlag;
		this.localUpdateDate=localUpdateDate;
		
		this.numc=numc;
	}
	public String getLangenc1() {
		return langenc1;
	}
	public void setLangenc1(String langenc1) {
		this.langenc1 = langenc1;
	}
	public String getLangenc2() {
		return langenc2;
	}
	public void setLangenc2(String langenc2) {
		this.langenc2 = langenc2;
	}
	public int getNumc() {
		return numc;
	}
	public void setNumc(int numc) {
		this.numc = numc;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLang1() {
		return lang1;
	}
	public void setLang1(String lang1) {
		this.lang1 = lang1;
	}
	public String getLang2() {
		return lang2;
	}
	public void setLang2(String lang2) {
		this.lang2 = lang2;
	}
	public String getLvl() {
		return lvl;
	}
	public void setLvl(String lvl) {
		this.lvl = lvl;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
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
	public String getCopyright() {
		return copyright;
	}
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	public int getDatasource() {
		return datasource;
	}
	public void setDatasource(int datasource) {
		this.datasource = datasource;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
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
	public long getcDate() {
		return cDate;
	}
	public void setcDate(long cDate) {
		this.cDate = cDate;
	}
	
	public int getpDublicate() {
		return pDublicate;
	}
	public void setpDublicate(int pDublicate) {
		this.pDublicate = pDublicate;
	}
	public int getpComments() {
		return pComments;
	}
	public void setpComments(int pComments) {
		this.pComments = pComments;
	}
	public int getpExamples() {
		return pExamples;
	}
	public void setpExamples(int pExamples) {
		this.pExamples = pExamples;
	}
	public int getpRatings() {
		return pRatings;
	}
	public void setpRatings(int pRatings) {
		this.pRatings = pRatings;
	}
	public int getpContribution() {
		return pContribution;
	}
	public void setpContribution(int pContribution) {
		this.pContribution = pContribution;
	}
	public int getGroupMode() {
		return groupMode;
	}
	public void setGroupMode(int groupMode) {
		this.groupMode = groupMode;
	}
	public int getModerated() {
		return moderated;
	}
	public void setModerated(int moderated) {
		this.moderated = moderated;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getAccessStatus() {
		return accessStatus;
	}
	public void setAccessStatus(int accessStatus) {
		this.accessStatus = accessStatus;
	}
	public long getLastSyncDate() {
		return lastSyncDate;
	}
	public void setLastSyncDate(long lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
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
	 * Returns the stored list reference itself, so a caller changing that list changes this Set's
	 * cards, and the result is null if setCards was never called.
	 */
	public List<Card> getCards() {
		return cards;
	}
	/**
	 * Stores the caller's list reference as is, so later changes through that reference are
	 * visible here.
	 */
	public void setCards(List<Card> cards) {
		this.cards = cards;
	}
}
