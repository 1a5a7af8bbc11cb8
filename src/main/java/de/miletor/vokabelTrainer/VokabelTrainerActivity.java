package de.miletor.vokabelTrainer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import de.miletor.vokabelTrainer.graphic.BaseListActivity;
import de.miletor.vokabelTrainer.graphic.MainMenuArrayAdapter;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

import java.util.Locale;

import org.apache.http.client.CookieStore;

/**
 * Main menu, and holder of process-wide static state that other activities read and set: session
 * cookies, login and network flags, user id, image size and the shared loading dialog.
 */
public class VokabelTrainerActivity extends BaseListActivity {

	/** The session. */
	// Session Cookie
	private static CookieStore session;

	/** The session active. */
	private static boolean sessionActive = false;

	/** The timeout. */
	private static boolean timeout = false;

	/** The online. */
	private static boolean online = false;

	/** The update. */
	private static boolean update = false;

	/** The audio on. */
	private static boolean audioOn = false;

	/** The user id. */
	private static int userId = -2;

	/** The image size. */
	public static String imageSize = "480x800";

	/** The loading dialog. */
	public static Dialog dialog;

	/** The m handler. */
	private Handler mHandler;

	/*
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();

		// The locale comes from preferences and defaults to "de". It must be applied before
		// setStartScreen loads the layout and strings, or they appear in the system language.
		Locale locale = new Locale(getSharedPreferences("locale", MODE_PRIVATE).getString(
				"locale", "de"));

		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		setAudioOn(getSharedPreferences("audio", MODE_PRIVATE).getBoolean("audio", false));

		// Must run before the online check below, which reads the flag it sets.
		internetAvailable();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Stored before authenticateUser, which receives it from preferences. Example: a 480 x 800
		// display stores "480x800".
		SharedPreferences.Editor e = getSharedPreferences("UserLogin", MODE_PRIVATE).edit();
		e.putString("screenDimension", dm.widthPixels + "x" + dm.heightPixels);
		e.commit();

		if (online) {
			WebServiceHandler wsHandler = new WebServiceHandler();
			wsHandler
					.authenticateUser(getSharedPreferences("UserLogin", MODE_PRIVATE)
							.getString("username", ""),
							getSharedPreferences("UserLogin", MODE_PRIVATE).getString(
									"password", ""),
							getSharedPreferences("UserLogin", MODE_PRIVATE).getString(
									"screenDimension", ""));
			wsHandler.close();

		}

		// These flags are read right after authentication. Timeout wins when both are set.
		if (timeout) {
			Dialog dialog = ExceptionHandler.createDialogById(this, 1);
			dialog.show();
		} else if (update) {
			Dialog dialog = ExceptionHandler.createDialogById(this, 6);
			dialog.show();
		}

		// setContentView happens inside setStartScreen, so setImpressum must come after it for
		// findViewById to find the label.
		setStartScreen();

		setImpressum();

	}

	/**
	 * Sets the start screen.
	 */
	private void setStartScreen() {
		setContentView(R.layout.main);

		String[] mainItems = new String[] {
				getResources().getString(R.string.learnCap),
				getResources().getString(R.string.newContentsCap),
				getResources().getString(R.string.userDataCap) };

		setListAdapter(new MainMenuArrayAdapter(this, mainItems));

		registerForContextMenu(getListView());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent i = new Intent();

		// Positions follow the order of mainItems in setStartScreen.
		switch (position) {
		case 0:
			i = new Intent(this, Lernen.class);
			i.putExtra("isCreatedNew", false);
			break;
		case 1:
			i = new Intent(this, NeueInhalte.class);
			break;
		case 2:
			i = new Intent(this, Benutzerdaten.class);
			break;

		}
		startActivity(i);
	}

