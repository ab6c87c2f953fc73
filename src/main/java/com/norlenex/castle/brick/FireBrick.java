/*
 * Keeps a fire-and-smoke sprite on the game thread for as long as this brick lives and, on a
 * timer, tries to set fire to one neighbouring BurningBrick. init places the sprite and reads
 * optional level parameters, update drives the ignition timer, and onDie removes the sprite again.
 * Neighbours are found by treating level.bricks as a row-major grid with columnCount entries per
 * row.
 */
package com.norlenex.castle.brick;

import android.graphics.Canvas;
import android.os.SystemClock;

import com.norlenex.castle.ObjectRegistry;
import com.norlenex.engine.BaseObject;

public class FireBrick extends Brick {

    public float fireUpChance = 0.7f;
    public long fireUpStart;
    public long fireUpTime = 2000;

    public boolean fireAndSmokeInitialized = false;
    public BurningBrick.FireAndSmoke fireAndSmoke = new BurningBrick.FireAndSmoke();

    public FireBrick(Brick brick) {
        super(brick);
    }

    @Override
    public void draw(Canvas canvas, float interpolation) {
        // The tile is skipped only when its tile coordinates and life are all zero; otherwise it
        // is drawn centred on the brick by translating to the centre first.
        if(!(tileX==0 && tileY==0 && life==0)) {
            canvas.save();
            canvas.translate(getCenterX(), getCenterY());
            sRegistry.tileSet.drawTile(canvas, tileSetId, tileX, tileY, tileScaleX, tileScaleY, tileRotation, paint);
            canvas.restore();
        }
    }

    @Override
    public void update(long currentTime, BaseObject object) {
        // fireUpStart starts at 0, so the first update after 2000 ms of uptime tries to ignite at
        // once; after that, tries come at most once every fireUpTime ms.
        if(currentTime>(fireUpStart+fireUpTime)) {
            fireUpOthers();
            fireUpStart = currentTime;
        }
        super.update(currentTime, object);
    }

    @Override
    public void onDogHit(int direction) {
        // A hit adds the dog's power to life instead of taking it away, and sets the dog on fire.
        life += sRegistry.dog.power;
        sRegistry.dog.startFire();
    }

    public void initFireAndSmoke() {
        fireAndSmoke.setCenterX(getCenterX() + 8);
        fireAndSmoke.setCenterY(getCenterY());
        fireAndSmoke.active = true;
        fireAndSmokeInitialized = true;
        sRegistry.gameThread.addSprite(fireAndSmoke);
        // Only a parameter value above -1 replaces the default; otherwise 0.7 and 2000 stay.
        if(getParamFloat("fireUpChance")>-1)
            fireUpChance = getParamFloat("fireUpChance");
        if(getParamInt("fireUpTime")>-1)
            fireUpTime = getParamInt("fireUpTime");
    }

    @Override
    public void onDie() {
        sRegistry.gameThread.removeSprite(fireAndSmoke);
    }

    // Randomly sets fire to one neighbouring burning brick (left, up, right or down)
    public void fireUpOthers() {
        // The chance is checked in tenths: with 0.7, nextInt(10) must be 0 to 6, which is seven of
        // ten values; one of four directions is then picked with equal odds.
        if(ObjectRegistry.random.nextInt(10)<fireUpChance*10)
            switch (ObjectRegistry.random.nextInt(4)) {
                case 0 : {
                    // A brick whose id is divisible by columnCount sits in the leftmost column and
                    // has no left neighbour.
                    if(id!=0 && id % sRegistry.level.columnCount != 0 && sRegistry.level.bricks[id - 1] instanceof BurningBrick)
                        ((BurningBrick) sRegistry.level.bricks[id - 1]).startFire(SystemClock.uptimeMillis());
                    break;
                }
                case 1 : {
                    if((id - sRegistry.level.columnCount)>=0 && sRegistry.level.bricks[id - sRegistry.level.columnCount] instanceof BurningBrick)
                        ((BurningBrick) sRegistry.level.bricks[id - sRegistry.level.columnCount]).startFire(SystemClock.uptimeMillis());
                    break;
                }
                case 2 : {
                    if(!((id!=0 && id % sRegistry.level.columnCount == sRegistry.level.columnCount - 1) || !(sRegistry.level.bricks[id + 1] instanceof BurningBrick)))
                        ((BurningBrick) sRegistry.level.bricks[id + 1]).startFire(SystemClock.uptimeMillis());
                    break;
                }
                case 3 : {
                    if((id + sRegistry.level.columnCount)< sRegistry.level.bricks.length && sRegistry.level.bricks[id + sRegistry.level.columnCount] instanceof BurningBrick)
                        ((BurningBrick) sRegistry.level.bricks[id + sRegistry.level.columnCount]).startFire(SystemClock.uptimeMillis());
                    break;
                }
            }
    }

    @Override
    public void init() {
        initFireAndSmoke();
    }
}
