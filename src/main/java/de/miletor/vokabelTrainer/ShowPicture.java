/*
 * Shows the picture of one card, loaded through DatabaseAdapter from a file name built from the
 * set id, card id and image extension in the starting extras. Tapping the image closes the screen.
 */
package de.miletor.vokabelTrainer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseActivity;

public class ShowPicture extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// needed
		super.onCreate(savedInstanceState);
		// set the content view for showing the picture
		setContentView(R.layout.show_picture);
		// set the top bar text
		((TextView) findViewById(R.id.lblTopBar)).setText(R.string.picture);
		
		Bundle extras = getIntent().getExtras();
		
		int cardId = extras.getInt("cardId");
		int setId = extras.getInt("setId");
		String imgExt = extras.getString("imgExt");
		
		
		// For example, setId 3, cardId 17 and imgExt "jpg" give "card3_17.jpg".
		String imageName = "card" + setId + "_" + cardId + "." + imgExt;
		Log.i("imageName open", imageName);
		
		DatabaseAdapter dbA = new DatabaseAdapter(this);
		dbA.open();
	    Bitmap bitmap = dbA.getImageFromSD(imageName);
	    dbA.close();
	    
	    ImageView image = (ImageView) findViewById(R.id.imgShowPictureElement);
	    // If no bitmap is returned, the ImageView keeps what the layout gives it, and a tap still
	    // closes the screen.
	    if(bitmap != null) {
	    	image.setImageBitmap(bitmap);
	    }
	    // close the picture view on click
	    image.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ShowPicture.this.finish();
			}
		});
	}
}
