/*
 * Single-frame 32-by-32 key item that shows an item-obtained toast once the base hit handling has
 * run.
 */
package com.norlenex.castle.bonus;

import com.norlenex.castle.R;

public class Key extends BaseBonus {
	
	public Key() {
		super(R.drawable.key_32, 32, 32, 1, 1);
	}
	
	
	@Override
	public void onPlayerHit() {
		super.onPlayerHit();
		sRegistry.gameThread.showToast(R.string.shiny_key, R.string.item_obtained, R.drawable.key_32);
	}
	

}
