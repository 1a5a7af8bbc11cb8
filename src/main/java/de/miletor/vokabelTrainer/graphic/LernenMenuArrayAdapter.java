/*
 * Builds the rows of a learning-set menu list. Each row gets the label at its position and an icon
 * chosen by its position and by the access status given at construction. With status 0, the fifth
 * and sixth rows show delete and edit-set icons. With any other status they show sync and delete
 * instead. The sync row is greyed out when the status is 2 and VokabelTrainerActivity reports no
 * user id above zero.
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

public class LernenMenuArrayAdapter extends ArrayAdapter<String>{
	
	private final Context context;
	private final String[] values;
	/**
	 * Selects which icon layout getView uses. 0 is the only value that picks the first layout, and
	 * 2 also enables greying of the sync row.
	 */
	private final int accessStatus;

	public LernenMenuArrayAdapter(Context context, String[] values, int accessStatus) {
		super(context, R.layout.main_menu_item, values);
		this.context = context;
		this.values = values;
		this.accessStatus = accessStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row without attaching it to parent, so text colour and icon are
		// set fresh for every row and nothing carries over from an earlier one.
		View rowView = inflater.inflate(R.layout.main_menu_item, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.mainMenuLabel);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.mainMenuIcon);
		textView.setText(values[position]);
		// Positions 0 to 3 get the same icons in both branches, and the branches differ only at
		// positions 4 and 5. A position above 5 keeps whatever icon the layout defines.
		if(accessStatus == 0){
			if(position == 0){
				imageView.setImageResource(R.drawable.img_trainerinfo_trainerstarten);
			}else if (position == 1){
				imageView.setImageResource(R.drawable.img_trainerinfo_vertauschteslernen);
			}else if (position == 2){
				imageView.setImageResource(R.drawable.img_trainerinfo_neuekarte);
			}else if (position == 3){
				imageView.setImageResource(R.drawable.img_trainerinfo_statistik);
			}else if (position == 4){
				imageView.setImageResource(R.drawable.img_trainerinfo_loeschen);
			}else if (position == 5){
				imageView.setImageResource(R.drawable.img_trainerinfo_editset);
			}
		}else{
			if(position == 0){
				imageView.setImageResource(R.drawable.img_trainerinfo_trainerstarten);
			}else if (position == 1){
				imageView.setImageResource(R.drawable.img_trainerinfo_vertauschteslernen);
			}else if (position == 2){
				imageView.setImageResource(R.drawable.img_trainerinfo_neuekarte);
			}else if (position == 3){
				imageView.setImageResource(R.drawable.img_trainerinfo_statistik);
			}else if (position == 4){
				imageView.setImageResource(R.drawable.img_trainerinfo_sync);
				if(accessStatus == 2 && VokabelTrainerActivity.getUserId() <= 0){ // Bei accessStatus 2 ohne angemeldeten User Sync-Eintrag ausgrauen
					// 0xFF808080 is opaque mid-grey in ARGB form. For example, status 2 with user
					// id 0 gives grey text and the inactive sync icon, while status 1 or 3 never
					// greys the row.
					textView.setTextColor(0xFF808080);
					imageView.setImageResource(R.drawable.img_trainerinfo_sync_inactive);
				}
			}else if (position == 5){
				imageView.setImageResource(R.drawable.img_trainerinfo_loeschen);
			}
		}
		return rowView;
	}		

}
