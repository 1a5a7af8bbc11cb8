/*
 * Bundles one sync timestamp with three lists of Card objects. The full constructor stores the
 * given list references directly, while the no-argument one leaves every list null and the time 0.
 */
package de.miletor.vokabelTrainer.objects;

import java.util.List;

public class Sync {
	private long syncTime;
	private List<Card>cards;
	private List<Card>progress;
	private List<Card>delete;
	
	/**
	 * Leaves every list null, so callers must set them before reading from them.
	 */
	public Sync() {
		
	}
	
	/**
	 * Keeps the caller's list references rather than copies.
	 */
	public Sync(long syncTime, List<Card> cards, List<Card> progress,
			List<Card> delete) {
		this.syncTime = syncTime;
		this.cards = cards;
		this.progress = progress;
		this.delete = delete;
	}
	public long getSyncTime() {
		return syncTime;
	}
	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}
	public List<Card> getCards() {
		return cards;
	}
	public void setCards(List<Card> cards) {
		this.cards = cards;
	}
	public List<Card> getProgress() {
		return progress;
	}
	public void setProgress(List<Card> progress) {
		this.progress = progress;
	}
	public List<Card> getDelete() {
		return delete;
	}
	public void setDelete(List<Card> delete) {
		this.delete = delete;
	}
}
