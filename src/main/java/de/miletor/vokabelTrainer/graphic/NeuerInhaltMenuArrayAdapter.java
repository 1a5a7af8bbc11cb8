/*
 * Renders the rows of the new-content menu. Each row shows the label at its position, and
 * positions 0 to 3 get an icon for learning sets, tag search, text search or new content. The
 * learning-sets row is shown greyed, with its inactive icon, whenever VokabelTrainerActivity
 * reports a user id of zero or less.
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
import de.miletor.vokabelTrainer.VokabelTrainerActivity;

public class NeuerInhaltMenuArrayAdapter extends ArrayAdapter<String>{
	
	private final Context context;
	private final String[] values;

	public NeuerInhaltMenuArrayAdapter(Context context, String[] values) {
		super(context, R.layout.main_menu_item, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.main_menu_item, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.mainMenuLabel);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.mainMenuIcon);
		textView.setText(values[position]);
		if(position == 0){
			imageView.setImageResource(R.drawable.img_neueinhalte_lernsets);
			// Wenn User nicht angemeldet ist, Lernsets-Eintrag ausgrauen
			if(VokabelTrainerActivity.getUserId() <= 0){
				textView.setTextColor(0xFF808080);
				imageView.setImageResource(R.drawable.img_neueinhalte_lernsets_incative);
			}
		}else if (position == 1){
			imageView.setImageResource(R.drawable.img_neueinhalte_tagsuche);
		}else if (position == 2){
			imageView.setImageResource(R.drawable.img_neueinhalte_textsuche);
		}else if (position == 3){
			imageView.setImageResource(R.drawable.img_neueinhalte_neuerinhalt);
		}
		return rowView;
	}

}
