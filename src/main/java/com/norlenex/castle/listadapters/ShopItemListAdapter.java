/*
 * List adapter for shop rows that shows each item's name, description, price and image, with the
 * name annotated by how many the shared player owns. The price comes from getPrice with the
 * player's highest unlocked level, and a row is disabled when that price exceeds the player's
 * money or when a one-time item is already owned.
 */
package com.norlenex.castle.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.Player;
import com.norlenex.castle.R;
import com.norlenex.castle.ShopItem;
import com.norlenex.engine.BaseObject;

import java.util.List;

public class ShopItemListAdapter extends ArrayAdapter<ShopItem> {
	private List<ShopItem> items;
	public ShopItemListAdapter(Context context, int textViewResourceId, List<ShopItem> items,Player player) {
		super(context, textViewResourceId, items);
		this.items = items;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.shop_item, null);
		}

		ShopItem item = items.get(position);
		if (item != null) {
			v.setTag( item.idn );
			TextView tt = (TextView) v.findViewById(R.id.shop_item_name);
			long count = BaseObject.sRegistry.player.getItemCount(item.idn);

			if (tt!=null) {
				// One-time items show either the bare name or an owned note; others always show
				// the owned count, for example the name followed by the own label and 3.
				if(item.oneTime) {
					if (count==0) {
						tt.setText(item.name);					
					} else {
						tt.setText(item.name+" ("+ObjectRegistry.getStr(R.string.you_own_it)+")");					

					}
				} else {
					tt.setText(item.name+" ("+ObjectRegistry.getStr(R.string.you_own)+": "+count+")");
				}
				tt.setTag(item.name);
			}


			TextView bt = (TextView) v.findViewById(R.id.shop_item_description);
			if (bt!=null) { 
				bt.setText(item.description);
			}
			TextView pt = (TextView) v.findViewById(R.id.shop_item_price);
			if (pt!=null) { 
				pt.setText(String.valueOf(item.getPrice((int) BaseObject.sRegistry.player.maxUnlockedLevel)));
			}
			// With a price of 300 and 250 money the row greys out; a one-time item with count 1 is
			// greyed regardless of money.
			if ((item.getPrice((int) BaseObject.sRegistry.player.maxUnlockedLevel) > BaseObject.sRegistry.player.money) || (item.oneTime && count > 0)) {
				tt.setEnabled(false);
				bt.setEnabled(false);
				v.setEnabled(false);
			} else {
				tt.setEnabled(true);
				bt.setEnabled(true);
				v.setEnabled(true);
			}
			
			ImageView icon = (ImageView) v.findViewById(R.id.shop_item_image);
			if (icon!=null) icon.setImageResource(item.imageId);

			// Only these three text views get the font, not the whole row tree.
			setFont( tt );
			setFont( bt );
			setFont( pt );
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
