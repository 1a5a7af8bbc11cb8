/*
 * Lets the user attach one picture to a card: a camera thumbnail or a gallery image is saved
 * through DatabaseAdapter, shown in the image view, and removed after a yes/no confirmation.
 * onCreate must run first, because it builds the file name and binds the views that
 * onActivityResult, showPicture and deletePicture all use. After a camera result or a confirmed
 * delete, the code calls showPicture again, so the view and the delete button always match what
 * storage holds.
 */
package de.miletor.vokabelTrainer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the picture of a card with the camera or from the gallery, shows it
 * and deletes it. The picture is stored as card<setId>_<id>.jpg.
 */
public class TakePicture extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
	 */
	private static final int CAMERA = 2001;
	private static final int GALLERY = 2002;

	private String imageName;
	private ImageView image;
	private Button deletePicture;
	private DatabaseAdapter dbA;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_picture);
		((TextView) findViewById(R.id.lblTopBar)).setText(R.string.imageTitle);

		Bundle extras = getIntent().getExtras();
		// For setId 11 and id 112 this gives card11_112.jpg; a missing extra counts as 0, because
		// getInt falls back to 0.
		imageName = "card" + extras.getInt("setId") + "_" + extras.getInt("id") + ".jpg";
		dbA = new DatabaseAdapter(this);
		image = (ImageView) findViewById(R.id.imgPictureCard);

		findViewById(R.id.btnTakePicture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
			}
		});

		findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
			}
		});

		deletePicture = (Button) findViewById(R.id.btnDeletePicture);
		deletePicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deletePicture();
			}
		});

		showPicture();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled request, or one without result data, returns before showPicture and leaves
		// the stored picture as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == CAMERA) {
			// The capture intent names no output file, so only the small bitmap the camera puts
			// under the "data" extra is saved.
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == GALLERY) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Log.e("TakePicture", "gallery picture not read: " + e);
			}
		}
		// If the gallery stream could not be read, bitmap stays null, so nothing is written, but
		// the view is still refreshed.
		if (bitmap != null) {
			dbA.saveBitmapToSD(bitmap, imageName);
		}
		showPicture();
	}

	/**
	 * shows the stored picture and enables the delete button if there is one
	 */
	private void showPicture() {
		Bitmap bitmap = dbA.getImageFromSD(imageName);
		image.setImageBitmap(bitmap);
		// With no stored picture the delete button becomes unclickable and gets the grey
		// background, so an empty card offers nothing to delete.
		deletePicture.setClickable(bitmap != null);
		deletePicture.setBackgroundResource(bitmap != null ? R.drawable.custom_button
				: R.drawable.img_button_plain_grau);
	}

	private void deletePicture() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.deleteImage).setCancelable(true)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only the positive answer deletes; showPicture then clears the view and
						// disables the button again.
						dbA.deleteImageFromSD(imageName);
						showPicture();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
}
