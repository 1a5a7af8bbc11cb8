/*
 * Collects a search text and a sort order, title or publication date, and starts ResultSets in
 * text search mode with them. Listeners keep the two radio buttons mutually exclusive by setting
 * the other button to the opposite state. The loading dialog raised before leaving is dismissed in
 * onResume.
 */
package de.miletor.vokabelTrainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import de.miletor.vokabelTrainer.graphic.BaseActivity;

public class TextSearch extends BaseActivity {

	/** The txt search text. */
	EditText txtSearchText;

	/** The rb title. */
	RadioButton rbTitle;

	/** The rb date published. */
	RadioButton rbDatePublished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_search);

		((TextView) findViewById(R.id.lblTopBar))
				.setText(R.string.textSearch);

		txtSearchText = (EditText) findViewById(R.id.txtTextSearch);
		rbTitle = (RadioButton) findViewById(R.id.rbTitle);
		rbDatePublished = (RadioButton) findViewById(R.id.rbDatePublished);

		rbTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Setting the other button to the opposite state keeps exactly one checked. The
				// echo call from the other listener sets this button to the state it already has,
				// and since setChecked notifies only on a change, the exchange stops there.
				if (isChecked) {
					rbDatePublished.setChecked(false);
				} else {
					rbDatePublished.setChecked(true);
				}
			}
		});

		rbDatePublished.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rbTitle.setChecked(false);
				} else {
					rbTitle.setChecked(true);
				}
			}
		});

		Button btnSearch = (Button) findViewById(R.id.btnTextSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showResults();
			}
		});
	}

	private void showResults() {
		Intent i = new Intent(this, ResultSets.class);
		i.putExtra("searchText", txtSearchText.getText().toString());
		// The order extra is t when sorting by title and d in every other case.
		if (rbTitle.isChecked()) {
			i.putExtra("order", "t");
		} else {
			i.putExtra("order", "d");
		}
		i.putExtra("all", false);
		i.putExtra("tag", false);
		i.putExtra("text", true);
		

		VokabelTrainerActivity.initializeLoadingDialog(this);

		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();

		VokabelTrainerActivity.dismissLoadingDialog();
	}
}
