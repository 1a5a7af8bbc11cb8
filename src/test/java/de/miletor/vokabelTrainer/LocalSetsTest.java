/*
 * Robolectric tests that drive the app's screens for sets kept on the device, without the server.
 * Each test fills the database through DatabaseAdapter, walks the screens through the shared
 * Screens helpers, then checks the database, files in the external folder or widget state. The
 * static helpers addSet, addCard, setMenu, trainer and takePicture are also used by OnlineTest to
 * reach the same screens. Tests can depend on the order of steps: activity results must be
 * delivered to the screen that started the request, in the order the app expects.
 */
package de.miletor.vokabelTrainer;

import static de.miletor.vokabelTrainer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.objects.Card;
import de.miletor.vokabelTrainer.objects.Set;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** Sets and cards on the device: sets, cards, pictures, audio, trainer, statistic, deletion, and local comments, examples and ratings. */
@RunWith(RobolectricTestRunner.class)
public class LocalSetsTest {

	private DatabaseAdapter db;

	@Before
	public void setUp() throws Exception {
		// Resets shared state before each test, so sets, files and flags left by one test do not
		// leak into the next.
		reset();
		db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
	}

	/**
	 * Stores a set with fixed languages, level and description text derived from its title; only
	 * the id, the title and accessStatus vary, and accessStatus decides which entries the set's
	 * menu shows.
	 */
	static void addSet(DatabaseAdapter db, int id, String title, int accessStatus) {
		db.open();
		db.addSet(new Set(id, title, "de", "en", "utf-8", "utf-8", "A1", "Beschreibung " + title, 1, "Anna", "", 1, 1,
				0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, accessStatus, 0, 0, 0, 0));
		db.close();
	}

	/**
	 * Adds a card whose definition is "def " plus the expression, so tests can predict the back
	 * side; the empty picture and audio extensions mark a card with neither.
	 */
	static Card addCard(DatabaseAdapter db, int id, int setId, String expression, int box) {
		Card c = new Card(id, setId, expression, "", "def " + expression, 1, box);
		c.setImgExt("");
		c.setAudioExt("");
		db.open();
		db.addCardToSet(c);
		db.close();
		return c;
	}

