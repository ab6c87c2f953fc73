/*
 * List adapter for leaderboard rows built from score records: each row shows the rank with a
 * trailing dot, a line with the formatted score and the user's name, the formatted score alone,
 * and the score's display text. The score is formatted as a time with milliseconds and also stored
 * as the row's tag. Rows outside the list's size are returned unbound, and setFont applies the
 * registry typeface to the whole row tree.
 */
package com.norlenex.castle.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.openfeint.api.resource.Score;
import com.norlenex.castle.Player;
import com.norlenex.castle.R;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.util.Utils;

import java.util.List;

public class ScoreItemListAdapter extends ArrayAdapter<Score> {
	public List<Score> items;
	public ScoreItemListAdapter(Context context, int textViewResourceId, List<Score> items,Player player) {
		super(context, textViewResourceId, items);
		this.items = items;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.score_item, null);
		}
		// Guards positions beyond the list, skipping font setup too.
		if (position<items.size()){

			Score item = items.get(position);
			if (item != null) {
				v.setTag( item.score );
				TextView bt = (TextView) v.findViewById(R.id.score_no);
				// Rank 3 shows as "3.".
				bt.setText(item.rank+".");
				bt = (TextView) v.findViewById(R.id.score_user);
				bt.setText(Utils.formatTimeWithMillis(item.score)+" - "+item.user.name);
				bt = (TextView) v.findViewById(R.id.score_value);
				bt.setText(Utils.formatTimeWithMillis(item.score));
				bt = (TextView) v.findViewById(R.id.score_comment);
				bt.setText(item.displayText);
			}
			setFont( v );
		}
		return v;
	}
	public void setFont( View layout ) {
		if (layout instanceof TextView)((TextView)layout).setTypeface(BaseObject.sRegistry.font);
		if (layout instanceof ViewGroup) {
			for (int i=0; i< ((ViewGroup)layout).getChildCount(); i++) {
				setFont(((ViewGroup)layout).getChildAt(i));
			}
		}
		return; 
	}
}
