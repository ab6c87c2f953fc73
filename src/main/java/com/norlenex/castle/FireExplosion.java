/*
 * A fire explosion effect that draws a fading, growing flash bitmap beneath the particles drawn by
 * its parent. On spawns after the constructor's, it also requests a separate smoke particle burst
 * sized by the particleCount preference. spawn resets the flash state each time it is called.
 */
package com.norlenex.castle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.GraphicParticles;

public class FireExplosion extends GraphicParticles {

	public ColorFilter filter;
	public Paint lightPaint = new Paint();
	public float lightLife = 1f;
	public float lightFade;
	public float lightScale = 1f;
	public Bitmap explBitmap;
	public int lightX, lightY;	
	
	public boolean spawnSmoke;
	
	public FireExplosion(int x, int y) {
		super(R.drawable.smokepart_32, 10, x, y);
		
		this.cleansItself = false;
		explBitmap = Cache.getInstance().getBitmap(R.drawable.firebomb_explode_64);
		
		// This stays false during the constructor's own spawn, so the first burst adds no extra
		// smoke; later respawns do add it.
		spawnSmoke = false;
					
		spawn(x, y);
		spawnSmoke = true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (!active)
			return;
		
		// Alpha follows lightLife clamped at zero, so lightLife 0.55 gives alpha 140 and a
		// negative life gives 0.
		lightPaint.setAlpha((int)(Math.max(0f, lightLife) * 255));		
		
		canvas.save();
		canvas.translate(lightX, lightY);
		// Scaling about the bitmap's own centre makes the flash grow in place, and save/restore
		// keep this transform off the particles drawn next.
		canvas.scale(lightScale, lightScale, explBitmap.getWidth() / 2, explBitmap.getHeight() / 2);
		canvas.drawBitmap(explBitmap, 0, 0, lightPaint);
		
		canvas.restore();
		
		super.draw(canvas);
		
	}
	
	@Override
	public void update(long time, BaseObject parent) {
		if (!active)
			return;
		
		super.update(time, parent);		
		
		// With lightFade 0.15, each update costs 0.45 life and adds 0.05 scale, so the flash is
		// fully transparent from the third update on.
		lightLife -= lightFade * 3;
		lightScale += lightFade / 3;		
	}
	
	@Override
	public void spawn(int x, int y) {
		super.spawn(x, y);
		
		this.x = x; this.y = y;
		
		lightLife = 1f;
		lightScale = 1f;
		// nextInt(20) / 200.0 adds between 0 and 0.095, so lightFade lies between 0.15 and 0.245.
		lightFade = (float) (0.15 + sRegistry.random.nextInt(20) / 200.0);
		
		lightX = x - explBitmap.getWidth() / 2;
		lightY = y - explBitmap.getHeight() / 2;	
		
		active = true;
		
		if (spawnSmoke) {
			int count = ObjectRegistry.getPrefInt("particleCount");
			sRegistry.spawnParticles(
					R.drawable.smokepart_32, count, x, y).particles.smoke();
		}
	}
}
