package de.miletor.vokabelTrainer.rest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.miletor.vokabelTrainer.R;

/**
 * Creates the dialogs that tell the user about errors of the server
 * communication.
 */
public class ExceptionHandler {

	/**
	 * @param id
	 *            1 server not reachable or session timed out, 2 please wait,
	 *            6 a newer app version is needed, 7 audio could not be played
	 */
	public static Dialog createDialogById(Context context, int id) {
		switch (id) {
		case 2:
			ProgressDialog wait = new ProgressDialog(context);
			wait.setMessage(context.getString(R.string.pleaseWait));
			wait.setCancelable(false);
			return wait;
		case 6:
			return createGenericDialog(context, context.getString(R.string.update),
					context.getString(R.string.updateApp));
		case 7:
			return createGenericDialog(context, context.getString(R.string.errorMessage),
					context.getString(R.string.audioError));
		default:
			return createGenericDialog(context, context.getString(R.string.errorMessage),
					context.getString(R.string.sessionTimedOut));
		}
	}

	public static Dialog createGenericDialog(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(true)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}
}
