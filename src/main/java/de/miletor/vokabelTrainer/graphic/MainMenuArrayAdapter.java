/*
 * Renders the rows of the start menu. Each row shows the string at its position, and positions 0
 * to 2 also get an icon for learning, new content and user data. Rows past position 2 keep the
 * layout's default icon.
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

public class MainMenuArrayAdapter extends ArrayAdapter<String>{
	
	private final Context context;
	private final String[] values;

	public MainMenuArrayAdapter(Context context, String[] values) {
		super(context, R.layout.main_menu_item, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a fresh row without attaching it, so icon state set on one row never
		// appears on another.
		View rowView = inflater.inflate(R.layout.main_menu_item, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.mainMenuLabel);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.mainMenuIcon);
		textView.setText(values[position]);
		if(position == 0){
			imageView.setImageResource(R.drawable.img_startseite_lernen);
		}else if (position == 1){
			imageView.setImageResource(R.drawable.img_startseite_neueinhalte);
		}else if (position == 2){
			imageView.setImageResource(R.drawable.img_startseite_benutzerdaten);
		}
		return rowView;
	}

}
