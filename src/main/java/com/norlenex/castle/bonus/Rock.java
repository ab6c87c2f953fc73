/*
 * Rock hazard: spawnBonus uses its value as fall speed, and catching it costs money. The hit
 * flashes the paddle red and sets the level's hitByRock flag after the base cleanup.
 */
package com.norlenex.castle.bonus;

import android.graphics.Canvas;
import android.graphics.Color;

import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.R;

public class Rock extends BaseBonus {
	
	public Rock() {
		super(R.drawable.rock_ball_32, 32, 32, 8, 5);
		
		// Sets destRect to a 24-by-24 box from -12 to 12 on both axes.
		destRect.top = -12;
		destRect.left = -12;
		destRect.bottom = 12;
		destRect.right = 12;
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(Cache.getInstance().getBitmap(Integer.valueOf(R.drawable.tile_shadow_32_alpha)), x, y, null);
		super.draw(canvas);
	}
	
	
	@Override
	public void reset() {
		
	}
	
	
	@Override
	public void onPlayerHit() {
		CastleSounds.playVariedSound(R.raw.punch01);
		ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_rock_hit");
		
		// Takes 10 percent, with the cast truncating toward zero: money 95 gives 9.5, cast to 9,
		// leaving 86; below 10 nothing is lost.
		sRegistry.player.money -= (int) (sRegistry.player.money * 0.1);
		super.onPlayerHit();
		sRegistry.paddle.flashColor(Color.RED, 500);
		sRegistry.level.hitByRock = true;
	}

}
