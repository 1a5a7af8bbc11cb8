/*
 * Holds a tag's id and title and turns them into a string map with the keys "id" and "title", with
 * the id written as decimal text.
 */
package de.miletor.vokabelTrainer.objects;

import java.util.HashMap;

public class Tag {
	
	private int _id;
	private String title;
	
	public Tag(int _id, String title){
		this._id = _id;
		this.title = title;
	}
	
	public HashMap<String,String> createHashmapForObject(){
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("id", _id+"");
		hm.put("title", title);
		return hm;
	}
}
