/*
 * Finds the launcher activity in the manifest, starts it under Robolectric and prints the labels
 * of its list menu, the logged-in line and the imprint line.
 */
package de.miletor.vokabelTrainer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: the launcher activity named in the manifest,
 * against the server in the system property vocab.url, and prints what its start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		// Group 1 is the simple class name of the activity whose declaration is followed directly
		// by an intent-filter with the MAIN action.
		Matcher m = Pattern.compile("android:name=\"\\.(\\w+)\"[^<]*>\\s*<intent-filter>\\s*<action android:name=\"android.intent.action.MAIN\"").matcher(manifest);
		// The result of find is not checked; if nothing matches, m.group throws
		// IllegalStateException.
		m.find();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName("de.miletor.vokabelTrainer." + m.group(1));
		Activity start = Robolectric.buildActivity(launcher, new Intent()).setup().get();
		ListView menu = (ListView) start.findViewById(android.R.id.list);
		System.out.println("== " + launcher.getSimpleName());
		// Each row is built fresh with getView and a null convertView, and its label text is
		// printed.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			System.out.println(" * " + ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.mainMenuLabel)).getText());
		}
		System.out.println(((TextView) start.findViewById(R.id.lblMainLoggedIn)).getText());
		System.out.println(((TextView) start.findViewById(R.id.lblMainImpressum)).getText());
	}
}
