/*
 * Common base for the app's screens: it adds the main options menu and a helper that applies the
 * stored language and logs in. Menu selections go to onMenuItem, which stores a language or audio
 * choice in SharedPreferences or hands an image size to VokabelTrainerActivity. loginAndSetLocale
 * applies the stored locale to the resources and, when online without an active session,
 * authenticates with the stored user data. Both helpers are static and take the Activity or
 * Context, so they can be called with any context rather than through an instance.
 */
package de.miletor.vokabelTrainer.graphic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.miletor.vokabelTrainer.Impressum;
import de.miletor.vokabelTrainer.R;
import de.miletor.vokabelTrainer.VokabelTrainerActivity;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.util.Locale;

/**
 * Basis aller Bildschirme: Optionsmenue (Sprache, Audio, Bildgroesse,
 * Impressum) und Anmeldung mit den gespeicherten Benutzerdaten.
 */
public class BaseActivity extends Activity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that onMenuItem does not handle make it return false, so they fall through to the
		// framework's own handling.
		return onMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the saved locale and logs in with the saved user data, when online
	 * and no session is active.
	 */
	public void loginAndSetLocale() {
		loginAndSetLocale(this);
	}

	static void loginAndSetLocale(Context context) {
		// With no stored choice the locale is German ("de").
		Locale locale = new Locale(context.getSharedPreferences("locale", Context.MODE_PRIVATE).getString("locale", "de"));
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// The locale is read only here, so a choice made in the language dialog takes effect the
		// next time this method runs, not on screens already shown.
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

		// Logging in is skipped while a session is active, so calling this again on an open
		// session sends no second authentication.
		if (VokabelTrainerActivity.isOnline() && !VokabelTrainerActivity.isSessionActive()) {
			WebServiceHandler wsHandler = new WebServiceHandler();
			// Login values that were never stored are sent as empty strings.
			wsHandler.authenticateUser(context.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).getString("username", ""),
					context.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).getString("password", ""),
					context.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).getString("screenDimension", ""));
			wsHandler.close();
		}
	}

	/**
	 * Handles the items of R.menu.main_menu for both base classes.
	 */
	static boolean onMenuItem(final Activity activity, MenuItem item) {
		// The builder is shown once after the switch, and only for the three cases that break out
		// of it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		switch (item.getItemId()) {
		case R.id.menuLanguage:
			builder.setTitle(R.string.language).setItems(new String[] { "Deutsch", "English" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.getSharedPreferences("locale", Context.MODE_PRIVATE).edit()
									.putString("locale", which == 0 ? "de" : "en").commit();
							Toast.makeText(activity, R.string.languageChangeRestart, Toast.LENGTH_LONG).show();
						}
					});
			break;
		case R.id.menuAudio:
			builder.setTitle(R.string.ifAudioOn).setItems(
					new String[] { activity.getString(R.string.yes), activity.getString(R.string.no) },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.getSharedPreferences("audio", Context.MODE_PRIVATE).edit().putBoolean("audio", which == 0).commit();
							VokabelTrainerActivity.setAudioOn(which == 0);
						}
					});
			break;
		case R.id.menuImageSize:
			// The second entry is the stored screen size, which defaults to 480x800, so both
			// entries can read the same.
			final String[] sizes = { "480x800",
					activity.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).getString("screenDimension", "480x800") };
			builder.setTitle(R.string.imageSize).setItems(sizes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					VokabelTrainerActivity.setImageSize(sizes[which]);
				}
			});
			break;
		case R.id.menuImpressum:
			activity.startActivity(new Intent(activity, Impressum.class));
			// Opening the imprint needs no dialog, so this case returns true before the builder
			// would be shown.
			return true;
		default:
			return false;
		}
		builder.create().show();
		return true;
	}
}
