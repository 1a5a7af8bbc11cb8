package de.miletor.vokabelTrainer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.objects.Card;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import vocabserver.VocabServer;

/** Drives the app's screens as a user would, against the stand-in server in stubs/. */
final class Screens {

	/**
	 * The port is kept across resets so the URL published in vocab.url stays valid. A value of 0
	 * before the first start lets the server pick a port.
	 */
	private static VocabServer server;
	private static int port;

	private Screens() {
	}

	/** a fresh server (seed data, minimum app version) on the same port, and the app's static state reset */
	static void reset(int minVersion) throws Exception {
		// The old server must stop first, because the new one binds the same port.
		if (server != null) {
			server.stop();
		}
		server = new VocabServer(port, minVersion, Paths.get("stubs/vocabserver/data.txt"));
		server.start();
		if (port == 0) {
			port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/.*", "$1"));
			System.setProperty("vocab.url", server.url());
		}
		// The app keeps its session, user and flags in statics that survive from test to test. A
		// user id of -2 means no login.
		VokabelTrainerActivity.setSession(null);
		VokabelTrainerActivity.setSessionActive(false);
		VokabelTrainerActivity.setUserId(-2);
		VokabelTrainerActivity.setTimeout(false);
		VokabelTrainerActivity.setUpdate(false);
		VokabelTrainerActivity.setAudioOn(false);
		VokabelTrainerActivity.dialog = null;
		Lernen.syncSuccess = true;
		// Gives the external folder 100000 blocks so the app sees free storage.
		ShadowStatFs.registerStats(DatabaseAdapter.getExternalFolder(), 100000, 100000, 100000);
	}

	static void reset() throws Exception {
		reset(1);
	}

	static void stopServer() {
		server.stop();
	}

	static void login(String user, String password) {
		// commit writes at once, so a screen started right after reads the login.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserLogin", 0).edit().putString("username", user)
				.putString("password", password).commit();
	}

	static VokabelTrainerActivity start() {
		return Robolectric.buildActivity(VokabelTrainerActivity.class, new Intent()).setup().get();
	}

	/** the screen that the given one started last */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		// Robolectric hands out each started intent only once, so repeated calls walk through the
		// screens in the order they were started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started by " + from.getClass().getSimpleName(), i);
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	static void row(ListActivity screen, int position) {
		// No view is passed, and the position doubles as the row id.
		screen.getListView().performItemClick(null, position, position);
	}

	/** taps the view, which must have room on the screen */
	static void click(Activity screen, int id) {
		// Posted work and layout run first, so the height checked below is real.
		shadowOf(Looper.getMainLooper()).idle();
		View view = screen.findViewById(id);
		// A user cannot tap a view with zero height, so the test fails instead.
		assertTrue("no room to tap " + screen.getResources().getResourceEntryName(id), view.isShown() && view.getHeight() > 0);
		view.performClick();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static boolean visible(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** runs posted work until the condition holds, while the app's threads go on */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of 20 ms, about 10 seconds, run before failing.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** the last dialog shown that is not a "please wait" dialog, once there is one */
	static AlertDialog answer() throws Exception {
		// A ProgressDialog is also an AlertDialog, so it is skipped. A dismissed dialog does not
		// count.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	static void yes(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the user's learning progress of the cards (box, status, update), sent to the server from another device */
	static void learnedElsewhere(String user, String password, int setId, int[]... progress) {
		// Logs in as a separate client, so the progress reaches the server as it would from
		// another device.
		WebServiceHandler otherDevice = new WebServiceHandler();
		otherDevice.authenticateUser(user, password, "480x800");
		Set learned = new Set(setId, "");
		learned.setCards(new ArrayList<Card>());
		// Each array is {card id, box, learning status, learning update}.
		for (int[] p : progress) {
			Card c = new Card(p[0], setId);
			c.setBoxNum(p[1]);
			c.setLearningStatus(p[2]);
			c.setLearningUpdate(p[3]);
			learned.getCards().add(c);
		}
		otherDevice.synchronise(learned);
		otherDevice.close();
	}

	/** the card as the app's database holds it */
	static Card card(int id, int setId) {
		// A new adapter on each call reads what the app has written so far.
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		db.open();
		Card c = db.getCardByIdForSet(id, setId);
		db.close();
		return c;
	}
}
