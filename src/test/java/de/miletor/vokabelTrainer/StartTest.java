/*
 * Robolectric tests that drive the app from its start activity through the impressum and help
 * pages, the options menu and the login form, checking alert dialogs, toasts, stored preferences
 * and the static state of VokabelTrainerActivity. The statically imported Screens helpers start
 * activities, click and fill views and return the screen each step opens, and every test begins
 * from reset(). Language and audio choices only show after a later start(), so those tests restart
 * the main screen between steps.
 */
package de.miletor.vokabelTrainer;

import static de.miletor.vokabelTrainer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, impressum and help, options menu, login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// User id, timeout, session and audio flags are read through static VokabelTrainerActivity
		// accessors, so resetting here keeps one test's login or settings out of the next.
		reset();
	}

	@Test
	public void startShowsMenuAndLogsInWithSavedCredentials() {
		// Credentials are saved before start() so that the start itself logs in; success shows as
		// user id 1 and as no alert dialog.
		login("anna@example.org", "geheim");
		VokabelTrainerActivity main = start();
		ListView menu = main.getListView();
		assertEquals(3, menu.getAdapter().getCount());
		assertEquals("NEUE INHALTE", menu.getAdapter().getItem(1));
		assertEquals(1, VokabelTrainerActivity.getUserId());
		assertEquals("Angemeldet", text(main, R.id.lblMainLoggedIn));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startTellsWhenTheServerCannotBeReached() {
		// With the server stopped, start() sets the timeout flag, shows the sessionTimedOut alert
		// and labels the user as not logged in.
		stopServer();
		VokabelTrainerActivity main = start();
		assertTrue(VokabelTrainerActivity.isTimeout());
		assertEquals(main.getString(R.string.sessionTimedOut), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("Nicht angemeldet", text(main, R.id.lblMainLoggedIn));
	}

	@Test
	public void startAsksForANewerAppWhenTheServerDoes() throws Exception {
		// Under reset(2) the start answers with the updateApp dialog and leaves no active session.
		reset(2);
		VokabelTrainerActivity main = start();
		assertEquals(main.getString(R.string.updateApp), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(VokabelTrainerActivity.isSessionActive());
	}

	@Test
	public void impressumAndHelpOpenEachOther() throws Exception {
		VokabelTrainerActivity main = start();
		click(main, R.id.lblMainImpressum);
		Impressum impressum = next(main);
		assertEquals("file:///android_asset/impressum.html",
				shadowOf((WebView) impressum.findViewById(R.id.wvImpressum)).getLastLoadedUrl());
		click(impressum, R.id.btnImpressumHelp);
		Help help = next(impressum);
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.wvHelp)).getLastLoadedUrl());
		// read() returns -1 on an empty stream, so a value above 0 proves help.html exists and its
		// first byte is non-zero.
		assertTrue(help.getAssets().open("help.html").read() > 0);
		click(help, R.id.btnHelpImpressum);
		assertTrue(next(help) instanceof Impressum);
	}

	@Test
	public void optionsMenuSetsLanguageAudioAndImageSize() throws Exception {
		VokabelTrainerActivity main = start();
		row(main, 0);
		Lernen lernen = next(main);
		shadowOf(lernen).clickMenuItem(R.id.menuLanguage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The new language shows only after a restart, which is why this step checks just the
		// toast and start() is called again further down.
		assertEquals(lernen.getString(R.string.languageChangeRestart), ShadowToast.getTextOfLatestToast());

		row(main, 2);
		Benutzerdaten benutzerdaten = next(main);
		shadowOf(benutzerdaten).clickMenuItem(R.id.menuAudio);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(benutzerdaten).clickMenuItem(R.id.menuImageSize);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("UserLogin", 0);
		// The image size choice is stored under screenDimension in the UserLogin preferences and
		// must match the static getter.
		assertEquals(user.getString("screenDimension", null), VokabelTrainerActivity.getImageSize());
		shadowOf(benutzerdaten).clickMenuItem(R.id.menuImpressum);
		assertTrue(next(benutzerdaten) instanceof Impressum);

		// The flag is cleared in memory only, so a true isAudioOn after start() proves the audio
		// choice made above was saved and read back.
		VokabelTrainerActivity.setAudioOn(false);
		main = start();
		assertEquals("en", Locale.getDefault().getLanguage());
		assertTrue(VokabelTrainerActivity.isAudioOn());
		assertEquals("NEW CONTENTS", main.getListAdapter().getItem(1));
		row(main, 2);
		benutzerdaten = next(main);
		assertEquals("Save and log in", text(benutzerdaten, R.id.btnLogin));
		shadowOf(benutzerdaten).clickMenuItem(R.id.menuLanguage);
		// Item 0 switches back to German, which again appears only after the next start().
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		main = start();
		row(main, 2);
		assertEquals("Speichern und anmelden", text(next(main), R.id.btnLogin));
	}

	@Test
	public void loginSavesTheDataAndSaysWhetherItWorked() throws Exception {
		Benutzerdaten screen = openLogin();
		click(screen, R.id.llInfoBenutzerdaten);
		assertTrue(visible(screen, R.id.lblInfoBenutzerdaten));
		type(screen, R.id.txtEMail, "anna@example.org");
		type(screen, R.id.txtPassword, "geheim");
		click(screen, R.id.btnLogin);
		// A successful login names the e-mail in the dialog and stores the password in the
		// UserLogin preferences.
		assertEquals("Angemeldet anna@example.org", message(answer()));
		assertEquals("geheim", RuntimeEnvironment.getApplication().getSharedPreferences("UserLogin", 0).getString("password", ""));

		screen = openLogin();
		type(screen, R.id.txtEMail, "");
		type(screen, R.id.txtPassword, "");
		click(screen, R.id.btnLogin);
		// Empty fields give "not logged in" rather than the failure dialog.
		assertEquals("Nicht angemeldet", message(answer()));

		screen = openLogin();
		type(screen, R.id.txtEMail, "anna@example.org");
		type(screen, R.id.txtPassword, "falsch");
		click(screen, R.id.btnLogin);
		AlertDialog failed = answer();
		assertEquals("Anmeldung fehlgeschlagen", message(failed));
		// Confirming the failure dialog finishes the login screen.
		yes(failed);
		assertTrue(screen.isFinishing());

		// the stand-in service reads the credentials from the form body only
		for (String[] user : new String[][] { { "carla@example.org", "tee+kuchen" }, { "dora@example.org", "gute Reise, Käsebrot" } }) {
			screen = openLogin();
			type(screen, R.id.txtEMail, user[0]);
			// '+', ',', the space and 'ä' must reach the service unchanged through form encoding,
			// otherwise these logins would fail.
			type(screen, R.id.txtPassword, user[1]);
			click(screen, R.id.btnLogin);
			assertEquals("Angemeldet " + user[0], message(answer()));
		}
	}

	private Benutzerdaten openLogin() throws Exception {
		// Clearing old dialogs lets answer() return only the dialog raised by this login.
		ShadowAlertDialog.reset();
		VokabelTrainerActivity main = start();
		row(main, 2);
		return next(main);
	}
}
