/*
 * Joins several adapters into one list, with a header row before each section's rows. A list
 * position is mapped by walking the sections in order and subtracting each section's size plus one
 * for its header. For example, with a first section of 3 items, that section covers positions 0
 * (its header) to 3, and the next header sits at 4. Header texts are kept in an ArrayAdapter whose
 * index matches the section index in sections.
 */
package de.miletor.vokabelTrainer.graphic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import de.miletor.vokabelTrainer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste aus Abschnitten: je eine Kopfzeile, gefolgt von den Zeilen des
 * Adapters des Abschnitts.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private final ArrayAdapter<String> headers;
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.separated_list_header, R.id.list_header_title);
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : sections) {
			// The +1 counts each section's header row, so even an empty section takes one
			// position.
			count += adapter.getCount() + 1;
		}
		return count;
	}

	/**
	 * @return the section adapter's item, or the header text for a header row
	 */
	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0) {
				return headers.getItem(i);
			}
			if (position <= sections.get(i).getCount()) {
				return sections.get(i).getItem(position - 1);
			}
			position -= sections.get(i).getCount() + 1;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false tells ListView to ask isEnabled per row, which disables the header rows.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Adapter adapter : sections) {
			if (position == 0) {
				return false;
			}
			if (position <= adapter.getCount()) {
				return true;
			}
			position -= adapter.getCount() + 1;
		}
		return false;
	}

	// rows are not recycled, since header and section rows differ in layout
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0) {
				return headers.getView(i, null, parent);
			}
			if (position <= sections.get(i).getCount()) {
				return sections.get(i).getView(position - 1, null, parent);
			}
			position -= sections.get(i).getCount() + 1;
		}
		return null;
	}
}