	/**
	 * Internet available.
	 */
	private void internetAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when no network is active. A network that is present
		// but not connected also counts as offline.
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			online = true;
		} else {
			online = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// -2 is the value before any login. It and every other id of 0 or below show "not logged
		// in".
		if (userId == -2) {
			((TextView) findViewById(R.id.lblMainLoggedIn))
					.setText(R.string.notLoggedIn);
		} else if (userId <= 0) {
			((TextView) findViewById(R.id.lblMainLoggedIn))
					.setText(R.string.notLoggedIn);
		} else {
			String line = getResources().getString(
					R.string.loggedInSuccessfull);
			((TextView) findViewById(R.id.lblMainLoggedIn)).setText(line);
		}

		slideIn();
		// Waits 3 s off the main thread, then posts slideOut through mHandler, which was created
		// on the main thread, since views may only be touched there. Every onResume starts a new
		// thread.
		new Thread() {
			public void run() {
				try {
					sleep(3000);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							slideOut();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Slide in.
	 */
	private void slideIn() {
		findViewById(R.id.lblMainLoggedIn).setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade));
		findViewById(R.id.lblMainLoggedIn).setVisibility(View.VISIBLE);
	}

	/**
	 * Slide out.
	 */
	private void slideOut() {
		findViewById(R.id.lblMainLoggedIn).setVisibility(View.INVISIBLE);
		findViewById(R.id.lblMainLoggedIn)
				.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
	}

	/**
	 * Sets the impressum.
	 */
	private void setImpressum() {

		TextView impressum = (TextView) findViewById(R.id.lblMainImpressum);

		impressum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(VokabelTrainerActivity.this,
						Impressum.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Initialize loading dialog.
	 * 
	 * @param context
	 *            the context
	 */
	public static void initializeLoadingDialog(Context context) {
		// Replaces the static reference, so dismissLoadingDialog closes only the most recent
		// dialog.
		dialog = new Dialog(context);
		dialog.setTitle(R.string.pleaseWait);
		dialog.show();
	}

	/**
	 * Dismiss loading dialog.
	 */
	public static void dismissLoadingDialog() {
		// Does nothing when no dialog was created or it is already closed.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

		}
	}

	/**
	 * Gets the session.
	 * 
	 * @return the session
	 */
	public static CookieStore getSession() {
		return session;
	}

	/**
	 * Checks if is online.
	 * 
	 * @return true, if is online
	 */
	public static boolean isOnline() {
		return online;
	}

	/**
	 * Sets the online.
	 * 
	 * @param online
	 *            the new online
	 */
	public static void setOnline(boolean online) {
		VokabelTrainerActivity.online = online;
	}

	/**
	 * Sets the session.
	 * 
	 * @param session
	 *            the new session
	 */
	public static void setSession(CookieStore session) {
		VokabelTrainerActivity.session = session;
	}

	/**
	 * Checks if is session active.
	 * 
	 * @return true, if is session active
	 */
	public static boolean isSessionActive() {
		return sessionActive;
	}

	/**
	 * Sets the session active.
	 * 
	 * @param sessionActive
	 *            the new session active
	 */
	public static void setSessionActive(boolean sessionActive) {
		VokabelTrainerActivity.sessionActive = sessionActive;
	}

	/**
	 * Gets the user id.
	 * 
	 * @return the user id
	 */
	public static int getUserId() {
		return userId;
	}

	/**
	 * Sets the user id.
	 * 
	 * @param userId
	 *            the new user id
	 */
	public static void setUserId(int userId) {
		VokabelTrainerActivity.userId = userId;
	}

	/**
	 * Checks if is update.
	 * 
	 * @return true, if is update
	 */
	public static boolean isUpdate() {
		return update;
	}

	/**
	 * Sets the update.
	 * 
	 * @param update
	 *            the new update
	 */
	public static void setUpdate(boolean update) {
		VokabelTrainerActivity.update = update;
	}

	/**
	 * Checks if is timeout.
	 * 
	 * @return true, if is timeout
	 */
	public static boolean isTimeout() {
		return timeout;
	}

	/**
	 * Sets the timeout.
	 * 
	 * @param timeout
	 *            the new timeout
	 */
	public static void setTimeout(boolean timeout) {
		VokabelTrainerActivity.timeout = timeout;
	}

	/**
	 * Gets the image size.
	 * 
	 * @return the image size
	 */
	public static String getImageSize() {
		return imageSize;
	}

	/**
	 * Sets the image size.
	 * 
	 * @param imageSize
	 *            the new image size
	 */
	public static void setImageSize(String imageSize) {
		VokabelTrainerActivity.imageSize = imageSize;
	}

	/**
	 * Checks if is audio on.
	 * 
	 * @return true, if is audio on
	 */
	public static boolean isAudioOn() {
		return audioOn;
	}

	/**
	 * Sets the audio on.
	 * 
	 * @param audioOn
	 *            the new audio on
	 */
	public static void setAudioOn(boolean audioOn) {
		VokabelTrainerActivity.audioOn = audioOn;
	}
	
	

}
