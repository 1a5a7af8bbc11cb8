/*
 * Holds a card's rating as two float values, rating and urating, with an optional author id and
 * name and its own id. It only stores and returns values. The three constructors differ in whether
 * the id or the author fields are given, and whatever is not passed stays 0 or null.
 */
package de.miletor.vokabelTrainer.objects;

/**
 * Die Rating-Klasse speichert die Bewertung einer Karte
 */
public class Rating {
	
	private int _id;
	private int cardId; // Karte, die bewertet wurde
	private float rating; // Bewertung
	private float urating; // User-Rating
	private int authorId;
	private String author;

	/**
	 * Leaves _id at 0 and the author fields at 0 and null. The four-argument constructor below
	 * sets the id but still no author.
	 */
	public Rating(int cardId, float rating, float urating){
		this.cardId = cardId;
		this.rating = rating;
		this.urating = urating;
	}
	public Rating(int cardId, float rating, float urating, int authorId, String author){
		this.cardId = cardId;
		this.rating = rating;
		this.urating = urating;
		this.authorId = authorId;
		this.author = author;
	}
	public Rating(int _id, int cardId, float rating, float urating){
		this._id = _id;
		this.cardId = cardId;
		this.rating = rating;
		this.urating = urating;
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
	public float getRating() {
		return rating;
	}
	public void setRating(float rating) {
		this.rating = rating;
	}
	public float getURating() {
		return urating;
	}
	public void setURating(float urating) {
		this.urating = urating;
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

}
