/*
 * Shows the login credentials saved in the "UserLogin" preferences and lets the user log in with
 * them. Tapping the login button shows a dialog and runs login() on a worker thread. login() saves
 * the typed values and, when online, asks the web service to authenticate. The thread then posts
 * to mHandler so a result message, chosen from VokabelTrainerActivity.getUserId(), is shown on the
 * UI thread. Confirming that message closes the activity.
 */
package de.miletor.vokabelTrainer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.miletor.vokabelTrainer.graphic.BaseActivity;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

/**
 * Class to display the user's login credentials and allows to perform the login.
 * 
 */
public class Benutzerdaten extends BaseActivity {

	/**
	 * EditComment and EditExample use the same file name and "username" key to find the author
	 * name, so these literals must stay in sync.
	 */
	private static final String USER_LOGIN = "UserLogin";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private EditText loginEmail;
	private EditText loginPassword;
	private AlertDialog aDialog;
	/**
	 * Created on the UI thread in onCreate, so the worker thread can post the result dialog back
	 * to that thread.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.benutzerdaten);

		mHandler = new Handler();

		loginEmail = (EditText) findViewById(R.id.txtEMail);
		loginPassword = (EditText) findViewById(R.id.txtPassword);

		// Both fields are empty on first use because the preference defaults are "".
		loginEmail.setText(getSharedPreferences(USER_LOGIN, MODE_PRIVATE).getString(USERNAME, ""));
		loginPassword.setText(getSharedPreferences(USER_LOGIN, MODE_PRIVATE).getString(PASSWORD, ""));

		TextView text = (TextView) findViewById(R.id.lblTopBar);
		text.setText(R.string.userData);

		Button login = (Button) findViewById(R.id.btnLogin);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The worker thread dismisses this dialog after login() returns or throws, before
				// the result dialog is built.
				final Dialog dialog = ExceptionHandler.createDialogById(Benutzerdaten.this, 2);

				dialog.show();

				// login() runs here so the web service call does not block the UI thread.
				Thread t = new Thread() {
					public void run() {
						try {
							// Any exception is swallowed, so the outcome is judged only by the
							// user id read afterwards.
							login();
						} catch (Exception e) {
						}
						dialog.dismiss();
						mHandler.post(new Runnable() {
							public void run() {
								// Feedback anzeigen, ob login geklappt hat
								AlertDialog.Builder builder = new AlertDialog.Builder(Benutzerdaten.this);
								// User id ranges: -1 or lower means failed, 0 means not logged in,
								// and any positive id means success, with the username that
								// login() just saved appended.
								if (VokabelTrainerActivity.getUserId() <= -1)
									builder.setMessage(R.string.loggedInFailed);
								else if (VokabelTrainerActivity.getUserId() == 0)
									builder.setMessage(R.string.notLoggedIn);
								else {
									String line = Benutzerdaten.this.getResources().getString(
											R.string.loggedInSuccessfull);
									line = line + " "
											+ getSharedPreferences(USER_LOGIN, MODE_PRIVATE).getString(USERNAME, "");
									builder.setMessage(line);
								}
								builder.setCancelable(true).setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
												// The activity closes after OK whatever the outcome.
												finish(); // Seite verlassen
											}
										});

								aDialog = builder.create();
								aDialog.show();
							}
						});
					}
				};
				t.start();
			}
		});

		// Hinweis anzeigen
		LinearLayout info = (LinearLayout) findViewById(R.id.llInfoBenutzerdaten);
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap on the info row shows or hides the hint text.
				if (findViewById(R.id.lblInfoBenutzerdaten).getVisibility() == View.VISIBLE)
					findViewById(R.id.lblInfoBenutzerdaten).setVisibility(View.GONE);
				else
					findViewById(R.id.lblInfoBenutzerdaten).setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * The credentials are saved before authenticating, so they persist even if the device is
	 * offline or authentication fails. When offline, authenticateUser is skipped and the message
	 * depends on whatever user id was already set.
	 */
	private void login() {
		WebServiceHandler wsH = new WebServiceHandler();

		String username = loginEmail.getText().toString();
		String password = loginPassword.getText().toString();
		// Daten speichern
		SharedPreferences.Editor e = getSharedPreferences(USER_LOGIN, MODE_PRIVATE).edit();
		e.putString(USERNAME, username);
		e.putString(PASSWORD, password);
		e.commit();

		if (VokabelTrainerActivity.isOnline())
			wsH.authenticateUser(username, password, getSharedPreferences(USER_LOGIN, MODE_PRIVATE).getString(
					"screenDimension", ""));
		// close() runs whether or not authentication was attempted.
		wsH.close();
	}

}
