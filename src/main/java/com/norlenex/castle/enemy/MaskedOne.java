/*
 * Runs an enemy that walks towards the paddle's horizontal position and fires one bullet straight
 * down at a time. update first moves the enemy through the base class, then shoot starts a bullet
 * when allowed, and updateShot advances a visible bullet until it reaches the dog, the paddle or
 * the edge of the play area. Dog hits are handled here instead of in the base class, with their
 * own damage throttle and bounce. die stamps a corpse image into the level background.
 */
package com.norlenex.castle.enemy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;

import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.R;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.GraphicParticles;
import com.norlenex.engine.graphics.Sprite;
import com.norlenex.engine.graphics.Utils;

public class MaskedOne extends BaseEnemy {
    /** Sprite van de schotkogel. */
    public Sprite shot;
    /** Aantal bloeddeeltjes bij een treffer. */
    public final int partCount = 6;
    /** Tijd tussen schoten in ms. */
    public long shotInterval = 1750;
    /** Wanneer het laaste schot werd afgevuurd. */
    public long lastShot;
    /** Of er een schot zichtbaar is. */
    public boolean shotVisible = false;
    /** Schaalingswaardes voor de schotskogel. */
    public float[] shotScaleValues = new float[] { 0, 0.05f, 0.1f, 0.07f, -0.01f, 0.06f, 0, -0.05f, -0.09f, -0.03f };
    /** Index van de huidige schaling. */
    public int currentShotScale;

    /** Constructor.
     * @param tileX Het x-coördinaat in het grid.
     * @param tileY Het y-coördinaat in het grid.
     * @param dir De beginrichting van de vijand.
     * @param speed De snelheid van de vijand.
     * @param life Het leven van de vijand.
     */
    public MaskedOne(int tileX, int tileY, int dir, float speed, int life) {
        super(R.drawable.maskedone_anim_70, 70, 42, 12, 8, tileX, tileY, dir, speed, life);
        type = "masked_one";

        // The bullet moves 5 px straight down on each updateShot call.
        shot = new Sprite(Cache.getInstance().getBitmap(R.drawable.bullet_32));
        shot.speed = 5;
        shot.xDir = 0;
        shot.yDir = 1;

        updateCollisionSprite();
    }

    /** Vuurt een schot af als de wachttijd voorbij is en er geen schot zichtbaar is. */
    public void shoot() {
        // Three conditions gate a shot: the dog must have started, shotInterval must have passed
        // since the last shot, and no bullet may be in flight. lastShot starts at 0, so the first
        // shot can come as soon as the dog starts. A bullet still visible when the interval ends
        // delays the next shot until it disappears.
        if (!sRegistry.dog.started) return;
        if (SystemClock.uptimeMillis() < lastShot + shotInterval) return;
        if (!shotVisible) {
            CastleSounds.playVariedSound(R.raw.shot01);
            sRegistry.spawnParticles(R.drawable.smokepart_32, (int)getCenterX(),(int)getCenterY()).particles.explosion();
            shot.x = getCenterX();
            shot.y = getCenterY();
            shotVisible = true;
            lastShot = SystemClock.uptimeMillis();
        }
    }

    /** Beweegt en kijkt voor botsingen van de schotskogel. */
    public void updateShot() {
        shot.x += shot.xDir * shot.speed;
        shot.y += shot.yDir * shot.speed;

        // The checks run in the order dog, paddle, edge, so a bullet touching both the dog and the
        // paddle counts only for the dog.
        if (shot.checkCollision(sRegistry.dog)) {
            sRegistry.spawnExplosion((int)sRegistry.dog.getCenterX(), (int)sRegistry.dog.getCenterY());
            shotVisible = false;
        } else if (shot.checkCollision(sRegistry.paddle.collisionSprite)) {
            ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_bullet_hit");
            GraphicParticles part = sRegistry.spawnParticles(R.drawable.bloodpart_32,
                    partCount, (int) sRegistry.paddle.collisionSprite.getCenterX(), (int) (sRegistry.paddle.collisionSprite.y - sRegistry.paddle.collisionSprite.height));
            // partCount serves both as the requested particle count and as the loop bound. Each
            // particle is aimed downward, with a fade of 0.05 plus 0 to 19 divided by 700, which
            // gives a value between 0.05 and about 0.077.
            for (int i = 0; i < partCount; i++) {
                part.particles.particles[i].direction(sRegistry.random, 0, 1);
                part.particles.particles[i].fade = (float)(0.05 + (sRegistry.random.nextInt(20) / 700.));
            }
            sRegistry.paddle.flashColor(Color.RED, 500);

            // Each paddle hit halves the paddle's speed, and the game-over dialog starts once the
            // speed falls below 0.3. For example, a speed of 2 drops to 1, then 0.5, then 0.25 on
            // the third hit.
            sRegistry.paddle.speed = sRegistry.paddle.speed / 2;
            if (sRegistry.paddle.speed < 0.3) {
                ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_dying_gameover");
            }
            shotVisible = false;
        } else if (shot.x < sRegistry.gameThread.gameLeft || shot.x > sRegistry.gameThread.gameRight ||
                shot.y < sRegistry.gameThread.gameTop || shot.y > sRegistry.gameThread.gameBottom) {
            shotVisible = false;
        }

        // On every update with a visible bullet, its scale becomes 1 plus the next shotScaleValues
        // entry, cycling through all ten entries, so the bullet pulses between 0.91 and 1.1 of its
        // size.
        shot.scaleX = (1 + shotScaleValues[currentShotScale]);
        shot.scaleY = shot.scaleX;
        currentShotScale = (currentShotScale + 1) % shotScaleValues.length;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (shotVisible) {
            shot.draw(canvas);
        }
    }

