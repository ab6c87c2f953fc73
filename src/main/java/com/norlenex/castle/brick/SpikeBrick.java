/*
 * Spikes hurt the dog on contact while spikesEnabled is true. When they are turned off, by their
 * parameter or by a lever, they are neither drawn nor checked for collisions.
 */
package com.norlenex.castle.brick;

import android.graphics.Canvas;

import com.norlenex.castle.Bomb;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.R;

public class SpikeBrick extends Brick {

    public boolean spikesEnabled = true;

    public SpikeBrick(Brick brick) {
        super(brick);
    }

    @Override
    public void draw(Canvas canvas, float interpolation) {
        if(spikesEnabled)
            super.draw(canvas, interpolation);
    }

    @Override
    public boolean updatePhysics() {
        if (life > 0 && spikesEnabled) {
            if (checkCollision(sRegistry.dog.collisionSprite)) {
                // Contact marks the dog as hurt and spawns blood at its centre; the brick's own
                // life does not change.
                onDogHit(0);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDogHit(int direction) {
        CastleSounds.playVariedSound(R.raw.splat01);
        sRegistry.spawnParticles(R.drawable.bloodpart_32, (int)sRegistry.dog.getCenterX(), (int) sRegistry.dog.getCenterY()).particles.explosion();
        sRegistry.dog.hurt = true;
    }

    @Override
    public void onBomb(Bomb bomb) {
        // Bombs damage it only when vulnerable is exactly "bomb"; with a null value, bombs are
        // ignored.
        if(vulnerable!=null) {
            if (vulnerable.equals("bomb")) {
                super.onBomb(bomb);
            }
        }
    }

    @Override
    public void init() {
        spikesEnabled = getParamInt("spikesDisabled")!=1;
    }

}
