/*
 * Single-frame 32-by-32 cog item that shows an item-obtained toast once the base hit handling has
 * run.
 */
package com.norlenex.castle.bonus;

import com.norlenex.castle.R;

public class Cog extends BaseBonus {
	
	public Cog() {
		super(R.drawable.cog_32, 32, 32, 1, 1);
	}
	
	
	@Override
	public void onPlayerHit() {
		super.onPlayerHit();
		sRegistry.gameThread.showToast(R.string.rusty_cog, R.string.item_obtained, R.drawable.cog_32);
	}
	

}
