/*
 * Shows the help screen: it sets the top bar title, loads a help page bundled with the app into a
 * WebView, and opens the Impressum screen when its button is tapped.
 */
package de.miletor.vokabelTrainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// Überschrift
		TextView t = (TextView) findViewById(R.id.lblTopBar);
		t.setText(R.string.help);

		// Hilfe aus assets holen
		WebView webview = (WebView) findViewById(R.id.wvHelp);
		webview.loadUrl("file:///android_asset/help.html");

		Button impressum = (Button) findViewById(R.id.btnHelpImpressum);

		impressum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Help.this, Impressum.class));
			}
		});
	}
}
