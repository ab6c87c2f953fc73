package com.norlenex.engine.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlenex.castle.Cache;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.particles.ParticleSet;

/**
 * A graphical particles effect.
 */
public class GraphicParticles extends Sprite {
    /**
     * Creates a particles effect.
     *
     * @param bitmap_id the ID of the particles bitmap
     * @param count     the number of particles in the system
     * @param x         the x position
     * @param y         the y position
     */
    public GraphicParticles(int bitmap_id, int count, int x, int y) {
        // The sprite's width and height come from the particle bitmap.
        super(Cache.getInstance().getBitmap(bitmap_id));
        this.count = count;

        particles = new ParticleSet(count);
        this.x = x;
        this.y = y;
        this.active = true;
    }

    /**
     * Draws the particles
     *
     * @param canvas the canvas to draw to
     */
    @Override
    public void draw(Canvas canvas) {
        // isDrawing tells cleanUp() to keep the set while a frame is being drawn.
        if (particles != null && !cleanUp && active) {
            this.isDrawing = true;
            canvas.save();
            canvas.translate(x, y);
            int i = 0;
            // Drawing stops at the first inactive particle, so only the leading run of active
            // particles in the array is ever shown.
            while (i < particles.count && particles.particles[i].active) {
                // life is expected to be 0..1 and maps to alpha, e.g. 0.5 gives 127.
                paint.setAlpha((int) (particles.particles[i].life * 255f));
                canvas.save();
                canvas.translate(particles.particles[i].x, particles.particles[i].y);
                canvas.scale(particles.particles[i].scale, particles.particles[i].scale);
                // Each particle rotates about the bitmap centre in its own translated and scaled
                // space.
                canvas.rotate(particles.particles[i].rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                canvas.drawBitmap(bitmap, 0f, 0f, paint);
                canvas.restore();
                i++;
            }
            canvas.restore();
            this.isDrawing = false;
        }
    }

    /**
     * Updates the particles
     *
     * @param gameTime the total gametime
     * @param parent   the base object
     */
    @Override
    public void update(long gameTime, BaseObject parent) {
        if (particles != null) {
            particles.update(gameTime);
            // Once every particle is dead the effect hides, and it is marked for cleanup only when
            // cleansItself is set.
            if (particles.activeCount == 0) {
                this.active = false;
                cleanUp = cleansItself;
            }
        }
    }

    /**
     * Resets the particles
     *
     * @param x the new x position
     * @param y the new y position
     */
    public void spawn(int x, int y) {
        // Reuses the existing set, so particles must not have been released by cleanUp(), or
        // reset() throws NullPointerException.
        this.x = x;
        this.y = y;
        particles.reset();
        active = true;
        cleanUp = false;
    }

    /**
     * Resets the particles
     *
     * @param bitmap_id the new particle ID
     * @param x         the new x position
     * @param y         the new y position
     */
    public void spawn(int bitmap_id, int x, int y) {
        this.bitmap = Cache.getInstance().getBitmap(bitmap_id);
        this.x = x;
        this.y = y;
        particles.reset();
        active = true;
        cleanUp = false;
    }

    /**
     * Resets the particles
     *
     * @param bitmap_id the new particle ID
     * @param count     the new number of particles
     * @param x         the new x position
     * @param y         the new y position
     */
    public void spawn(int bitmap_id, int count, int x, int y) {
        this.bitmap = Cache.getInstance().getBitmap(bitmap_id);
        this.x = x;
        this.y = y;
        particles.reset(count);
        active = true;
        cleanUp = false;
    }

    @Override
    public void cleanUp() {
        // The set is released only when no particle is active and no draw is in progress.
        if (particles != null && particles.activeCount == 0 && !isDrawing) {
            particles = null;
        }
    }

    // Instance data
    /**
     * The particle set
     */
    public ParticleSet particles;

    /**
     * If the particle set is being drawn
     */
    public boolean isDrawing = false;

    /**
     * The number of particles
     */
    public int count;

    /**
     * The particle paint
     */
    public Paint paint = new Paint();

    /*
	 * The active state
	 */
    public boolean active = false;

    /**
     * Whether the system cleans itself when inactive
     */
    public boolean cleansItself = true;
}
