/*
 * Shows a fixed information page: the top bar gets its title and a WebView loads an HTML file
 * bundled in the app's assets. A button opens the Help activity.
 */
package de.miletor.vokabelTrainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class Impressum extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impressum);

		// Überschrift
		TextView t = (TextView) findViewById(R.id.lblTopBar);
		t.setText(R.string.impressum);

		// Impressum aus assets holen
		WebView webview = (WebView) findViewById(R.id.wvImpressum);
		webview.loadUrl("file:///android_asset/impressum.html");

		Button help = (Button) findViewById(R.id.btnImpressumHelp);

		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Help is started on top, so Back returns here.
				Intent helpIntent = new Intent(Impressum.this, Help.class);
				startActivity(helpIntent);
			}
		});
	}
}
