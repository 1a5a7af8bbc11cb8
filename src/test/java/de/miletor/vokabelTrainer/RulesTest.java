/*
 * Exercises under Robolectric the rules behind the screens. Each test starts from Screens.reset(),
 * which restarts the VocabServer from its data file and clears the static session flags on
 * VokabelTrainerActivity. Some tests seed rows through the LocalSetsTest helpers and then drive
 * the screens with Screens.next, row and click. Others call DatabaseAdapter, XMLAdapter or
 * WebServiceHandler directly and compare what they return. Direct database calls must sit between
 * db.open() and db.close(), while Screens.card opens its own adapter.
 */
package de.miletor.vokabelTrainer;

import static de.miletor.vokabelTrainer.Screens.*;
import static org.junit.Assert.*;

import android.widget.Spinner;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.objects.Card;
import de.miletor.vokabelTrainer.objects.Comment;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.objects.Sync;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;
import de.miletor.vokabelTrainer.xml.XMLAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: Leitner boxes, box selection, XML answers, database, save buttons, sessions, merges. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * A new adapter on the Robolectric application is built for each test and passed to the
	 * LocalSetsTest helpers, which store rows through it.
	 */
	private DatabaseAdapter db;

	@Before
	public void setUp() throws Exception {
		// Runs first so that server data and static session state left by an earlier test cannot
		// leak into this one.
		reset();
		db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
	}

	@Test
	public void leitnerMovesOfKnewDidNotKnowAndNotSure() throws Exception {
		// Cards sit in boxes 2 to 5, so box 1 is empty; card 2 gets its not-sure flag afterwards
		// and is stored again by a second addCardToSet on an opened database.
		LocalSetsTest.addSet(db, 1, "Zahlen", 0);
		Card zwei = LocalSetsTest.addCard(db, 2, 1, "zwei", 2);
		zwei.setNotSure(1);
		db.open();
		db.addCardToSet(zwei);
		db.close();
		LocalSetsTest.addCard(db, 3, 1, "drei", 3);
		LocalSetsTest.addCard(db, 4, 1, "vier", 4);
		LocalSetsTest.addCard(db, 5, 1, "fünf", 5);
		Lernen menu = LocalSetsTest.setMenu("Zahlen");
		// Row 0 of the set menu leads to the trainer; since box 1 holds no card, choosing it must
		// leave the select button unclickable.
		row(menu, 0);
		Trainer empty = next(menu);
		click(empty, R.id.llBox1);
		assertFalse(empty.findViewById(R.id.btnSelectBox).isClickable());

		Trainer trainer = LocalSetsTest.trainer(menu, false, 2, 3, 4, 5);
		Map<String, Integer> answers = new HashMap<String, Integer>();
		answers.put("zwei", R.id.btnGewusst);
		answers.put("drei", R.id.btnNichtGewusst);
		answers.put("vier", R.id.btnNotSure);
		answers.put("fünf", R.id.btnGewusst);
		// The order in which cards come up is not fixed, so the answer button is looked up by the
		// front text; each card is flipped before an answer is tapped.
		for (int i = 0; i < 4; i++) {
			int answer = answers.get(text(trainer, R.id.lblTrainerLang1Text));
			click(trainer, R.id.btnFlipCard);
			click(trainer, answer);
		}
		// Worked outcome: known from box 2 moves up to 3 and clears not-sure; not known from box 3
		// drops to 1 with status 2; not sure in box 4 stays in box 4 with flag 1 and status 3;
		// known in box 5 stays at 5.
		assertEquals(3, card(2, 1).getBoxNum());
		assertEquals(0, card(2, 1).getNotSure());
		assertEquals(1, card(3, 1).getBoxNum());
		assertEquals(2, card(3, 1).getLearningStatus());
		assertEquals(4, card(4, 1).getBoxNum());
		assertEquals(1, card(4, 1).getNotSure());
		assertEquals(3, card(4, 1).getLearningStatus());
		assertEquals(5, card(5, 1).getBoxNum());
	}

	@Test
	public void boxSelectionTakesSeveralBoxesAndNotSure() {
		LocalSetsTest.addSet(db, 1, "A", 0);
		LocalSetsTest.addSet(db, 2, "B", 0);
		for (int box = 1; box <= 5; box++) {
			LocalSetsTest.addCard(db, box, 1, "k" + box, box);
		}
		// A box-1 card in set 2 checks that getCardsForBoxes counts only cards of the set id it is
		// given.
		LocalSetsTest.addCard(db, 9, 2, "other set", 1);
		Card unsure = LocalSetsTest.addCard(db, 6, 1, "unsicher", 4);
		unsure.setNotSure(1);
		// The adapter stays open across all three queries until the close below.
		db.open();
		db.addCardToSet(unsure);
		HashMap<String, Boolean> boxes = new HashMap<String, Boolean>();
		// All six keys are filled with false before some are switched on, so each query sees a
		// complete map.
		for (String key : new String[] { "box1", "box2", "box3", "box4", "box5", "notSure" }) {
			boxes.put(key, false);
		}
		boxes.put("box1", true);
		boxes.put("box3", true);
		// Boxes 1 and 3 give k1 and k3, which makes 2; the box-1 card of set 2 is not counted.
		assertEquals(2, db.getCardsForBoxes(1, boxes).size());
		boxes.put("notSure", true);
		// Adding notSure brings in the flagged card even though box 4 is off, giving 3.
		assertEquals(3, db.getCardsForBoxes(1, boxes).size());
		boxes.put("box1", false);
		boxes.put("box3", false);
		// With notSure as the only key on, just the flagged box-4 card remains.
		ArrayList<Card> notSure = db.getCardsForBoxes(1, boxes);
		db.close();
		assertEquals(1, notSure.size());
		assertEquals("unsicher", notSure.get(0).getcExpression());
	}

	@Test
	public void xmlAnswersOfTheServerAreParsed() {
		XMLAdapter xml = new XMLAdapter();
		// The second entry has no <a> element, so its access status falls back to -1.
		ArrayList<Set> sets = xml.getListofSets("<res><r id=\"7\"><t>Küche</t><d>Töpfe</d><a>2</a></r><r id=\"8\"><t>B</t></r></res>");
		assertEquals(2, sets.size());
		assertEquals("Küche", sets.get(0).getTitle());
		assertEquals(2, sets.get(0).getAccessStatus());
		assertEquals(-1, sets.get(1).getAccessStatus());

		// The id comes from the r element's attribute; there is no <desc> element, so the
		// description is the empty literal itself, which assertSame checks.
		Set info = xml.getSetInfoById("<res><r id=\"7\"><title>Küche</title><lang1>de</lang1><lvl>A2</lvl><author>Anna</author><ac>4</ac><numc>12</numc><langenc2>utf-8</langenc2></r></res>");
		assertEquals(7, info.get_id());
		assertEquals("A2", info.getLvl());
		assertEquals(12, info.getNumc());
		assertEquals(4, info.getAccessStatus());
		assertSame("", info.getDesc());

		// The set id 7 comes from the second argument and is given to every card; card 71 has no
		// image or audio element, so both extensions are empty.
		Set set = xml.getSetById("<res><meta><title>Küche</title><ds>2</ds><lang2>en</lang2></meta><cards>"
				+ "<c id=\"70\"><cexp>Topf</cexp><cdef>pot</cdef><cimg>jpg</cimg><cwt>1</cwt><cmd>99</cmd></c>"
				+ "<c id=\"71\"><cexp>Deckel</cexp></c></cards></res>", 7);
		assertEquals("en", set.getLang2());
		assertEquals(2, set.getDatasource());
		assertEquals(2, set.getCards().size());
		Card topf = set.getCards().get(0);
		assertEquals(7, topf.getSetId());
		assertEquals("jpg", topf.getImgExt());
		assertEquals(99, topf.getmDate());
		assertSame("", set.getCards().get(1).getImgExt());
		assertSame("", set.getCards().get(1).getAudioExt());

		// The progress t attribute is the sync time. In each p element, b is the box, k the status
		// and the text the learning update; k 3 yields not-sure 1 and k 1 yields 0. A deleted
		// entry "480:71" yields card id 71.
		Sync sync = xml.getSync("<res><progress t=\"500\"><p id=\"70\" b=\"4\" k=\"3\">450</p><p id=\"71\" b=\"2\" k=\"1\">460</p></progress>"
				+ "<cards><c id=\"72\"><cexp>Pfanne</cexp></c></cards><deleted><d>480:71</d></deleted></res>", 7);
		assertEquals(500, sync.getSyncTime());
		assertEquals(4, sync.getProgress().get(0).getBoxNum());
		assertEquals(1, sync.getProgress().get(0).getNotSure());
		assertEquals(0, sync.getProgress().get(1).getNotSure());
		assertEquals(460, sync.getProgress().get(1).getLearningUpdate());
		assertEquals("Pfanne", sync.getCards().get(0).getcExpression());
		assertEquals(71, sync.getDelete().get(0).get_id());

		assertEquals("Reisen", xml.getListOfTags("<res><r id=\"2\"><t>Reisen</t></r></res>").get(0).createHashmapForObject().get("title"));
		// The card id of the comment comes from the argument 70, not from the XML.
		Comment comment = xml.getListofComments("<res><r id=\"5\"><t>Grüße</t><a>1</a><c>100</c><n>Anna</n></r></res>", 70).get(0);
		assertEquals("Grüße", comment.getText());
		assertEquals(70, comment.getCardId());
		assertEquals("Anna", comment.getAuthor());
		assertEquals("Satz", xml.getListofExamples("<res><r id=\"6\"><t>Satz</t><a>2</a></r></res>", 70).get(0).getText());
		assertEquals(4.5f, xml.getRating("<res><rating>4.5</rating><urating>4</urating></res>", 70).getRating(), 0f);
		// addCard returns the number inside the success element.
		assertEquals(10001, xml.addCard("<success>10001</success>"));
	}

	@Test
	public void databaseKeepsEveryColumnAndDeletesWhatBelongsToACard() {
		db.open();
		// Nearly every argument is distinct, so a value read back from the wrong column shows up
		// in the asserts below.
		db.addSet(new Set(3, "Titel", "de", "en", "enc1", "enc2", "B2", "desc", 4, "Anna", "copy", 2, 3, 11, 12, 13,
				14, 15, 16, 17, 18, 19, 20, 21, 2, 23, 24, 25, 26));
		Set set = db.getSetById(3);
		assertEquals("enc1", set.getLangenc1());
		assertEquals("enc2", set.getLangenc2());
		assertEquals("B2", set.getLvl());
		assertEquals(13, set.getcDate());
		assertEquals(2, set.getAccessStatus());
		assertEquals(23, set.getLastSyncDate());
		assertEquals(26, set.getNumc());
		db.addCardToSet(new Card(30, 3, "exp", "inf", "def", "png", "mp4", 1, 2, 3, 4, 5, 1, 7, 8, 9, 10, 11, 12, "grp",
				13, 14, 15, 16, 17));
		Card c = db.getCardByIdForSet(30, 3);
		assertEquals("png", c.getImgExt());
		assertEquals("mp4", c.getAudioExt());
		assertEquals(5, c.getBoxNum());
		assertEquals(1, c.getNotSure());
		assertEquals(10, c.getLearningUpdate());
		assertEquals("grp", c.getCardGroup());
		assertEquals(17, c.getLocalUpdateDate());

		// Comment 4242 added twice leaves one row, and id 1 adds a second, so there are 2.
		db.addCommentToCard(4242, 30, "eins", 1, "Anna");
		db.addCommentToCard(4242, 30, "zwei", 1, "Anna");
		db.addCommentToCard(1, 30, "eins neu", 1, "Anna");
		assertEquals(2, db.getAllCommentsForCard(30).size());
		assertEquals("eins neu", db.getCommentByIdForCard(1, 30).getText());
		db.addExampleToCard(4242, 30, "Beispiel", 1, "Anna");
		// Author 1 rates 2 and then 3, which leaves one row worth 3, and author 2 rates 5; the
		// overall rating is (3+5)/2 = 4. Author 9 has no rating and reads 0.
		db.addRatingToCard(30, 2, 1, "Anna");
		db.addRatingToCard(30, 3, 1, "Anna");
		db.addRatingToCard(30, 5, 2, "Ben");
		assertEquals(2, db.getAllRatingsForCard(30).size());
		assertEquals(3f, db.getRatingByAuthorForCard(30, 1).getURating(), 0f);
		assertEquals(4f, db.getOverallRatingForCard(30), 0f);
		assertEquals(0f, db.getRatingByAuthorForCard(30, 9).getURating(), 0f);

		// Deleting with true also removes the comments, examples and ratings of the card and
		// records it in the sync-delete list; removing that entry affects 1 row.
		assertTrue(db.deleteCardByIdFromSet(30, 3, true));
		assertEquals(0, db.getAllCommentsForCard(30).size());
		assertEquals(0, db.getAllExamplesForCard(30).size());
		assertEquals(0, db.getAllRatingsForCard(30).size());
		assertEquals(30, db.getAllDeletedCardsForSet(3).get(0).get_id());
		assertEquals(1, db.deleteCardByIdFromSyncDelete(30));
		assertEquals(0, db.getAllDeletedCardsForSet(3).size());
		db.close();
	}

	@Test
	public void saveButtonsWaitForEveryRequiredField() throws Exception {
		VokabelTrainerActivity main = start();
		row(main, 1);
		NeueInhalte inhalte = next(main);
		row(inhalte, 3);
		NeuesSet set = next(inhalte);
		type(set, R.id.txtCreateSetTitle, "Titel");
		type(set, R.id.txtCreateSetDescription, "Text");
		((Spinner) set.findViewById(R.id.spCreateSetLang1)).setSelection(1);
		((Spinner) set.findViewById(R.id.spCreateSetLang2)).setSelection(1);
		// Runs pending main-looper work once, so the button state reflects the spinner choices
		// before it is checked.
		waitFor(() -> true);
		assertFalse(set.findViewById(R.id.btnCreateSet).isClickable());
		((Spinner) set.findViewById(R.id.spCreateSetDifficulty)).setSelection(1);
		// The create button waits for the difficulty as well; clearing the description turns it
		// off again.
		waitFor(() -> set.findViewById(R.id.btnCreateSet).isClickable());
		type(set, R.id.txtCreateSetDescription, "");
		assertFalse(set.findViewById(R.id.btnCreateSet).isClickable());

		LocalSetsTest.addSet(db, 1, "Set", 0);
		Lernen menu = LocalSetsTest.setMenu("Set");
		// Row 2 of the set menu opens the new-card screen, where the word type is also required.
		row(menu, 2);
		NeueKarte card = next(menu);
		type(card, R.id.txtCreateCardExpression, "Haus");
		type(card, R.id.txtCreateCardDefinition, "house");
		assertFalse(card.findViewById(R.id.btnCreateCard).isClickable());
		((Spinner) card.findViewById(R.id.spCreateCardWordType)).setSelection(1);
		waitFor(() -> card.findViewById(R.id.btnCreateCard).isClickable());
		type(card, R.id.txtCreateCardExpression, "");
		assertFalse(card.findViewById(R.id.btnCreateCard).isClickable());
	}

	@Test
	public void sessionStatesOfTheWebService() throws Exception {
		WebServiceHandler ws = new WebServiceHandler();
		// A good login returns "ok:1" and stores user id 1 with an active session; the seed data
		// holds 3 languages.
		assertEquals("ok:1", ws.authenticateUser("anna@example.org", "geheim", "480x800"));
		assertEquals(1, VokabelTrainerActivity.getUserId());
		assertTrue(VokabelTrainerActivity.isSessionActive());
		assertEquals(3, ws.getListOfAllLanguages().size());

		// Empty credentials give user id 0 and still leave the session active.
		ws.authenticateUser("", "", "480x800");
		assertEquals(0, VokabelTrainerActivity.getUserId());
		assertTrue(VokabelTrainerActivity.isSessionActive());

		// A wrong password gives -2, no session and no timeout flag.
		ws.authenticateUser("anna@example.org", "falsch", "480x800");
		assertEquals(-2, VokabelTrainerActivity.getUserId());
		assertFalse(VokabelTrainerActivity.isSessionActive());
		assertFalse(VokabelTrainerActivity.isTimeout());

		// The cookie store is kept across reset, which starts a new server that does not know it.
		// A request then returns an empty list, ends the session and sets the user id to -2.
		ws.authenticateUser("anna@example.org", "geheim", "480x800");
		CookieStore session = VokabelTrainerActivity.getSession();
		reset();
		VokabelTrainerActivity.setSession(session);
		VokabelTrainerActivity.setSessionActive(true);
		VokabelTrainerActivity.setUserId(1);
		assertEquals(0, new WebServiceHandler().getListOfAllLanguages().size());
		assertFalse(VokabelTrainerActivity.isSessionActive());
		assertEquals(-2, VokabelTrainerActivity.getUserId());

		// With minimum version 2, the login sets the update flag and starts no session.
		reset(2);
		new WebServiceHandler().authenticateUser("anna@example.org", "geheim", "480x800");
		assertTrue(VokabelTrainerActivity.isUpdate());
		assertFalse(VokabelTrainerActivity.isSessionActive());

		reset();
		// With no server running, login returns "" and sets the timeout flag.
		stopServer();
		assertEquals("", new WebServiceHandler().authenticateUser("anna@example.org", "geheim", "480x800"));
		assertTrue(VokabelTrainerActivity.isTimeout());
	}

	@Test
	public void synchroniseMergesTheServersChangesIntoTheSet() throws Exception {
		// Stores the credentials in the UserLogin preferences before the main screen starts.
		login("anna@example.org", "geheim");
		start();
		OnlineTest.download(103);
		// Waits over a second so that the times of the edits below, counted in seconds, fall after
		// the download.
		Thread.sleep(1100);
		WebServiceHandler ben = new WebServiceHandler();
		ben.authenticateUser("ben@example.org", "passwort", "480x800");
		Card tag = card(3001, 103);
		tag.setcDefinition("the day");
		// A modification date 5 s ahead makes the server's edit newer than the local copy.
		tag.setmDate(System.currentTimeMillis() / 1000 + 5);
		ben.editCard(tag);
		ben.deleteCard(new Card(3003, 103));
		// The progress entry for card 3002 is box 5, status 1 and an update time 5 s ahead.
		learnedElsewhere("anna@example.org", "geheim", 103, new int[] { 3002, 5, 1, (int) (System.currentTimeMillis() / 1000 + 5) });

		Lernen menu = LocalSetsTest.setMenu("Alltag im Kurs");
		// Row 4 starts the synchronisation, which reports its result in a dialog.
		row(menu, 4);
		assertEquals(menu.getString(R.string.syncSuccessfull), message(answer()));
		assertEquals("the day", card(3001, 103).getcDefinition());
		assertEquals(5, card(3002, 103).getBoxNum());
		db.open();
		// The card deleted on the server is gone here too, leaving two.
		assertEquals(2, db.getAllCardsForSet(103).size());
		assertTrue(db.getSetById(103).getLastSyncDate() > 0);
		db.close();
	}
}
