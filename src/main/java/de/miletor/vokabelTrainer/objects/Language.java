/*
 * Describes a language by its id and code, with a text encoding and a display name derived from
 * the code through java.util.Locale. createHashmapForObject exposes these four values as a string
 * map keyed id, code, encoding and language. The two-argument constructor assumes utf-8.
 */
package de.miletor.vokabelTrainer.objects;

import java.util.HashMap;
import java.util.Locale;

public class Language {
	
	private int _id;
	private String code;
	private String encoding;
	private String language;
	
	public Language(int _id, String code){
		this._id = _id;
		this.code = code;
		encoding = "utf-8";
		language = getLocaleName(code);
	}
	public Language(int _id, String code, String encoding){
		this._id = _id;
		this.code = code;
		this.encoding = encoding;
		language = getLocaleName(code);
	}
	
	public HashMap<String,String> createHashmapForObject(){
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("id", _id+"");
		hm.put("code", code);
		hm.put("encoding", encoding);
		hm.put("language", language);
		return hm;
	}
	
	private String getLocaleName(String code){
		// getDisplayName renders in the device's default locale, so code de shows as German on an
		// English device. The name is computed only in the constructors, so setCode does not
		// recompute it.
		Locale l = new Locale(code);
		return l.getDisplayName();
	}

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}

}
