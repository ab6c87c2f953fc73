/*
 * List adapter for the level map that binds each LevelItem to a row, reusing a recycled row when
 * one is given. The row's tag carries the level number, and the description shows the localized
 * level label followed by that number.
 */
package com.norlenex.castle.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlenex.castle.LevelItem;
import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.R;

import java.util.List;

public class LevelMapItemListAdapter extends ArrayAdapter<LevelItem> {
	private List<LevelItem> items;
	public LevelMapItemListAdapter(Context context, int textViewResourceId, List<LevelItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.levelmap_item, null);
		}

		LevelItem item = items.get(position);
		if (item != null) {
			v.setTag( item.number );
			TextView tt = (TextView) v.findViewById(R.id.levelmap_item_name);
			if (tt!=null) {
				tt.setText(item.name);
			}

			TextView bt = (TextView) v.findViewById(R.id.levelmap_item_description);
			if (bt!=null) { 
				// For number 7 this reads as the level string, a space, then 7.
				bt.setText(ObjectRegistry.getStr(R.string.level) + " " + item.number);
			}
		}
		return v;
	}
}
