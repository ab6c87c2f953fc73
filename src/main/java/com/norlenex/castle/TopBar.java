/*
 * Draws a 25-pixel strip across the top of the game panel with the player's lives, money and ammo
 * next to their icons, plus a red bar for the dog's panic. update copies the current values from
 * sRegistry into the text objects and rescales the bar, and draw paints only what update stored,
 * so update must run first for the figures to be current.
 */
package com.norlenex.castle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.norlenex.engine.graphics.Sprite;
import com.norlenex.engine.graphics.TextObject;

public class TopBar extends Sprite {

	public Rect background;
	public Paint backgroundPaint;
	public Paint textPaint = new Paint();
	public TextObject money;
	public TextObject lives;
	public TextObject ammo;
	public TextObject panicText;
	public int height;
	public int panicWidth;
	public int maxPanicWidth;
	public Paint panicPaint;

	public TopBar() {
		super(Cache.getInstance().getBitmap(R.drawable.default_24));
		textPaint.setColor(Color.WHITE);
		lives = new TextObject(String.valueOf(sRegistry.player.lives), 25, 15, textPaint);
		money = new TextObject(String.valueOf(sRegistry.player.money), 60, 15, textPaint);
		ammo = new TextObject(String.valueOf(sRegistry.player.ammo), 150, 15, textPaint);
		height = 25;
		panicWidth = 0;
		maxPanicWidth = 150;
		panicPaint = new Paint();
		panicPaint.setColor(Color.RED);
		panicText = new TextObject(ObjectRegistry.getStr(R.string.panic), 180, 15, textPaint);
		background = new Rect();
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.DKGRAY);
		background.left = 0;
		background.top = 0;
		// The panel width is read only once, here, so the strip does not follow later size
		// changes.
		background.right = sRegistry.gamePanel.getWidth();
		background.bottom = height;
	}

	public void update(long millis) {
		lives.text = String.valueOf(sRegistry.player.lives);
		money.text = String.valueOf(sRegistry.player.money);
		ammo.text = String.valueOf(sRegistry.player.ammo);
		if (sRegistry.dog != null) {
			// Integer scaling to at most maxPanicWidth pixels: currentPanic 30 out of maxPanic 60
			// gives 30*150/60 = 75. With no dog the width keeps its last value.
			panicWidth = sRegistry.dog.currentPanic*maxPanicWidth/sRegistry.dog.maxPanic;
		}
	}

	public void draw(Canvas canvas) {
		draw(canvas, 1f);
	}

	public void draw(Canvas canvas, float interp) {
		canvas.drawRect(background, backgroundPaint);
		canvas.drawBitmap(Cache.getInstance().getBitmap(R.drawable.topbar_dog), 5, 3, null);
		lives.draw(canvas, interp);
		canvas.drawBitmap(Cache.getInstance().getBitmap(R.drawable.topbar_coin), 40, 3, null);
		money.draw(canvas, interp);
		canvas.drawBitmap(Cache.getInstance().getBitmap(R.drawable.topbar_bomb), 130, 3, null);
		ammo.draw(canvas, interp);
		// The bar and the panic text both start at x 180, so the text is drawn over the bar while
		// the dog is panicking.
		canvas.drawRect(180, 3, 180+panicWidth, 22, panicPaint);
		if (sRegistry.dog != null && sRegistry.dog.isPanicking) {
			panicText.draw(canvas, interp);
		}
	}

	public void reset() {

	}

}
