/*
 * Composites a rotated, semi-transparent overlay centred on (x, y) onto a bitmap, either into a
 * new copy (blit) or in place (blitInto). It also fakes a blur by shrinking a bitmap and then
 * enlarging it with filtering.
 */
package com.norlenex.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Utils {
	
	public static Bitmap blit(Bitmap backgr, Bitmap overl, float x, float y, int alpha, float rotation) {

		Bitmap result = Bitmap.createBitmap(backgr.getWidth(), backgr.getHeight(), backgr.getConfig());
		Canvas c = new Canvas(result);
		c.drawBitmap(backgr, 0, 0, null);
		c.save();
		// Integer halves centre the overlay, e.g. x=100 with overlay width 40 gives newx=80.
		float newx = x - overl.getWidth() / 2;
		float newy = y - overl.getHeight() / 2;
		c.rotate(rotation, x, y);

		Paint p = new Paint();
		p.setAlpha(alpha);
		c.drawBitmap(overl, newx, newy, p);
		
		c.restore();
		
		return result;
		
	}

	public static boolean blitInto(Bitmap backgr, Bitmap overl, float x, float y, int alpha, float rotation) {

		boolean success = false;

		// Canvas needs a mutable bitmap; otherwise nothing is drawn and false comes back.
		if (backgr.isMutable()) {
			Canvas c = new Canvas(backgr);
			c.translate(x, y);
			c.rotate(rotation);
			
			Paint p = new Paint();
			p.setAlpha(alpha);
			
			c.drawBitmap(overl, -overl.getWidth()/2, -overl.getHeight()/2, p);
			success = true;
		}
		
		return success;
	}

	public static Bitmap blurBitmap(Bitmap src, int radius) {
        // radius must be positive and no larger than either side, or a zero size is requested;
        // e.g. 200x100 at radius 4 shrinks to 50x25 and is scaled back to 200x100.
        Bitmap downscaled = Bitmap.createScaledBitmap(src, src.getWidth()/radius, src.getHeight()/radius, false);
        return Bitmap.createScaledBitmap(downscaled, src.getWidth(), src.getHeight(), true);
	}

}
