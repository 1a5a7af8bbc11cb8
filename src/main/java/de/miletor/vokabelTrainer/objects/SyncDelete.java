/*
 * Holds a record id, its set id and an mDate, set through the constructor or the setters. With no
 * no-argument constructor, all three values must be supplied up front.
 */
package de.miletor.vokabelTrainer.objects;

public class SyncDelete {
	private int _id;
	private int setId;
	private long mDate;
	
	
	public SyncDelete(int _id, int setId, long mDate) {

		this._id = _id;
		this.setId = setId;
		this.mDate = mDate;
	}
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	/**
	 * The accessor names use a lower-case "s", as in getsetId and setsetId, unlike the usual
	 * getSetId form.
	 */
	public int getsetId() {
		return setId;
	}
	public void setsetId(int setId) {
		this.setId = setId;
	}
	public long getmDate() {
		return mDate;
	}
	public void setmDate(long mDate) {
		this.mDate = mDate;
	}

	
	
	
	
	
}
