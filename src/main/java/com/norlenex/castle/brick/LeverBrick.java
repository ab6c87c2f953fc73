/*
 * A lever that, when the dog hits it, flips its own tile and toggles every brick listed in its
 * affectedBricks parameter.
 */
package com.norlenex.castle.brick;

import com.norlenex.castle.Bomb;

public class LeverBrick extends Brick {

    public int position = 0;
    public int affectedBricks[];

    public LeverBrick(Brick brick) {
        super(brick);
    }

    @Override
    public void onDogHit(int direction) {
        life += sRegistry.dog.power;
        switchLever();
    }

    @Override
    public void onBomb(Bomb bomb) {
    }

    public void switchLever() {
        // Only tiles (2,28) and (3,28) swap with each other; any other tile stays the same, but
        // the bricks are toggled anyway.
        if(tileX==3 && tileY==28)
            tileX=2;
        else if(tileX==2 && tileY==28)
            tileX=3;

        // affectedBricks is filled in init, so init must run before the first hit. Spike bricks
        // flip spikesEnabled, and every other brick flips dead.
        for(int br : affectedBricks) {
            if(sRegistry.level.bricks[br] instanceof SpikeBrick) {
                ((SpikeBrick)sRegistry.level.bricks[br]).spikesEnabled=!((SpikeBrick)sRegistry.level.bricks[br]).spikesEnabled;
            }
            else
                sRegistry.level.bricks[br].dead = !sRegistry.level.bricks[br].dead;
        }
        sRegistry.gameThread.shakeScreen();
        sRegistry.level.drawToBitmap();
    }

    @Override
    public void init() {
        affectedBricks = getParamsInt("affectedBricks");
    }
}
