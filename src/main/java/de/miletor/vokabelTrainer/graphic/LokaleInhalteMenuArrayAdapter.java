/*
 * Renders list rows for content entries held as string maps. Each row shows the map's title and
 * desc values and an icon picked from its accessStatus value. The value "0" selects the
 * local-content image, "4" the back-office set image, and every other value the image for other
 * content.
 */
package de.miletor.vokabelTrainer.graphic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.miletor.vokabelTrainer.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LokaleInhalteMenuArrayAdapter extends ArrayAdapter<HashMap<String, String>> {
	
	private final Context context;
	private final ArrayList<HashMap<String, String>> values;

	public LokaleInhalteMenuArrayAdapter(Context context, ArrayList<HashMap<String, String>> menuItems) {
		// getView below builds its rows itself, so this layout and title id are used only by
		// base-class paths such as the drop-down view.
		super(context, R.layout.lernen_menu_item, R.id.lblLernenTitle, menuItems);
		this.context = context;
		this.values = menuItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.lernen_menu_item, parent, false);
		TextView textViewTitle = (TextView) rowView.findViewById(R.id.lblLernenTitle);
		TextView textViewDesc = (TextView) rowView.findViewById(R.id.lblLernenDescription);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.lernen_item_picture);
		textViewTitle.setText(values.get(position).get("title"));
		textViewDesc.setText(values.get(position).get("desc"));
		// Every map must contain an accessStatus entry, because equals is called on the looked-up
		// value. Title and desc are simply passed to setText as found.
		if(values.get(position).get("accessStatus").equals("0")){
			imageView.setImageResource(R.drawable.img_liste_lokale_inhalte);
		}else if (values.get(position).get("accessStatus").equals("4")){
			imageView.setImageResource(R.drawable.img_backofficeset);
		}else{
			imageView.setImageResource(R.drawable.img_liste_sonstige_inhalte);
		}
		return rowView;
	}

}
