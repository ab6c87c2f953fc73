/*
 * List adapter for quest rows that colours and strikes through each quest description according to
 * the shared player's status for its idn, and hides locked quests entirely. Rows are recycled, so
 * each status branch explicitly sets or clears the strike-through flag.
 */
package com.norlenex.castle.listadapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlenex.castle.Player;
import com.norlenex.castle.QuestItem;
import com.norlenex.castle.R;
import com.norlenex.engine.BaseObject;

import java.util.List;

public class QuestItemListAdapter extends ArrayAdapter<QuestItem> {
	/**
	 * Swapped by refreshQuestItems; ArrayAdapter still counts rows from the list given to the
	 * constructor, which is why getView checks positions against this field.
	 */
	public List<QuestItem> items;
	public QuestItemListAdapter(Context context, int textViewResourceId, List<QuestItem> items,Player player) {
		super(context, textViewResourceId, items);
		this.items = items;
	}
	public void refreshQuestItems() {
		// Only this field is replaced; the adapter's own list and row count stay as they were.
		this.items = BaseObject.sRegistry.quests.getQuestItems();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.quest_item, null);
		}
		// Positions past the end of this list return the row unbound.
		if (position<items.size()){
			QuestItem item = items.get(position);
			if (item != null) {
				v.setTag( item.idn );
				TextView bt = (TextView) v.findViewById(R.id.quest_item_description);
				if (bt!=null) { 
					bt.setText(item.description);
					bt.setVisibility(View.VISIBLE);
					// A recycled row may have been hidden for status 4.
					v.setVisibility(View.VISIBLE);
					int status = BaseObject.sRegistry.player.getQuestStatus(item.idn);
					switch (status) {
					case QuestItem.STATUS_NORMAL:
						bt.setTextColor(0xFF4B1F06);
						bt.setPaintFlags(bt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case QuestItem.STATUS_PENDING:
						bt.setTextColor(0xFF008F1B);
						bt.setPaintFlags(bt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case QuestItem.STATUS_COMPLETED:
						// Colours are ARGB; the completed and failed colours use alpha 0x99, so
						// those rows draw partly transparent.
						bt.setTextColor(0x99008F1B);//stroked
						bt.setPaintFlags(bt.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case QuestItem.STATUS_FAILED:
						bt.setTextColor(0x99CB2514);//stroked
						bt.setPaintFlags(bt.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case QuestItem.STATUS_LOCKED:
						// Locked quests take no space in the list.
						v.setVisibility(View.GONE);
						bt.setPaintFlags(bt.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					}
				}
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
