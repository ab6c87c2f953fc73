/*
 * Runs a giant worm enemy that crawls along one row, drops two grid rows at each side and turns
 * back, leaving a textured body of horizontal bands behind its head. update moves the head through
 * the base class and lengthens each band the head has reached by the head's horizontal travel, and
 * draw paints those bands with one shared shader. setDir changes only the motion vector and the
 * flip, so callers also assign dir themselves. die does not remove the worm but starts a timed
 * death sequence, which update plays out over six seconds.
 */
package com.norlenex.castle.enemy;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;

import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.R;
import com.norlenex.castle.bonus.BaseBonus;
import com.norlenex.engine.BaseObject;

/** Een reuzenworm die heen en terug kruipt en telkens twee rijen zakt.
 */
public class GiantWorm extends BaseEnemy {
    /** Laaste keer dat er bloed en meer gespawnd werd. */
    public long lastBloodSpurt;
    /** Of dit beestje aan het sterven is. */
    public boolean dying = false;
    /** Tijdstip in ms waarop het sterven begon. */
    public long dyingStart;
    /** Hoe vaak er bloed moet spuiten in ms. */
    public long bloodSpurtInterval = 700;
    public int factor = 1;
    /** Of de worm niet getekend moet worden. */
    public boolean dontDraw = false;
    /** Matrix voor de texture shader van de romp. */
    public Matrix matrix;
    /** Texture shader voor de romp. */
    public Shader shader;
    /** Paint voor de romp. */
    public Paint paint;
    /** Of de dode kop getoond wordt. */
    public boolean drawSplatHead = false;
    /** Rechthoeken voor de wormrompen. */
    public RectF[] bodyRects = new RectF[10];

