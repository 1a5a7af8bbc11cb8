/*
 * Shows how many cards of one set sit in each of five boxes and in the not-sure group, both as
 * numbers and as horizontal bars scaled to the screen width. All counts are read from the database
 * within one open/close span, and the set id arrives as the setId extra.
 */
package de.miletor.vokabelTrainer;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseActivity;

public class Statistic extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistic);

		((TextView) findViewById(R.id.lblTopBar)).setText(R.string.statistic);

		DatabaseAdapter dbA = new DatabaseAdapter(this);
		dbA.open();

		Bundle extras = getIntent().getExtras();

		int currentSetId = extras.getInt("setId");
		int total = dbA.countCardsForSet(currentSetId);
		int box1 = dbA.countCardsInBox(currentSetId, 1);
		int box2 = dbA.countCardsInBox(currentSetId, 2);
		int box3 = dbA.countCardsInBox(currentSetId, 3);
		int box4 = dbA.countCardsInBox(currentSetId, 4);
		int box5 = dbA.countCardsInBox(currentSetId, 5);
		int notSure = dbA.countCardsInNotSure(currentSetId);

		((TextView) findViewById(R.id.lblStatisticBox1)).setText(box1 + "");
		((TextView) findViewById(R.id.lblStatisticBox2)).setText(box2 + "");
		((TextView) findViewById(R.id.lblStatisticBox3)).setText(box3 + "");
		((TextView) findViewById(R.id.lblStatisticBox4)).setText(box4 + "");
		((TextView) findViewById(R.id.lblStatisticBox5)).setText(box5 + "");
		((TextView) findViewById(R.id.lblStatisticNotSure)).setText(notSure
				+ "");
		((TextView) findViewById(R.id.lblStatisticTotal))
				.setText(total + "");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float unit = 0;

		// width in pixels per card, the full bar spans half the screen
		if (total > 0) {
			// All bars share one scale, on which the whole set would fill half the width. For a
			// 480 px wide screen and 40 cards, unit is 6, so a box of 12 cards gets a 72 px bar.
			// With no cards, unit stays 0 and every bar gets width 0 instead of a division by
			// zero.
			unit = (dm.widthPixels / 2f) / total;
		}

		TextView tvBox1 = (TextView) findViewById(R.id.lblStatisticDiagramBox1);

		ViewGroup.LayoutParams params = tvBox1.getLayoutParams();
		// Widths are rounded to whole pixels, so 7 cards at a unit of 6.4 give 44.8, stored as 45.
		params.width = Math.round(box1 * unit);

		TextView tvBox2 = (TextView) findViewById(R.id.lblStatisticDiagramBox2);

		params = tvBox2.getLayoutParams();
		params.width = Math.round(box2 * unit);
		
		TextView tvBox3 = (TextView) findViewById(R.id.lblStatisticDiagramBox3);

		params = tvBox3.getLayoutParams();
		params.width = Math.round(box3 * unit);
		
		TextView tvBox4 = (TextView) findViewById(R.id.lblStatisticDiagramBox4);

		params = tvBox4.getLayoutParams();
		params.width = Math.round(box4 * unit);
		
		TextView tvBox5 = (TextView) findViewById(R.id.lblStatisticDiagramBox5);

		params = tvBox5.getLayoutParams();
		params.width = Math.round(box5 * unit);
		
		TextView tvNotSure = (TextView) findViewById(R.id.lblStatisticDiagramNotSure);

		params = tvNotSure.getLayoutParams();
		params.width = Math.round(notSure * unit);

		// The adapter stays open until every count has been read, and the width calculations in
		// between do not use it.
		dbA.close();

	}

}
