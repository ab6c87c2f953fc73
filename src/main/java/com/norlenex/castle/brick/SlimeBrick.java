/*
 * Each side of this brick can be coated in slime: a dog striking a slimed side bounces off without
 * doing damage, while a bare side loses life as usual. init reads the four side flags from level
 * parameters, draw lays one rotated slime bitmap over each coated side, and updatePhysics resolves
 * dog collisions and then calls onDogHit for the effects. Bombs have no effect on it.
 */
package com.norlenex.castle.brick;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.norlenex.castle.Bomb;
import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.R;

public class SlimeBrick extends Brick {

    public boolean slimeLeft = false;
    public boolean slimeTop = false;
    public boolean slimeRight = false;
    public boolean slimeBottom = false;

    public boolean slimeInitialized = false;

    /**
     * The 48x48 slime bitmap is drawn into a 48x48 rectangle centred on the origin, so rotating
     * the canvas about the origin moves it from side to side.
     */
    public Rect srcRect = new Rect(0, 0, 48, 48);
    public RectF destRect = new RectF(-24, -24, 24, 24);

    public SlimeBrick(Brick brick) {
        super(brick);
    }

    @Override
    public void draw(Canvas canvas, float interpolation) {
        super.draw(canvas, interpolation);
        if(!dead) {
            canvas.save();
            // The origin is moved to x+16, y+16. Without rotation the bitmap covers the bottom
            // side; Canvas.rotate turns clockwise, so 90 puts it on the left, 180 on top and 270
            // on the right.
            canvas.translate(x + 16, y + 16);
            if(slimeBottom)
                canvas.drawBitmap(Cache.getInstance().getBitmap(R.drawable.slime_48), srcRect, destRect, null);
            if(slimeLeft) {
                // Each rotation is wrapped in save/restore so the angles do not add up from one
                // side to the next.
                canvas.save();
                canvas.rotate(90);
                canvas.drawBitmap(Cache.getInstance().getBitmap(R.drawable.slime_48), srcRect, destRect, null);
                canvas.restore();
            }
            if(slimeTop) {
                canvas.save();
                canvas.rotate(180);
                canvas.drawBitmap(Cache.getInstance().getBitmap(R.drawable.slime_48), srcRect, destRect, null);
                canvas.restore();
            }
            if(slimeRight) {
                canvas.save();
                canvas.rotate(270);
                canvas.drawBitmap(Cache.getInstance().getBitmap(R.drawable.slime_48), srcRect, destRect, null);
                canvas.restore();
            }
            canvas.restore();
        }
    }

    @Override
    public boolean updatePhysics() {
        // A dead brick returns false at once, and checkCollisionSide returns 0 when there is no
        // contact.
        if (life > 0) {
            int direction = this.checkCollisionSide(sRegistry.dog.collisionSprite);
            if (direction != 0) {
                switch (direction) {
                    case TOP: {
                        if(!slimeTop) {
                            this.modifyLife(-sRegistry.dog.power);
                        }
                        // The bounce grows with the dog's distance from the brick centre; for
                        // example, 10 pixels to the right gives an xForce of 10. The dog is then
                        // pushed out by the overlap on that side.
                        float xForce = (sRegistry.dog.collisionSprite.getCenterX() - this.getCenterX());
                        sRegistry.dog.calcReflection(TOP, xForce * 1.0f);
                        sRegistry.dog.y -= this.checkCollisionSize(sRegistry.dog, direction);
                        break;
                    }
                    case RIGHT: {
                        if(!slimeRight) {
                            this.modifyLife(-sRegistry.dog.power);
                        }
                        float yForce = (sRegistry.dog.collisionSprite.getCenterY() - this.getCenterY());
                        // Hits from the side pass the vertical offset with its sign reversed.
                        sRegistry.dog.calcReflection(RIGHT, -yForce * 1.0f);
                        sRegistry.dog.x += this.checkCollisionSize(sRegistry.dog, direction);
                        break;
                    }
                    case BOTTOM: {
                        if(!slimeBottom) {
                            this.modifyLife(-sRegistry.dog.power);
                        }
                        float xForce = (sRegistry.dog.collisionSprite.getCenterX() - this.getCenterX());
                        sRegistry.dog.calcReflection(BOTTOM, xForce * 1.0f);
                        sRegistry.dog.y += this.checkCollisionSize(sRegistry.dog, direction);
                        break;
                    }
                    case LEFT: {
                        if(!slimeLeft) {
                            this.modifyLife(-sRegistry.dog.power);
                        }
                        float yForce = sRegistry.dog.collisionSprite.getCenterY() - this.getCenterY();
                        sRegistry.dog.calcReflection(LEFT, -yForce * 1.0f);
                        sRegistry.dog.x -= this.checkCollisionSize(sRegistry.dog, direction);
                        break;
                    }
                }
                // Particles and sound play for every side, slimed or not, and returning true tells
                // the caller that a collision was handled.
                this.onDogHit(direction);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDogHit(int direction) {
        sRegistry.spawnParticles(R.drawable.waterpart_32, (int)x, (int)y).particles.smoke();
        CastleSounds.playSlimeBrickSound();
    }

    @Override
    public void onBomb(Bomb bomb) {
    }

    @Override
    public void init() {
        // A side counts as coated only when its parameter is exactly 1.
        slimeLeft = getParamInt("slimeLeft")==1;
        slimeTop = getParamInt("slimeTop")==1;
        slimeRight = getParamInt("slimeRight")==1;
        slimeBottom = getParamInt("slimeBottom")==1;
        slimeInitialized = true;
    }

}
