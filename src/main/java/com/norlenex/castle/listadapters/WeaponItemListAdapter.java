/*
 * List adapter for choosing weapons before a level: items holds shop idn strings, each looked up
 * in the shared shop for its name and image and in the player's inventory for its owned count. The
 * row tag is the idn, and the row is greyed when the given level requires weapons and the player
 * owns none of that one.
 */
package com.norlenex.castle.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenex.castle.LevelItem;
import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.Player;
import com.norlenex.castle.R;
import com.norlenex.castle.ShopItem;
import com.norlenex.engine.BaseObject;

import java.util.List;

public class WeaponItemListAdapter extends ArrayAdapter<String> {

	/**
	 * Raw list of idn strings; each entry is cast to String in getView.
	 */
	public List items;
	public LevelItem level; 
	public WeaponItemListAdapter(Context context, int textViewResourceId, List items,Player player,LevelItem lvl) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.level = lvl;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.weapon_item, null);
		}
		String item =  (String) items.get(position);
		
		if (item != null) {
			ShopItem weapon = BaseObject.sRegistry.shop.getByIdn(item);
			long count = BaseObject.sRegistry.player.getItemCount(item);
			
			v.setTag( item );
			TextView bt = (TextView) v.findViewById(R.id.weapon_description);
			if (bt!=null) {
				bt.setVisibility(View.VISIBLE);
				bt.setText(weapon.name+" "+"("+ObjectRegistry.getStr(R.string.you_own)+": "+count+")");
			}
			ImageView im = (ImageView)v.findViewById(R.id.weapon_image);
			if (im!=null) { 
				im.setImageResource(weapon.imageId);
			}
			
			// For a level with weaponsRequired set, a count of 0 disables text and image;
			// otherwise both are enabled, which also resets recycled rows.
			if(level.weaponsRequired && count <=0) {
				bt.setEnabled(false);
				im.setEnabled(false);
			} else {
				bt.setEnabled(true);
				im.setEnabled(true);
			}
			
		}
		setFont( v );
	
		return v;
	}
	public void setFont( View layout ) {
		// Recurses into child views so every nested TextView gets the registry font.
		if (layout instanceof TextView)((TextView)layout).setTypeface(BaseObject.sRegistry.font);
		if (layout instanceof ViewGroup) {
			for (int i=0; i< ((ViewGroup)layout).getChildCount(); i++) {
				setFont(((ViewGroup)layout).getChildAt(i));
			}
		}
		return; 
	}
	
}