    @Override
    public void update(long time, BaseObject parent) {
        // A bullet fired by shoot in this frame is already moved by updateShot in the same frame.
        super.update(time, parent);
        shoot();

        if (shotVisible) {
            updateShot();
        }
    }

    @Override
    public void onPlayerHit() {
        ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_spider_hit");
        super.onPlayerHit();
        sRegistry.paddle.poison(900);
    }

    @Override
    public void decideNextStep() {
        // The enemy steers horizontally towards the centre of the paddle's hit box and tries to go
        // down only when exactly aligned with it. isMoving takes the result of tryDir, so a
        // refused direction stops the enemy.
        if (getCenterX() > sRegistry.paddle.collisionSprite.getCenterX()) {
            isMoving = tryDir(DIR_LEFT);
        } else if (getCenterX() < sRegistry.paddle.collisionSprite.getCenterX()) {
            isMoving = tryDir(DIR_RIGHT);
        } else if (getCenterX() == sRegistry.paddle.collisionSprite.getCenterX()) {
            isMoving = tryDir(DIR_DOWN);
        }

        // At row 10 or below while heading down, or at column 14 or beyond while heading right,
        // the choice is replaced by a random one of the other three directions.
        if (gridY >= 10 && dir == DIR_DOWN) {
            switch (sRegistry.random.nextInt(3)) {
                case 0: isMoving = tryDir(DIR_UP);
                    break;
                case 1: isMoving = tryDir(DIR_RIGHT);
                    break;
                case 2: isMoving = tryDir(DIR_LEFT);
                    break;
            }
        } else if (gridX >= 14 && dir == DIR_RIGHT) {
            switch (sRegistry.random.nextInt(3)) {
                case 0: isMoving = tryDir(DIR_UP);
                    break;
                case 1: isMoving = tryDir(DIR_DOWN);
                    break;
                case 2: isMoving = tryDir(DIR_LEFT);
                    break;
            }
        }
    }

    @Override
    public void onDogHit(int side) {
        CastleSounds.playVariedSound(R.raw.splat01);

        GraphicParticles part = sRegistry.spawnParticles(R.drawable.bloodpart_32,
                partCount, (int)getCenterX(), (int)getCenterY());
        for (int i = 0; i < partCount; i++) {
            part.particles.particles[i].direction(sRegistry.random, sRegistry.dog.xDir, sRegistry.dog.yDir);
            part.particles.particles[i].fade = (float)(0.05 + (sRegistry.random.nextInt(20) / 700.));
        }

        // Sound and blood play on every contact, but life drops by the dog's power at most once
        // per 100 ms, so a dog that overlaps the enemy for a few frames deals only one hit.
        if (SystemClock.uptimeMillis() - lastHit > 100) {
            modifyLife(-sRegistry.dog.power, sRegistry.dog);
            lastHit = SystemClock.uptimeMillis();
        }

        // While the enemy is still alive, the dog bounces off the side it struck, using its offset
        // from this enemy's centre along that side. It is then pushed out by the overlap so it
        // does not stay inside the hit box.
        if (!dead) {
            switch (side) {
                case TOP: sRegistry.dog.calcReflection(TOP, (sRegistry.dog.collisionSprite.getCenterX() - getCenterX()) * 1);
                    sRegistry.dog.y -= collisionSprite.checkCollisionSize(sRegistry.dog, side);
                    break;
                case RIGHT: sRegistry.dog.calcReflection(RIGHT, (sRegistry.dog.collisionSprite.getCenterY() - getCenterY()) * 1);
                        sRegistry.dog.x += collisionSprite.checkCollisionSize(sRegistry.dog, side);
                    break;
                case BOTTOM: sRegistry.dog.calcReflection(BOTTOM, (sRegistry.dog.collisionSprite.getCenterX() - getCenterX()) * 1);
                        sRegistry.dog.y += collisionSprite.checkCollisionSize(sRegistry.dog, side);
                    break;
                case LEFT: sRegistry.dog.calcReflection(LEFT, (sRegistry.dog.collisionSprite.getCenterY() - getCenterY()) * 1);
                        sRegistry.dog.x -= collisionSprite.checkCollisionSize(sRegistry.dog, side);
                    break;
            }
        }
    }

    @Override
    public void onBomb(int power, BaseObject object) {
        super.onBomb(power, object);
        sRegistry.spawnParticles(R.drawable.bloodpart_32,
                (int)getCenterX(), (int)getCenterY()).particles.explosion();
        CastleSounds.playVariedSound(R.raw.splat01);
    }

    @Override
    public void setDir(int dir) {
        super.setDir(dir);
        // Rotation is forced back to 0 after the base setup, so the sprite is not turned by its
        // direction.
        rotation = 0;
    }

    @Override
    public void die() {
        super.die();

        // The corpse image is drawn permanently into the level's background bitmap at the death
        // spot, with two random arguments, one from 170 to 219 and one from 0 to 359.
        Bitmap background = sRegistry.level.background;
        Bitmap worm = Cache.getInstance().getBitmap(R.drawable.worm_dead_32);

        Utils.blitInto(background, worm, getCenterX(), getCenterY(), 170 + sRegistry.random.nextInt(50), sRegistry.random.nextInt(360));

        sRegistry.spawnParticles(R.drawable.bloodpart_32,
                (int)getCenterX(), (int)getCenterY()).particles.explosion();

        bitmap.recycle();
        bitmap = null;
    }
}
