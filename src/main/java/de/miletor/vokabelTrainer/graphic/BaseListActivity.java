/*
 * Gives list screens the same options menu as the other screens. Item taps go to
 * BaseActivity.onMenuItem first and reach the framework only when it returns false.
 */
package de.miletor.vokabelTrainer.graphic;

import android.app.ListActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.miletor.vokabelTrainer.R;

/**
 * Basis aller Listen-Bildschirme, mit dem Optionsmenue von BaseActivity.
 */
public class BaseListActivity extends ListActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return BaseActivity.onMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
}