    /** Constructor.
     * @param tileX Het x-coordinaat in het grid.
     * @param tileY Het y-coordinaat in het grid.
     * @param dir De beginrichting van de vijand.
     * @param speed De snelheid van de vijand.
     * @param life Het leven van de vijand.
     */
    public GiantWorm(int tileX, int tileY, int dir, float speed, int life) {
        super(R.drawable.giant_worm_head_32, 64, 32, 10, 8, tileX, tileY, dir, speed, life);
        isOutsideTiles = true;
        type = "giant_worm";
        updateCollisionSprite();
        setDir(DIR_RIGHT);
        isMoving = true;

        // Set up de paintjes van de romp
        matrix = new Matrix();
        // One repeating shader and one paint serve all ten bands, and draw moves the shader's
        // local matrix before painting each band.
        shader = new BitmapShader(Cache.getInstance().getBitmap(R.drawable.giant_worm_bodyshader_32), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shader.setLocalMatrix(null);
        paint = new Paint();
        paint.setShader(shader);

        // Ten bands, each 32 px high, are stacked downwards from the head's starting row. Even
        // bands begin with zero width at x 0 and grow rightwards. Odd bands begin with zero width
        // at the right edge of the game area and grow leftwards, which matches the worm's
        // alternating direction.
        for (int i = 0; i < bodyRects.length; i++) {
            if (i % 2 == 0) {
                bodyRects[i] = new RectF(0, (int)y + i * 32, 0, (int)y + i * 32 + 32);
            } else {
                bodyRects[i] = new RectF(sRegistry.gameThread.gameRight, (int)y + i * 32, sRegistry.gameThread.gameRight, (int)y + i * 32 + 32);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!dontDraw) {
            for (int i = 0; i < bodyRects.length; i++) {
                if (i % 2 == 0) {
                    // The texture is anchored to the band's moving edge, so the pattern slides
                    // along with the head instead of staying fixed on screen.
                    matrix.setTranslate(bodyRects[i].right, 16);
                } else {
                    matrix.setTranslate(bodyRects[i].left - bodyRects[i].right, 16);
                }
                shader.setLocalMatrix(matrix);
                canvas.drawRect(bodyRects[i], paint);
            }
            super.draw(canvas);
        }
    }

    @Override
    public void update(long time, BaseObject parent) {
        // Als hij dood gaat
        if (dying) {
            CastleSounds.stopSlimeLoopSound();

            if (!dontDraw) {
                // lastBloodSpurt starts at 0, so the first burst of blood comes on the first dying
                // frame. After that a burst comes once per bloodSpurtInterval.
                if (time >= lastBloodSpurt + bloodSpurtInterval) {
                    sRegistry.spawnParticles(R.drawable.bloodpart_32, (int) getCenterX(), (int) getCenterY()).particles.explosion();
                    sRegistry.spawnParticles(R.drawable.smokepart_32, (int) getCenterX(), (int) getCenterY()).particles.smoke();
                    sRegistry.spawnParticles(R.drawable.bloodpart_32, (int) getCenterX(), (int)getCenterY() + 20).particles.explosion();

                    lastBloodSpurt = time;
                }

                // drawSplatHead makes the head swap, the 6 px shift and the achievement happen
                // only once, four seconds after dying starts.
                if (!drawSplatHead && time >= dyingStart + 4000) {
                    drawSplatHead = true;
                    bitmap = Cache.getInstance().getBitmap(R.drawable.giant_worm_head_dead_32);
                    initialize(bitmap.getWidth(), bitmap.getHeight(), 1, 1);
                    x -= 6;
                    sRegistry.player.achievementUnlocked("com.norlenex.castle.giantworm");
                }
            }
            // This timeout sits outside the dontDraw check, so a worm that is not drawn still
            // finishes dying after six seconds.
            if (time >= dyingStart + 6000) {
                dying = false;
                dead = true;
                active = false;

                if (sRegistry.level.number == 10) {
                    sRegistry.player.collectItem("20_giant_worm");
                }
            }
        } else {
            // Normale beweging code
            float lastX = x;
            float lastY = y;
            if (dir != DIR_LEFT && dir != DIR_RIGHT) {
                setDir(DIR_RIGHT);
                dir = DIR_RIGHT;
            }

            super.update(time, parent);

            if (active) {
                float diffx = Math.abs(x - lastX);

                // On the frame the head drops rows through moveTo, the horizontal jump of the turn
                // is kept out of the bands.
                if (y != lastY) diffx = 0;

                for (int i = 0; i < bodyRects.length; i++) {
                    // Bands below the head stay at zero width. Every band the head has reached
                    // grows by diffx, not only the head's own band, so finished rows keep
                    // extending past the screen edge and stay filled.
                    if (bodyRects[i].top > y) continue;

                    if (i % 2 == 0) {
                        bodyRects[i].right += diffx;

                        // In the head's own row, a band that overshoots the head is pulled back by
                        // one head width so that it ends under the head. For example, with head x
                        // 100 and width 64, a right edge of 170 becomes 106. The odd branch
                        // mirrors this on the left side.
                        if (bodyRects[i].right  > x + width) {
                            if (bodyRects[i].top == y) {
                                bodyRects[i].right -= width;
                            }
                        }
                    } else {
                        bodyRects[i].left -= diffx;

                        if (bodyRects[i].left < x) {
                            if (bodyRects[i].top == y) {
                                bodyRects[i].left += width;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void moveFunction() {
        // The step is speed minus progress measured in tile widths, so it shrinks as progress
        // grows by half the speed on each call. For example, with speed 2 and tileWidth 32, the
        // first call moves 2 px and sets progress to 1, and the next call moves about 1.97 px.
        // Math.abs makes leftward travel slow down the same way.
        float f = Math.abs(progress) / sRegistry.tileSet.tileWidth;
        setCenterX(getCenterX() + (xDir * (speed - f)));
        setCenterY(getCenterY() + (yDir * (speed - f)));
        progress += (xDir * speed + yDir * speed) / 2;
    }

    @Override
    public void updateCollisionSprite() {

        // The 32 x 32 hit box sits 32 px to the right of x when facing right and at x when facing
        // left. Any other direction leaves the box as it was.
        switch (dir) {
            case DIR_RIGHT: collisionSprite.width = 32;
                collisionSprite.height = 32;
                collisionSprite.x = x + 32;
                collisionSprite.y = y;
                break;
            case DIR_LEFT: collisionSprite.width = 32;
                collisionSprite.height = 32;
                collisionSprite.x = x;
                collisionSprite.y = y;
                break;
        }
    }

    @Override
    public void onPlayerHit() {
        ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_spider_hit");
        super.onPlayerHit();
    }

    @Override
    public void decideNextStep() {
        CastleSounds.playSlimeLoopSound();

        // The slime loop starts before this check, so it also plays while the worm is dying, and
        // update stops it again on each dying frame.
        if (dying) return;

        // At column 22 or more the worm is moved two rows down to column 21 and turned left. At
        // column -2 or less it is moved two rows down to column -4 and turned right. dir is
        // assigned next to each setDir call because setDir's parameter shadows the field.
        if (dir == DIR_RIGHT) {
            if (gridX >= 22) {
                moveTo(21, gridY + 2);
                setDir(DIR_LEFT);
                dir = DIR_LEFT;
            }else {
                setDir(DIR_RIGHT);
                dir = DIR_RIGHT;
            }
        } else if (dir == DIR_LEFT) {
            if (gridX <= -2) {
                moveTo(-4, gridY + 2);
                setDir(DIR_RIGHT);
                dir = DIR_RIGHT;
            } else {
                setDir(DIR_LEFT);
                dir = DIR_LEFT;
            }
        }else{
            setDir(DIR_RIGHT);
            dir = DIR_RIGHT;
        }

        isMoving = true;
    }

    @Override
    public void setDir(int dir) {
        switch (dir) {
            case DIR_UP: xDir = 0; yDir = -1;
                rotation = 270;
                break;
            case DIR_RIGHT: xDir = 1; yDir = 0;
                rotation = 0;
                scaleX = 1;
                scaleY = 1;
                break;
            case DIR_DOWN: xDir = 0; yDir = 1;
                rotation = 90;
                break;
            case DIR_LEFT: xDir = -1; yDir = 0;
                scaleX = -1;
                scaleY = 1;
                break;
        }
    }

    @Override
    public void onDogHit(int side) {
        // Once die has run, dog hits cause neither damage nor blood.
        if (dying || dead) return;

        super.onDogHit(side);

        sRegistry.spawnParticles(R.drawable.bloodpart_32, (int)getCenterX(), (int)getCenterY()).particles.explosion();
    }

    @Override
    public void onBomb(int power, BaseObject object) {
        super.onBomb(power, object);
        sRegistry.spawnParticles(R.drawable.bloodpart_32, (int)getCenterX(), (int)getCenterY()).particles.explosion();
    }

    @Override
    public void die() {
        // This replaces the base die: the kill is counted and the bonus is spawned here. A
        // one-time bonus is spawned only if a player exists and has not collected it yet.
        sRegistry.director.killedEnemies++;
        sRegistry.dog.enemyKilled();

        if (bonus != null) {
            if (bonusOneTime) {
                if (sRegistry.player != null) {
                    if (!sRegistry.player.hasCollectedItem(bonusIdn)) {
                        BaseBonus.spawnBonus(x, y, bonus, bonusIdn, bonusOneTime, value);
                    }
                }
            } else {
                BaseBonus.spawnBonus(x, y, bonus, bonusIdn, bonusOneTime, value);
            }
        }

        // The worm stays active with zero speed and dying set, so that update can play the death
        // sequence timed from dyingStart.
        speed = 0;
        dead = false;
        active = true;
        frameMillis = 16;
        dying = true;
        dyingStart = SystemClock.uptimeMillis();
        isMoving = false;

        sRegistry.spawnParticles(R.drawable.bloodpart_green_32, (int)getCenterX(), (int)getCenterY()).particles.explosion();
    }

    @Override
    public void onSpawn() {
        CastleSounds.playVariedSound(R.raw.suspense);
        super.onSpawn();
    }
}
