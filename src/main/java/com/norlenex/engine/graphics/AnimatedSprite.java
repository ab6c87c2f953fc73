package com.norlenex.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;

import com.norlenex.engine.BaseObject;

public class AnimatedSprite extends Sprite {

    // Animation
    public boolean active = true;
    public boolean animate = true;
    public ClipDrawable clip = null;
    public Rect bitmapRect = new Rect(0, 0, 0, 0);
    public Rect destRect = new Rect(0, 0, 0, 0);
    public int frameMillis;
    public long frameTimer = 0;
    public int currentFrame = 0;
    public int frameCount;

    /**
     * Sets up one cell of a sprite strip laid out left to right in a single row. desiredFPS must
     * not be zero, or the integer division throws ArithmeticException. frameMillis holds
     * milliseconds per frame, e.g. 1000 / 12 = 83.
     */
    public void initialize(int cellWidth, int cellHeight, int desiredFPS, int frameCount) {
        width = cellWidth;
        height = cellHeight;
        bitmapRect.top = 0;
        bitmapRect.bottom = (int) height;
        bitmapRect.left = 0;
        bitmapRect.right = (int) width;
        frameMillis = 1000 / desiredFPS;
        this.frameCount = frameCount;
        // destRect is centred on the origin because draw() translates to the sprite centre first.
        // Odd sizes lose a pixel, e.g. width 33 gives -16..16, which is 32 wide.
        destRect.left = -(int) width / 2;
        destRect.top = -(int) height / 2;
        destRect.right = (int) width / 2;
        destRect.bottom = (int) height / 2;
    }

    public AnimatedSprite(Bitmap b) {
        super(b);
    }

    @Override
    public void update(long gameTime, BaseObject parent) {
        if (active && animate) {
            // Moves at most one frame per update, and the timer restarts from gameTime, so a late
            // update never skips frames to catch up.
            if (gameTime > frameTimer + frameMillis) {
                frameTimer = gameTime;
                currentFrame++;
                if (currentFrame >= frameCount) {
                    currentFrame = 0;
                }
            }
            // update the left and right values of the source of the next frame on the spritesheet
            bitmapRect.left = currentFrame * (int) width;
            bitmapRect.right = bitmapRect.left + (int) width;
        }
    }

    // Draws the current frame centered on the sprite's position
    @Override
    public void draw(Canvas canvas) {
        if (active) {
            canvas.save();
            canvas.translate(getCenterX(), getCenterY());
            canvas.scale(scaleX, scaleY);

            if (rotation != 0) {
                canvas.rotate(rotation);
            }
            canvas.drawBitmap(bitmap, bitmapRect, destRect, null);
            canvas.restore();
        }
    }
}