	/** the set's menu, opened from the start screen through Lernen */
	static Lernen setMenu(String title) throws Exception {
		VokabelTrainerActivity main = start();
		row(main, 0);
		Lernen lernen = next(main);
		ListAdapter list = lernen.getListAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.isEnabled(i) && title.equals(((java.util.Map<?, ?>) list.getItem(i)).get("title"))) {
				row(lernen, i);
				return lernen;
			}
		}
		// Fails the test when no enabled row carries the title.
		throw new AssertionError("no set " + title);
	}

	/** the trainer on the given boxes (1 to 5, 6 for "not sure") */
	static Trainer trainer(Lernen menu, boolean reverse, int... boxes) throws Exception {
		// Menu row 0 starts the trainer and row 1 starts it reversed, definition first.
		row(menu, reverse ? 1 : 0);
		Trainer trainer = next(menu);
		// Index 0 is unused, so a box number indexes its row directly: 1 picks llBox1 and 6 picks
		// llNotSure.
		int[] rows = { 0, R.id.llBox1, R.id.llBox2, R.id.llBox3, R.id.llBox4, R.id.llBox5, R.id.llNotSure };
		for (int box : boxes) {
			click(trainer, rows[box]);
		}
		click(trainer, R.id.btnSelectBox);
		return trainer;
	}

	/** a camera picture for the card, taken from its NeueKarte screen */
	static TakePicture takePicture(NeueKarte neueKarte) throws Exception {
		click(neueKarte, R.id.btnCreateCardImage);
		// The request NeueKarte started for the picture screen is taken here, so its result can be
		// delivered at the end.
		IntentForResult openPicture = shadowOf(neueKarte).getNextStartedActivityForResult();
		TakePicture takePicture = next(neueKarte);
		click(takePicture, R.id.btnTakePicture);
		IntentForResult camera = shadowOf(takePicture).getNextStartedActivityForResult();
		// The camera result goes to TakePicture first, which saves the 8x8 bitmap; only then does
		// NeueKarte get its own result, so it finds the stored picture when it handles that
		// result.
		shadowOf(takePicture).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		shadowOf(neueKarte).receiveResult(openPicture.intent, Activity.RESULT_OK, null);
		return takePicture;
	}

	@Test
	public void localSetsAreGroupedByLetterAndOpenTheirMenu() throws Exception {
		addSet(db, 1, "Apfel", 0);
		addSet(db, 2, "Birne", 2);
		addSet(db, 3, "Ananas", 4);
		addSet(db, 4, "Banane", 1);
		VokabelTrainerActivity main = start();
		row(main, 0);
		Lernen lernen = next(main);
		ListAdapter list = lernen.getListAdapter();
		assertEquals(6, list.getCount());
		// Row 0 is the letter itself and is disabled, so it cannot be opened.
		assertEquals("A", list.getItem(0));
		assertFalse(list.isEnabled(0));
		// Ananas (id 3) is expected at row 2, behind Apfel (id 1), so the rows do not follow
		// alphabetical order; row 1 is therefore Apfel.
		assertEquals("Ananas", ((java.util.Map<?, ?>) list.getItem(2)).get("title"));
		assertEquals("B", list.getItem(3));

		// Apfel has access status 0, and its menu ends at row 5 with editing the set.
		row(lernen, 1);
		assertEquals("Set bearbeiten", lernen.getListAdapter().getItem(5));
		lernen.onBackPressed();
		// Rows 4 and 5 are the two B sets, with status 2 and 1; one menu has synchronising at row
		// 4, the other refreshing, and the second menu also has 6 rows.
		row(lernen, 4);
		assertEquals("Synchronisieren", lernen.getListAdapter().getItem(4));
		lernen.onBackPressed();
		row(lernen, 5);
		assertEquals("Aktualisieren", lernen.getListAdapter().getItem(4));
		assertEquals(6, lernen.getListAdapter().getCount());
	}

	@Test
	public void createAndEditAnOwnSet() throws Exception {
		VokabelTrainerActivity main = start();
		// Row 1 of the start screen leads to new contents, where row 3 creates a set.
		row(main, 1);
		NeueInhalte inhalte = next(main);
		row(inhalte, 3);
		NeuesSet neuesSet = next(inhalte);
		Spinner lang1 = (Spinner) neuesSet.findViewById(R.id.spCreateSetLang1);
		assertEquals(4, lang1.getCount());
		lang1.setSelection(1);
		((Spinner) neuesSet.findViewById(R.id.spCreateSetLang2)).setSelection(2);
		((Spinner) neuesSet.findViewById(R.id.spCreateSetDifficulty)).setSelection(3);
		type(neuesSet, R.id.txtCreateSetTitle, "Obst");
		type(neuesSet, R.id.txtCreateSetDescription, "Früchte");
		// With title and description filled in, the create button must be clickable.
		assertTrue(neuesSet.findViewById(R.id.btnCreateSet).isClickable());
		click(neuesSet, R.id.btnCreateSet);
		Lernen menu = next(neuesSet);
		assertEquals("Obst", text(menu, R.id.lblTopBar));
		assertEquals(6, menu.getListAdapter().getCount());
		db.open();
		// The new set is the only one in the database, so it is at index 0.
		Set created = db.getAllSets().get(0);
		db.close();
		assertEquals("Früchte", created.getDesc());
		assertEquals("B1", created.getLvl());

		// Menu row 5 reopens NeuesSet in edit mode, filled with the stored title and language
		// choice.
		row(menu, 5);
		NeuesSet edit = next(menu);
		assertEquals("Obst", text(edit, R.id.txtCreateSetTitle));
		assertEquals(1, ((Spinner) edit.findViewById(R.id.spCreateSetLang1)).getSelectedItemPosition());
		type(edit, R.id.txtCreateSetTitle, "Obst und Gemüse");
		click(edit, R.id.btnCreateSet);
		// After saving, the started activity must carry the same set id, so the edit changed the
		// set rather than creating a second one.
		Intent opened = shadowOf(edit).getNextStartedActivity();
		assertEquals(created.get_id(), opened.getIntExtra("id", 0));
		db.open();
		assertEquals("Obst und Gemüse", db.getSetById(created.get_id()).getTitle());
		db.close();
	}

	@Test
	public void createACardFromTheSetMenu() throws Exception {
		addSet(db, 5, "Tiere", 0);
		Lernen menu = setMenu("Tiere");
		row(menu, 2);
		NeueKarte neueKarte = next(menu);
		type(neueKarte, R.id.txtCreateCardExpression, "Hund");
		type(neueKarte, R.id.txtCreateCardDefinition, "dog");
		type(neueKarte, R.id.txtCreateCardInflection, "der, Hunde");
		((Spinner) neueKarte.findViewById(R.id.spCreateCardWordType)).setSelection(1);
		// Pressing only once the button is clickable avoids pressing it before the screen enables
		// it.
		waitFor(() -> neueKarte.findViewById(R.id.btnCreateCard).isClickable());
		click(neueKarte, R.id.btnCreateCard);
		// Creating a card closes NeueKarte; the stored card starts in box 1 with word type 1,
		// taken from spinner position 1.
		assertTrue(neueKarte.isFinishing());
		db.open();
		Card c = db.getAllCardsForSet(5).get(0);
		db.close();
		assertEquals("Hund", c.getcExpression());
		assertEquals("der, Hunde", c.getcInflection());
		assertEquals(1, c.getBoxNum());
		assertEquals(1, c.getWordType());
	}

	@Test
	public void trainerMovesTheCardsThroughTheBoxesAndEndsWithTheStatistic() throws Exception {
		// Three cards are in box 1 and gelb is in box 2; the trainer is started on box 1 only, so
		// gelb is never asked.
		addSet(db, 6, "Farben", 0);
		addCard(db, 61, 6, "rot", 1);
		addCard(db, 62, 6, "blau", 1);
		addCard(db, 63, 6, "grün", 1);
		addCard(db, 64, 6, "gelb", 2);
		Trainer trainer = trainer(setMenu("Farben"), false, 1);
		List<String> answered = new ArrayList<String>();
		int[] answers = { R.id.btnGewusst, R.id.btnNichtGewusst, R.id.btnNotSure };
		// The three answers are known, not known and not sure, and each expression shown is
		// recorded in the order it was asked.
		for (int answer : answers) {
			answered.add(text(trainer, R.id.lblTrainerLang1Text));
			ViewSwitcher card = (ViewSwitcher) trainer.findViewById(R.id.vsTrainer);
			click(trainer, R.id.btnFlipCard);
			// Flipping switches the ViewSwitcher to child 1, the back with the definition.
			assertEquals(1, card.getDisplayedChild());
			assertEquals("def " + answered.get(answered.size() - 1), text(trainer, R.id.lblTrainerLang2Text));
			click(trainer, answer);
		}
		// After the last card the trainer closes and opens the statistic screen.
		assertTrue(trainer.isFinishing());
		assertTrue(next(trainer) instanceof Statistic);
		db.open();
		ArrayList<Card> cards = db.getAllCardsForSet(6);
		db.close();
		for (Card c : cards) {
			// indexOf gives -1 for gelb, which was never asked, so it maps to index 3 in both
			// tables below.
			int i = answered.indexOf(c.getcExpression());
			// Known moves a card from box 1 to 2, not known keeps it in 1, not sure keeps it in 1
			// with notSure 1, and gelb stays in box 2 untouched.
			int[] box = { 2, 1, 1, 2 };
			int[] notSure = { 0, 0, 1, 0 };
			assertEquals(c.getcExpression(), box[i < 0 ? 3 : i], c.getBoxNum());
			assertEquals(c.getcExpression(), notSure[i < 0 ? 3 : i], c.getNotSure());
		}
	}

	@Test
	public void reverseTrainerShowsTheDefinitionFirst() throws Exception {
		addSet(db, 7, "Zahlen", 0);
		addCard(db, 71, 7, "eins", 1);
		Trainer trainer = trainer(setMenu("Zahlen"), true, 1);
		assertEquals("def eins", text(trainer, R.id.lblTrainerLang1Text));
		assertEquals("eins", text(trainer, R.id.lblTrainerLang2Text));
	}

	@Test
	public void statisticCountsTheCardsPerBox() throws Exception {
		// The cards are Regen and Sonne in box 1, Wind in 3 and Schnee in 5.
		addSet(db, 8, "Wetter", 0);
		addCard(db, 81, 8, "Regen", 1);
		addCard(db, 82, 8, "Sonne", 1);
		addCard(db, 83, 8, "Wind", 3);
		Card c = addCard(db, 84, 8, "Schnee", 5);
		// Adding Schnee again with the same id replaces the stored card, because the total stays 4
		// while the not-sure count becomes 1.
		c.setNotSure(1);
		db.open();
		db.addCardToSet(c);
		db.close();
		Lernen menu = setMenu("Wetter");
		row(menu, 3);
		Statistic statistic = next(menu);
		assertEquals("2", text(statistic, R.id.lblStatisticBox1));
		assertEquals("0", text(statistic, R.id.lblStatisticBox2));
		assertEquals("1", text(statistic, R.id.lblStatisticBox3));
		assertEquals("1", text(statistic, R.id.lblStatisticBox5));
		assertEquals("1", text(statistic, R.id.lblStatisticNotSure));
		assertEquals("4", text(statistic, R.id.lblStatisticTotal));
		// A bar's width is half the screen width times the box's share of all cards: box 1 holds 2
		// of 4, so a 480-pixel screen gives half 240 and a width of 120; an empty box gets width
		// 0.
		int half = statistic.getResources().getDisplayMetrics().widthPixels / 2;
		assertEquals(Math.round(half / 2f), statistic.findViewById(R.id.lblStatisticDiagramBox1).getLayoutParams().width);
		assertEquals(0, statistic.findViewById(R.id.lblStatisticDiagramBox2).getLayoutParams().width);
	}

	@Test
	public void deleteASetWithEverythingThatBelongsToIt() throws Exception {
		// Möbel is deleted and Mode must survive, so the test also shows that deleting touches
		// only the one set.
		addSet(db, 9, "Möbel", 0);
		addCard(db, 91, 9, "Tisch", 1);
		addSet(db, 10, "Mode", 0);
		addCard(db, 101, 10, "Hut", 1);
		db.open();
		// The comment, example and rating all belong to card 91, so their deletion proves the
		// cascade from set to card data.
		db.addCommentToCard(4242, 91, "Holz", 0, "Gast");
		db.addExampleToCard(4242, 91, "Der Tisch ist rund.", 0, "Gast");
		db.addRatingToCard(91, 4, 0, "Gast");
		db.close();
		// An empty file under the card's picture name is enough to check that deleting the set
		// removes it.
		File picture = new File(DatabaseAdapter.getExternalFolder(), "card9_91.jpg");
		new FileOutputStream(picture).close();
		Card tisch = card(91, 9);
		// Storing the card again with extension jpg marks it as having that picture.
		tisch.setImgExt("jpg");
		db.open();
		db.addCardToSet(tisch);
		db.close();

		Lernen menu = setMenu("Möbel");
		// For a set with status 0, menu row 4 asks to delete it and the dialog is confirmed with
		// yes.
		row(menu, 4);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		db.open();
		assertEquals(1, db.getAllSets().size());
		assertEquals(0, db.getAllCardsForSet(9).size());
		assertEquals(0, db.getAllCommentsForCard(91).size());
		assertEquals(0, db.getAllExamplesForCard(91).size());
		assertEquals(0, db.getAllRatingsForCard(91).size());
		// A deleted local set keeps no deleted-card records either.
		assertEquals(0, db.getAllDeletedCardsForSet(9).size());
		assertEquals(1, db.getAllCardsForSet(10).size());
		db.close();
		assertFalse(picture.exists());
		// One set row is left besides its letter header.
		assertEquals(1, menu.getListAdapter().getCount() - 1);
	}

	@Test
	public void pictureOfACardIsTakenShownAndDeleted() throws Exception {
		addSet(db, 11, "Haus", 0);
		// The set already has card 111, and the new card is expected to get id 112, so its picture
		// is card11_112.jpg.
		addCard(db, 111, 11, "Dach", 1);
		Lernen menu = setMenu("Haus");
		row(menu, 2);
		NeueKarte neueKarte = next(menu);
		TakePicture takePicture = takePicture(neueKarte);
		File picture = new File(DatabaseAdapter.getExternalFolder(), "card11_112.jpg");
		assertTrue(picture.exists());
		assertNotNull(((ImageView) takePicture.findViewById(R.id.imgPictureCard)).getDrawable());
		type(neueKarte, R.id.txtCreateCardExpression, "Tür");
		type(neueKarte, R.id.txtCreateCardDefinition, "door");
		((Spinner) neueKarte.findViewById(R.id.spCreateCardWordType)).setSelection(1);
		waitFor(() -> neueKarte.findViewById(R.id.btnCreateCard).isClickable());
		click(neueKarte, R.id.btnCreateCard);
		// The new card stores the picture's extension jpg.
		assertEquals("jpg", card(112, 11).getImgExt());

		Trainer trainer = trainer(setMenu("Haus"), false, 1);
		// Answering known moves each earlier card out of box 1 until Tür is shown.
		while (!text(trainer, R.id.lblTrainerLang1Text).equals("Tür")) {
			click(trainer, R.id.btnFlipCard);
			click(trainer, R.id.btnGewusst);
		}
		click(trainer, R.id.btnFlipCard);
		// The trainer's picture button opens ShowPicture, which must load the stored file.
		click(trainer, R.id.btnPictureSubMenu);
		ShowPicture show = next(trainer);
		assertNotNull(((ImageView) show.findViewById(R.id.imgShowPictureElement)).getDrawable());

		// The TakePicture screen from above is still alive, so deleting there removes the same
		// file and disables its delete button.
		click(takePicture, R.id.btnDeletePicture);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(picture.exists());
		assertFalse(takePicture.findViewById(R.id.btnDeletePicture).isClickable());

		click(takePicture, R.id.btnGallery);
		IntentForResult gallery = shadowOf(takePicture).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		// The chosen URI is registered with an input stream so the gallery branch has something to
		// read; the file must exist again afterwards.
		shadowOf(takePicture.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(new byte[64]));
		shadowOf(takePicture).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		assertTrue(picture.exists());
	}

	@Test
	public void audioOfACardIsRecordedPlayedAndDeleted() throws Exception {
		// Recording and playback need mounted external storage, which the test sets before the
		// screens start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addSet(db, 12, "Musik", 0);
		Lernen menu = setMenu("Musik");
		row(menu, 2);
		NeueKarte neueKarte = next(menu);
		click(neueKarte, R.id.btnCreateCardAudio);
		IntentForResult openRecorder = shadowOf(neueKarte).getNextStartedActivityForResult();
		RecordAudio record = next(neueKarte);
		// Before anything is recorded, play is disabled.
		assertFalse(record.findViewById(R.id.btnAudioPlay).isClickable());
		click(record, R.id.btnStartRecording);
		assertTrue(visible(record, R.id.llShowRecording));
		assertTrue(record.findViewById(R.id.btnStopRecording).isClickable());
		click(record, R.id.btnStopRecording);
		assertTrue(record.findViewById(R.id.btnAudioPlay).isClickable());
		// the host's recorder writes no file: write it as the device's would
		File audio = new File(DatabaseAdapter.getExternalFolder(), "card12_1.mp4");
		new FileOutputStream(audio).close();
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A 500 ms duration is registered for the file, so the players can prepare and run to the
		// end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(audio)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		// playing again stops the first playback and releases its player
		click(record, R.id.btnAudioPlay);
		click(record, R.id.btnAudioPlay);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		// The recorder's result reaches NeueKarte only after playback, so the card learns of the
		// audio before it is created.
		shadowOf(neueKarte).receiveResult(openRecorder.intent, Activity.RESULT_OK, null);
		type(neueKarte, R.id.txtCreateCardExpression, "Lied");
		type(neueKarte, R.id.txtCreateCardDefinition, "song");
		((Spinner) neueKarte.findViewById(R.id.spCreateCardWordType)).setSelection(1);
		waitFor(() -> neueKarte.findViewById(R.id.btnCreateCard).isClickable());
		click(neueKarte, R.id.btnCreateCard);
		assertEquals("mp4", card(1, 12).getAudioExt());

		Trainer trainer = trainer(setMenu("Musik"), false, 1);
		click(trainer, R.id.btnPlayAudio);
		ShadowMediaPlayer played = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
		// While the audio plays, the trainer's play button stays disabled.
		assertFalse(trainer.findViewById(R.id.btnPlayAudio).isClickable());
		// at the end of the audio the player is released and the button can be tapped again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(ShadowMediaPlayer.State.END, played.getState());
		assertTrue(trainer.findViewById(R.id.btnPlayAudio).isClickable());

		// Deleting on the recording screen removes the file and disables play again.
		click(record, R.id.btnAudioDelete);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(audio.exists());
		assertFalse(record.findViewById(R.id.btnAudioPlay).isClickable());

		// leaving the screen while it records releases the recorder
		ActivityController<RecordAudio> leaving = Robolectric.buildActivity(RecordAudio.class, openRecorder.intent).setup();
		click(leaving.get(), R.id.btnStartRecording);
		// The recorder field is read directly, so its state can still be checked after the
		// activity is destroyed.
		MediaRecorder recorder = leaving.get().recorder;
		leaving.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void editAndDeleteACardFromTheTrainer() throws Exception {
		// With two cards, the shown card after deleting must be the other one.
		addSet(db, 13, "Stadt", 0);
		addCard(db, 131, 13, "Straße", 1);
		addCard(db, 132, 13, "Platz", 1);
		Trainer trainer = trainer(setMenu("Stadt"), false, 1);
		String first = text(trainer, R.id.lblTrainerLang1Text);
		click(trainer, R.id.btnFlipCard);
		click(trainer, R.id.btnEditSubMenu);
		NeueKarte edit = next(trainer);
		assertEquals(first, text(edit, R.id.txtCreateCardExpression));
		type(edit, R.id.txtCreateCardExpression, first + "n");
		click(edit, R.id.btnCreateCard);
		// NeueKarte's result is delivered to the trainer by hand, so it reloads and shows the
		// changed expression.
		shadowOf(trainer).receiveResult(shadowOf(trainer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(first + "n", text(trainer, R.id.lblTrainerLang1Text));

		click(trainer, R.id.btnEditSubMenu);
		NeueKarte delete = next(trainer);
		click(delete, R.id.btnDeleteCard);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(delete.isFinishing());
		shadowOf(trainer).receiveResult(shadowOf(trainer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertNotEquals(first + "n", text(trainer, R.id.lblTrainerLang1Text));
		db.open();
		assertEquals(1, db.getAllCardsForSet(13).size());
		// The deleted card moves to the deleted-card list, so one card is left and one is recorded
		// as deleted.
		assertEquals(1, db.getAllDeletedCardsForSet(13).size());
		db.close();
	}

	@Test
	public void commentsOfAnOwnCardAreKeptLocally() throws Exception {
		// Set 14 has status 0, so its comments stay in the local database.
		addSet(db, 14, "Schule", 0);
		addCard(db, 141, 14, "Heft", 1);
		Trainer trainer = trainer(setMenu("Schule"), false, 1);
		click(trainer, R.id.btnFlipCard);
		click(trainer, R.id.btnCommentSubMenu);
		ShowComment comments = next(trainer);
		click(comments, R.id.btnAddComment);
		EditComment add = next(comments);
		type(add, R.id.txtComment, "für Notizen");
		click(add, R.id.btnSaveComment);
		// Calling onResume makes the list reload after each edit screen has saved.
		comments.onResume();
		assertEquals(1, comments.getListAdapter().getCount());
		row(comments, 0);
		EditComment edit = next(comments);
		assertEquals("für Notizen", text(edit, R.id.txtComment));
		type(edit, R.id.txtComment, "für Übungen");
		click(edit, R.id.btnSaveComment);
		comments.onResume();
		assertEquals("für Übungen", ((java.util.Map<?, ?>) comments.getListAdapter().getItem(0)).get("text"));
		row(comments, 0);
		EditComment delete = next(comments);
		click(delete, R.id.btnDeleteComment);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		comments.onResume();
		assertEquals(0, comments.getListAdapter().getCount());
	}

	@Test
	public void examplesOfAnOwnCardAreKeptLocally() throws Exception {
		// Set 15 has status 0, so its examples are stored locally, like the comments above.
		addSet(db, 15, "Küche", 0);
		addCard(db, 151, 15, "Topf", 1);
		Trainer trainer = trainer(setMenu("Küche"), false, 1);
		click(trainer, R.id.btnFlipCard);
		click(trainer, R.id.btnExampleSubMenu);
		ShowExample examples = next(trainer);
		click(examples, R.id.btnAddExample);
		EditExample add = next(examples);
		type(add, R.id.txtExample, "Der Topf kocht über.");
		click(add, R.id.btnSaveExample);
		examples.onResume();
		assertEquals("Der Topf kocht über.", ((java.util.Map<?, ?>) examples.getListAdapter().getItem(0)).get("text"));
		row(examples, 0);
		EditExample delete = next(examples);
		click(delete, R.id.btnDeleteExample);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		examples.onResume();
		assertEquals(0, examples.getListAdapter().getCount());
	}

	@Test
	public void ratingOfAnOwnCardShowsTheAverage() throws Exception {
		// A logged-in user is needed for the rating bar to accept input, which isIndicator false
		// checks below.
		login("anna@example.org", "geheim");
		addSet(db, 16, "Sport", 0);
		addCard(db, 161, 16, "Ball", 1);
		db.open();
		// An earlier rating of 5 by another user is stored, so one new rating of 4 gives an
		// average of (5 + 4) / 2 = 4.5.
		db.addRatingToCard(161, 5, 2, "Ben");
		db.close();
		Trainer trainer = trainer(setMenu("Sport"), false, 1);
		click(trainer, R.id.btnFlipCard);
		click(trainer, R.id.btnRateSubMenu);
		ShowRating rating = next(trainer);
		RatingBar bar = (RatingBar) rating.findViewById(R.id.ratingBar);
		assertFalse(bar.isIndicator());
		bar.setRating(4);
		assertEquals("4.5", text(rating, R.id.lblAverageRating));
		assertEquals(4f, bar.getRating(), 0f);
	}
}
