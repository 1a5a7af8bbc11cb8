/*
 * Creates or edits one comment on a card. The intent extras choose the mode ("action" is insert or
 * edit) and the storage: accessStatus 2 uses the web service, and any other value uses the local
 * database. onCreate keeps extras and accessStatus, and the save and delete handlers read them
 * again later. Each completed save or delete finishes the activity.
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
 * Class to edit a comment
 * 
 */
public class EditComment extends BaseActivity {

	private int cardId;
	/**
	 * Only edit mode overwrites this from the extras, so a local insert passes this default id to
	 * addCommentToCard.
	 */
	private int commentId = 4242;
	private String commentText;
	private EditText etComment;
	private Button save;

	DatabaseAdapter dbAdapter;
	WebServiceHandler wsHandler;
	Bundle extras;

	private int accessStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_comment_edit);
		etComment = (EditText) findViewById(R.id.txtComment);
		wsHandler = new WebServiceHandler();

		// Ermittle den Zugriffsstatus!
		extras = getIntent().getExtras();
		// getInt yields 0 when the key is absent, which selects local storage.
		accessStatus = extras.getInt("accessStatus");

		// Speichern Button
		save = (Button) findViewById(R.id.btnSaveComment);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the exact value 2 stores online; any other status, including 0, saves
				// locally.
				if (accessStatus == 2) {
					storeOnline();
				} else {
					storeLocal();
				}
			}
		});

		// Löschen Button
		Button delete = (Button) findViewById(R.id.btnDeleteComment);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteComment();
			}
		});

		// The extras must carry an action string, because equals is called on it here and in the
		// save and delete paths.
		if (extras.getString("action").equals(Intent.ACTION_INSERT)) {
			cardId = extras.getInt("cardId");
			// In insert mode delete is disabled and greyed out; the delete dialog also acts only
			// in edit mode.
			delete.setClickable(false);
			delete.setBackgroundResource(R.drawable.img_button_plain_grau);
			// Text
			TextView t = (TextView) findViewById(R.id.lblTopBar);
			t.setText(R.string.addComment);
		}
		else if (extras.getString("action").equals(Intent.ACTION_EDIT)) {
			commentId = extras.getInt("commentId");
			cardId = extras.getInt("cardId");
			// Edit mode prefills the text field with the existing comment.
			commentText = extras.getString("commentText");

			etComment.setText(commentText);
			// Überschrift
			TextView t = (TextView) findViewById(R.id.lblTopBar);
			t.setText(R.string.editComment);
		}
	}

	private void storeOnline() {
		// The button is disabled first so a second tap cannot submit again before finish().
		save.setClickable(false);

		if (extras.getString("action").equals(Intent.ACTION_INSERT)) {
			wsHandler.addCommentForCard(cardId, etComment.getText().toString());
			finish();
		} else if (extras.getString("action").equals(Intent.ACTION_EDIT)) {
			wsHandler.editCommentForCard(commentId, etComment.getText().toString());
			finish();
		}
	}

	/**
	 * Saves through DatabaseAdapter and closes it before finishing the activity.
	 */
	private void storeLocal() {
		save.setClickable(false);

		dbAdapter = new DatabaseAdapter(this);
		dbAdapter.open();

		int uId = VokabelTrainerActivity.getUserId();
		// Reads the author from the same preferences Benutzerdaten writes at login.
		String author = getSharedPreferences("UserLogin", MODE_PRIVATE).getString("username", "");

		// A user id of 0 or below is stored as a guest: for example, -1 becomes 0 and the author
		// becomes the localized guest string.
		if (uId <= 0) {
			uId = 0;
			author = getResources().getString(R.string.guest);
		}

		dbAdapter.addCommentToCard(commentId, cardId, etComment.getText().toString(), uId, author);
		dbAdapter.close();
		finish();

	}

	/**
	 * Asks for confirmation first; "yes" deletes only in edit mode, "no" just closes the dialog
	 * and leaves the activity open.
	 */
	private void deleteComment() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.deleteCommentLong).setCancelable(true)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (extras.getString("action").equals(Intent.ACTION_EDIT)) {
							if (accessStatus == 2) {
								// Deletion follows the same online/local choice as saving.
								wsHandler.deleteCommentForCard(commentId);
							} else {
								dbAdapter = new DatabaseAdapter(EditComment.this);
								dbAdapter.open();
								// The local delete is keyed by both commentId and cardId.
								dbAdapter.deleteCommentByIdFromCard(commentId, cardId);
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
