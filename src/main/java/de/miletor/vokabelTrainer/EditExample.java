/*
 * Creates or edits one example sentence on a card, in the same way as comments. The "action" extra
 * chooses insert or edit mode, and accessStatus 2 sends changes to the web service while other
 * values write to the local database. The extras and status read in onCreate are used again when
 * saving and deleting, and each completed save or delete finishes the activity.
 */
package de.miletor.vokabelTrainer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseActivity;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

/**
 * Class to edit a example sentence
 * 
 */
public class EditExample extends BaseActivity {

	private int cardId;
	/**
	 * Insert mode never replaces this default, so storeLocal sends it as the example id for a new
	 * local example.
	 */
	private int exampleId = 4242;
	private String exampleText;
	private EditText etExample;
	private Button save;

	DatabaseAdapter dbAdapter;
	WebServiceHandler wsHandler;
	Bundle extras;

	private int accessStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_example_edit);

		etExample = (EditText) findViewById(R.id.txtExample);
		wsHandler = new WebServiceHandler();

		// Ermittle den Zugriffsstatus!
		extras = getIntent().getExtras();
		// A missing "accessStatus" extra reads as 0, which takes the local path.
		accessStatus = extras.getInt("accessStatus");

		// Speichern Button
		save = (Button) findViewById(R.id.btnSaveExample);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only status 2 stores online.
				if (accessStatus == 2)
					storeOnline();
				else
					storeLocal();
			}
		});

		// Löschen Button
		Button delete = (Button) findViewById(R.id.btnDeleteExample);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteExample();
			}
		});

		// "action" must be set in the extras, since it is compared with equals here and again in
		// storeOnline and deleteExample.
		if (extras.getString("action").equals(Intent.ACTION_INSERT)) {
			cardId = extras.getInt("cardId");
			// Delete is disabled for new examples; the confirmation handler also requires edit
			// mode.
			delete.setClickable(false);
			delete.setBackgroundResource(R.drawable.img_button_plain_grau);
			// Text
			TextView t = (TextView) findViewById(R.id.lblTopBar);
			t.setText(R.string.addExample);
		}
		else if (extras.getString("action").equals(Intent.ACTION_EDIT)) {
			exampleId = extras.getInt("exampleId");
			cardId = extras.getInt("cardId");
			// In edit mode the text field starts with the current example text.
			exampleText = extras.getString("exampleText");

			etExample.setText(exampleText);
			// Überschrift
			TextView t = (TextView) findViewById(R.id.lblTopBar);
			t.setText(R.string.editExample);
		}
	}

	private void storeOnline() {
		// Disabling save blocks a repeated submit before the activity closes.
		save.setClickable(false);

		if (extras.getString("action").equals(Intent.ACTION_INSERT)) {
			wsHandler.addExampleForCard(cardId, etExample.getText().toString());
			finish();
		} else if (extras.getString("action").equals(Intent.ACTION_EDIT)) {
			wsHandler.editExampleForCard(exampleId, etExample.getText().toString());
			finish();
		}
	}

	private void storeLocal() {
		save.setClickable(false);

		dbAdapter = new DatabaseAdapter(this);
		dbAdapter.open();

		int uId = VokabelTrainerActivity.getUserId();
		// The author name comes from the "UserLogin" preferences saved by Benutzerdaten.
		String author = getSharedPreferences("UserLogin", MODE_PRIVATE).getString("username", "");

		// Without a positive user id the example is saved as a guest, with id 0 and the guest
		// string as author.
		if (uId <= 0) {
			uId = 0;
			author = getResources().getString(R.string.guest);
		}

		// On edit, exampleId comes from the extras; on insert it is the default above.
		dbAdapter.addExampleToCard(exampleId, cardId, etExample.getText().toString(), uId, author);
		dbAdapter.close();

		finish();

	}

	/**
	 * A yes/no confirmation; a deletion happens only after "yes" in edit mode.
	 */
	private void deleteExample() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.deleteExampleLong).setCancelable(true)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (extras.getString("action").equals(Intent.ACTION_EDIT)) {
							if (accessStatus == 2) {
								// Online deletion by example id alone; the local branch also
								// passes cardId.
								wsHandler.deleteExampleForCard(exampleId);
							} else {
								dbAdapter = new DatabaseAdapter(EditExample.this);
								dbAdapter.open();
								dbAdapter.deleteExampleByIdFromCard(exampleId, cardId);
								dbAdapter.close();
							}
							finish();
						}
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
