/*
 * List adapter that fills award rows from local achievement records, showing each as unlocked or
 * locked by checking the shared player's achievement list for the item's textId. The constructor
 * loads a player from saved data when the registry has none, so getView has one to read. Every
 * row, new or recycled, gets the registry font through setFont.
 */
package com.norlenex.castle.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenex.castle.Player;
import com.norlenex.castle.R;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.feint.OFAchievements;

import java.util.ArrayList;
import java.util.List;

public class AwardItemListAdapter extends ArrayAdapter<OFAchievements.LocalAchievement> {
	private List<OFAchievements.LocalAchievement> items;
	public AwardItemListAdapter(Context context, int textViewResourceId, List<OFAchievements.LocalAchievement> awardItems,Player p) {
		super(context, textViewResourceId, awardItems);
		items = awardItems;
		if (BaseObject.sRegistry.player==null){
			BaseObject.sRegistry.player = new Player(); 
			BaseObject.sRegistry.player.loadGame( context );
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.award_item, null);
		}

		OFAchievements.LocalAchievement item = items.get(position);
		if (item != null) {
			TextView tt = (TextView) v.findViewById(R.id.award_item_name);
			tt.setText(item.title);

			TextView bt = (TextView) v.findViewById(R.id.award_item_description);
			if (bt!=null) {
				// Turns escaped quotes in the stored text into plain ones, so a backslash followed
				// by a quote shows as a single quote mark.
				bt.setText(item.description.replace("\\\"", "\""));;
			}
			ImageView icon = (ImageView) v.findViewById(R.id.award_item_image);

			if (BaseObject.sRegistry.player.achievements==null) {
				// Created on demand so the contains check below has a list to search.
				BaseObject.sRegistry.player.achievements = new ArrayList();
			}

			if (BaseObject.sRegistry.player.achievements.contains(item.textId)) {
				tt.setEnabled(true);
				bt.setEnabled(true);
				if (icon!=null) icon.setImageResource(R.drawable.achievement_32);
			} else {
				tt.setEnabled(false);
				// Secret achievements not yet earned hide both title and description behind
				// question marks.
				if (item.isSecret) tt.setText("???"); 
				bt.setEnabled(false);
				if (item.isSecret) bt.setText("???");
				if (icon!=null) icon.setImageResource(R.drawable.achievement_disabled_32);
			}
		}
		setFont( v );
		return v;
	}
	public void setFont( View layout ) {
		// Walks the view tree depth first, setting the typeface on every TextView it meets.
		if (layout instanceof TextView)((TextView)layout).setTypeface(BaseObject.sRegistry.font);
		
		if (layout instanceof ViewGroup) {
			for (int i=0; i< ((ViewGroup)layout).getChildCount(); i++) {
				setFont(((ViewGroup)layout).getChildAt(i));
			}
		}
		return; 
	}
}
