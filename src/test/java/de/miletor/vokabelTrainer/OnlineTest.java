/*
 * Robolectric tests that drive the app's screens against the server reached through
 * WebServiceHandler. They cover search, downloading a set with its pictures and audio,
 * synchronising and refreshing, and comments, examples and ratings stored on the server. Several
 * tests go to the server a second time through WebServiceHandler to check what it now holds. Many
 * tests log in and call start first, because the screens reach the server only with an active
 * session.
 */
package de.miletor.vokabelTrainer;

import static de.miletor.vokabelTrainer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.objects.Card;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.objects.Sync;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Against the stand-in server: search, download, sync and refresh, comments, examples, ratings. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * Each test gets a fresh adapter after reset, so database checks see only what that test
	 * stored.
	 */
	private DatabaseAdapter db;

	@Before
	public void setUp() throws Exception {
		reset();
		db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
	}

	/**
	 * Lists the rows as titles, marking each disabled letter header with "#", so one list
	 * comparison checks both grouping and order.
	 */
	private static List<String> titles(ListAdapter list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			titles.add(list.isEnabled(i) ? (String) ((Map<?, ?>) list.getItem(i)).get("title") : "#" + list.getItem(i));
		}
		return titles;
	}

	private static int rowOf(ListAdapter list, String key, String value) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.isEnabled(i) && value.equals(((Map<?, ?>) list.getItem(i)).get(key))) {
				return i;
			}
		}
		// Fails the test when no enabled row has the value under that key.
		throw new AssertionError("no row with " + value);
	}

	/** downloads the set through its detail screen and gives the set menu that opens then */
	static Lernen download(int setId) throws Exception {
		// Builds the detail screen straight from an Intent with the set id, skipping the search
		// screens.
		ResultSetDetail detail = Robolectric
				.buildActivity(ResultSetDetail.class, new Intent(RuntimeEnvironment.getApplication(), ResultSetDetail.class).putExtra("id", setId))
				.setup().get();
		click(detail, R.id.btnResultSetDetailDownload);
		// The download must be confirmed with yes; the set menu that opens afterwards is returned.
		yes(answer());
		return next(detail);
	}

	/** the trainer over box 1, moved on to the card with the given expression */
	private static Trainer trainerAt(Lernen menu, String expression) throws Exception {
		Trainer trainer = LocalSetsTest.trainer(menu, false, 1);
		while (!text(trainer, R.id.lblTrainerLang1Text).equals(expression)) {
			click(trainer, R.id.btnFlipCard);
			click(trainer, R.id.btnNichtGewusst);
		}
		click(trainer, R.id.btnFlipCard);
		return trainer;
	}

	@Test
	public void allSetsAreListedForLoggedInUsers() throws Exception {
		VokabelTrainerActivity main = start();
		row(main, 1);
		NeueInhalte inhalte = next(main);
		row(inhalte, 0);
		// Without a login, row 0 opens no screen at all.
		assertNull(shadowOf(inhalte).getNextStartedActivity());

		login("anna@example.org", "geheim");
		// Marking the session inactive makes start log in again with the stored user.
		VokabelTrainerActivity.setSessionActive(false);
		main = start();
		row(main, 1);
		inhalte = next(main);
		row(inhalte, 0);
		ResultSets sets = next(inhalte);
		assertEquals(List.of("#A", "Alltag im Kurs", "#B", "Büro und Beruf"), titles(sets.getListAdapter()));
	}

	@Test
	public void tagSearchGoesFromLanguageAndLevelToTheSets() throws Exception {
		VokabelTrainerActivity main = start();
		row(main, 1);
		NeueInhalte inhalte = next(main);
		row(inhalte, 1);
		SelectLang lang = next(inhalte);
		// Six languages are expected; the French row is found by its code, not its position.
		assertEquals(6, lang.getListAdapter().getCount());
		row(lang, rowOf(lang.getListAdapter(), "code", "fr"));
		SelectDifficulty level = next(lang);
		// Level row 4 is B1.
		assertEquals("B1", level.getListAdapter().getItem(4));
		row(level, 4);
		TagSearch tags = next(level);
		assertEquals(2, tags.getListAdapter().getCount());
		row(tags, rowOf(tags.getListAdapter(), "title", "Reisen"));
		ResultSets sets = next(tags);
		assertEquals(List.of("#A", "Auf Reisen"), titles(sets.getListAdapter()));
	}

	@Test
	public void textSearchWithSpacesAndUmlautsFindsTheSet() throws Exception {
		VokabelTrainerActivity main = start();
		row(main, 1);
		NeueInhalte inhalte = next(main);
		row(inhalte, 2);
		SelectLang lang = next(inhalte);
		row(lang, rowOf(lang.getListAdapter(), "code", "de"));
		SelectDifficulty level = next(lang);
		row(level, 5);
		TextSearch search = next(level);
		type(search, R.id.txtTextSearch, "Büro und");
		click(search, R.id.btnTextSearch);
		ResultSets sets = next(search);
		assertEquals(List.of("#B", "Büro und Beruf"), titles(sets.getListAdapter()));
		// Asks the server directly as well, so a title containing spaces and umlauts is checked
		// both through the screens and through WebServiceHandler.
		assertEquals("Büro und Beruf", new WebServiceHandler().getListOfSetsByTextSearchForPage("Büro und", "t", "", "de", 1, 10).get(0).getTitle());
	}

	@Test
	public void setDetailDownloadsTheSetWithPicturesAndAudioOnce() throws Exception {
		login("anna@example.org", "geheim");
		// Progress for cards 3001 and 3002 stored by the same user elsewhere has to be taken over
		// by the download.
		learnedElsewhere("anna@example.org", "geheim", 103, new int[] { 3001, 2, 1, 100 }, new int[] { 3002, 4, 3, 100 });
		VokabelTrainerActivity main = start();
		row(main, 1);
		NeueInhalte inhalte = next(main);
		row(inhalte, 0);
		ResultSets sets = next(inhalte);
		row(sets, 1);
		ResultSetDetail detail = next(sets);
		assertEquals("Alltag im Kurs", text(detail, R.id.lblResultSetDetailTitle));
		assertEquals("3", text(detail, R.id.lblResultSetDetailCards));
		assertEquals("Anna", text(detail, R.id.lblResultSetDetailAuthor));
		click(detail, R.id.btnResultSetDetailDownload);
		yes(answer());
		Lernen menu = next(detail);
		assertEquals("Synchronisieren", menu.getListAdapter().getItem(4));
		assertEquals("Woche", card(3002, 103).getcExpression());
		assertEquals(2, card(3001, 103).getBoxNum());
		assertEquals(4, card(3002, 103).getBoxNum());
		// Card 3003 has no remote progress and starts in box 1.
		assertEquals(1, card(3003, 103).getBoxNum());
		assertEquals(1, card(3002, 103).getNotSure());
		assertEquals(0, card(3001, 103).getNotSure());
		// Only card 3002 is expected to come with a picture.
		assertTrue(new File(DatabaseAdapter.getExternalFolder(), "card103_3002.jpg").exists());

		ShadowAlertDialog.reset();
		click(detail, R.id.btnResultSetDetailDownload);
		// A second download of the same set is refused with a message.
		assertEquals(detail.getString(R.string.alreadyDownloaded), message(answer()));

		// With audio on, a download also stores the set's audio files.
		VokabelTrainerActivity.setAudioOn(true);
		download(101);
		assertTrue(new File(DatabaseAdapter.getExternalFolder(), "card101_1002.wav").exists());
		assertEquals("süß", card(1003, 101).getcExpression());
	}

	@Test
	public void trainerStreamsTheAudioOfACardFromTheServer() throws Exception {
		start();
		// reset leaves audio off, so this download stores no audio file, which is checked below.
		download(101);
		File streamed = new File(DatabaseAdapter.getExternalFolder(), "card_tmp.wav");
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The streamed copy gets a 250 ms duration, so the player can start and run to the end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(streamed)),
				new ShadowMediaPlayer.MediaInfo(250, 0));
		Trainer trainer = trainerAt(LocalSetsTest.setMenu("Essen und Trinken"), "essen");
		assertFalse(new File(DatabaseAdapter.getExternalFolder(), "card101_1002.wav").exists());
		click(trainer, R.id.btnPlayAudio);
		waitFor(() -> trainer.findViewById(R.id.btnPlayAudio).isClickable());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// The temporary file must start with the RIFF header of a WAV file, so it holds real data
		// rather than being empty.
		assertEquals("RIFF", new String(Files.readAllBytes(streamed.toPath()), 0, 4, "US-ASCII"));
		// Idling 300 ms passes the 250 ms end, and the player is released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void synchroniseSendsTheCardChangesAndExchangesTheProgress() throws Exception {
		login("anna@example.org", "geheim");
		start();
		Lernen menu = download(103);
		// Waiting over a second gives the learning time set below, in whole seconds, a later value
		// than the times stored when the set was downloaded.
		Thread.sleep(1100);
		Card woche = card(3002, 103);
		// Only Woche is moved to box 3, outside the box 1 the trainer uses, so trainerAt cannot
		// move it back.
		woche.setBoxNum(3);
		woche.setLearningUpdate(System.currentTimeMillis() / 1000);
		db.open();
		db.addCardToSet(woche);
		db.close();
		Trainer trainer = trainerAt(LocalSetsTest.setMenu("Alltag im Kurs"), "Tag");
		click(trainer, R.id.btnEditSubMenu);
		NeueKarte edit = next(trainer);
		type(edit, R.id.txtCreateCardDefinition, "der Tag");
		click(edit, R.id.btnCreateCard);
		trainer = trainerAt(LocalSetsTest.setMenu("Alltag im Kurs"), "grüßen");
		click(trainer, R.id.btnEditSubMenu);
		NeueKarte delete = next(trainer);
		// Deleting grüßen, card 3003, is sent by the sync and must disappear from the server.
		click(delete, R.id.btnDeleteCard);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		menu = LocalSetsTest.setMenu("Alltag im Kurs");
		row(menu, 2);
		NeueKarte neu = next(menu);
		type(neu, R.id.txtCreateCardExpression, "Übung");
		type(neu, R.id.txtCreateCardDefinition, "month");
		((android.widget.Spinner) neu.findViewById(R.id.spCreateCardWordType)).setSelection(1);
		LocalSetsTest.takePicture(neu);
		waitFor(() -> neu.findViewById(R.id.btnCreateCard).isClickable());
		click(neu, R.id.btnCreateCard);
		trainer = trainerAt(LocalSetsTest.setMenu("Alltag im Kurs"), "Übung");
		// Answering known moves the new card to box 2, the progress the server must get.
		click(trainer, R.id.btnGewusst);
		// a second later, so that the server's copy of the new card, with its picture, comes back
		Thread.sleep(1000);

		// A newer remote progress for card 3001, box 1 at the current time, must win over the
		// local one.
		learnedElsewhere("anna@example.org", "geheim", 103, new int[] { 3001, 1, 3, (int) (System.currentTimeMillis() / 1000) });
		menu = LocalSetsTest.setMenu("Alltag im Kurs");
		// Synchronising twice must succeed both times without sending the new card a second time.
		for (int i = 0; i < 2; i++) {
			ShadowAlertDialog.reset();
			row(menu, 4);
			assertEquals(menu.getString(R.string.syncSuccessfull), message(answer()));
		}

		WebServiceHandler ws = new WebServiceHandler();
		Set server = ws.getSetById(103);
		// A set with no cards asks the server for all stored progress, which is then compared with
		// the expected boxes.
		Set nothingKnown = new Set(103, "");
		nothingKnown.setCards(new ArrayList<Card>());
		Sync progress = ws.synchronise(nothingKnown);
		ws.close();
		List<Card> monat = new ArrayList<Card>();
		for (Card c : server.getCards()) {
			// The deleted card 3003 is gone, and the edited definition of 3001 has reached the
			// server.
			assertNotEquals(3003, c.get_id());
			if (c.getcExpression().equals("Übung")) {
				monat.add(c);
			} else if (c.get_id() == 3001) {
				assertEquals("der Tag", c.getcDefinition());
			}
		}
		// The new card is on the server exactly once, with its picture, even after two syncs.
		assertEquals(1, monat.size());
		assertEquals("jpg", monat.get(0).getImgExt());
		// The local picture is saved under the id the server gave the new card.
		assertTrue(new File(DatabaseAdapter.getExternalFolder(), "card103_" + monat.get(0).get_id() + ".jpg").exists());
		assertEquals(monat.get(0).getAuthorId(), card(monat.get(0).get_id(), 103).getAuthorId());
		assertEquals(2, card(monat.get(0).get_id(), 103).getBoxNum());
		assertEquals(1, card(3001, 103).getNotSure());
		Map<Integer, Integer> boxes = new HashMap<Integer, Integer>();
		for (Card p : progress.getProgress()) {
			boxes.put(p.get_id(), p.getBoxNum());
		}
		// The server holds the remote box 1 for 3001, the local box 3 for 3002 and box 2 for the
		// new card.
		assertEquals(Map.of(3001, 1, 3002, 3, monat.get(0).get_id(), 2), boxes);
	}

	@Test
	public void refreshLoadsTheSetAgainAndKeepsTheBoxes() throws Exception {
		login("anna@example.org", "geheim");
		start();
		download(102);
		Card bahnhof = card(2001, 102);
		// The local box is changed before the refresh, so keeping it shows that refreshing keeps
		// learning progress.
		bahnhof.setBoxNum(4);
		db.open();
		db.addCardToSet(bahnhof);
		db.close();
		WebServiceHandler ws = new WebServiceHandler();
		Card added = new Card(0, 102, "Zug", "der, Züge", "le train", 1, 1);
		// The server gets a new card and loses card 2002 behind the app's back, so the refresh has
		// to bring in both changes.
		added.set_id(ws.addCard(added));
		ws.deleteCard(new Card(2002, 102));
		ws.close();

		Lernen menu = LocalSetsTest.setMenu("Auf Reisen");
		// For this downloaded set, menu row 4 is the refresh; it reports the same success message
		// as a sync.
		row(menu, 4);
		assertEquals(menu.getString(R.string.syncSuccessfull), message(answer()));
		db.open();
		ArrayList<Card> cards = db.getAllCardsForSet(102);
		db.close();
		// After the refresh, card 2002 is gone and Zug is added, which leaves two cards.
		assertEquals(2, cards.size());
		assertEquals(4, card(2001, 102).getBoxNum());
		assertEquals("der, Züge", card(added.get_id(), 102).getcInflection());
	}

	@Test
	public void commentsOfASyncSetAreKeptOnTheServer() throws Exception {
		login("anna@example.org", "geheim");
		start();
		Trainer trainer = trainerAt(download(103), "Woche");
		click(trainer, R.id.btnCommentSubMenu);
		ShowComment comments = next(trainer);
		click(comments, R.id.btnAddComment);
		EditComment add = next(comments);
		type(add, R.id.txtComment, "Grüße aus Köln");
		click(add, R.id.btnSaveComment);
		comments.onResume();
		assertEquals("Grüße aus Köln", ((Map<?, ?>) comments.getListAdapter().getItem(0)).get("text"));
		// The author of the new comment is the logged-in user's name.
		assertEquals("Anna", ((Map<?, ?>) comments.getListAdapter().getItem(0)).get("author"));
		row(comments, 0);
		EditComment edit = next(comments);
		type(edit, R.id.txtComment, "Schöne Grüße");
		click(edit, R.id.btnSaveComment);
		comments.onResume();
		assertEquals("Schöne Grüße", ((Map<?, ?>) comments.getListAdapter().getItem(0)).get("text"));
		row(comments, 0);
		EditComment delete = next(comments);
		click(delete, R.id.btnDeleteComment);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		comments.onResume();
		assertEquals(0, comments.getListAdapter().getCount());
	}

	@Test
	public void examplesOfASyncSetAreKeptOnTheServer() throws Exception {
		login("anna@example.org", "geheim");
		start();
		// Examples of set 103 are sent to the server; adding and deleting must both show in the
		// reloaded list.
		Trainer trainer = trainerAt(download(103), "Tag");
		click(trainer, R.id.btnExampleSubMenu);
		ShowExample examples = next(trainer);
		click(examples, R.id.btnAddExample);
		EditExample add = next(examples);
		type(add, R.id.txtExample, "Einen schönen Tag!");
		click(add, R.id.btnSaveExample);
		examples.onResume();
		assertEquals("Einen schönen Tag!", ((Map<?, ?>) examples.getListAdapter().getItem(0)).get("text"));
		row(examples, 0);
		EditExample delete = next(examples);
		click(delete, R.id.btnDeleteExample);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		examples.onResume();
		assertEquals(0, examples.getListAdapter().getCount());
	}

	@Test
	public void ratingOfASyncSetIsSentToTheServer() throws Exception {
		login("anna@example.org", "geheim");
		start();
		Lernen menu = download(103);
		Trainer trainer = trainerAt(menu, "grüßen");
		click(trainer, R.id.btnRateSubMenu);
		ShowRating rating = next(trainer);
		ShadowAlertDialog.reset();
		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
		assertEquals("4.0", text(rating, R.id.lblAverageRating));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		trainer = trainerAt(LocalSetsTest.setMenu("Alltag im Kurs"), "Tag");
		click(trainer, R.id.btnRateSubMenu);
		rating = next(trainer);
		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
		AlertDialog ownCard = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(rating.getString(R.string.rating42ownCard), message(ownCard));

		// Empty login data with the session marked inactive leave the user logged out.
		login("", "");
		VokabelTrainerActivity.setSessionActive(false);
		start();
		trainer = trainerAt(LocalSetsTest.setMenu("Alltag im Kurs"), "grüßen");
		click(trainer, R.id.btnRateSubMenu);
		rating = next(trainer);
		// The server's average of 4.0 is still shown, but a new rating is refused with the
		// no-permission message.
		assertEquals("4.0", text(rating, R.id.lblAverageRating));
		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(2);
		assertEquals(rating.getString(R.string.ratingNoPermission), message(ShadowAlertDialog.getLatestAlertDialog()));
	}
}
