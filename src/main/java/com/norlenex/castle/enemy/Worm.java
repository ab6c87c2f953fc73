package com.norlenex.castle.enemy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.R;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.Sprite;
import com.norlenex.engine.graphics.Utils;

/**
 * Implementation of the Worm class.
 * 
 * What it does:
 * - It creates the sprites.
 * - When moving down above the paddle, it spits (with a smoke effect).
 * - The spit panics the dog and shrinks the paddle when it hits it.
 * - A dog that hits a worm is reflected and panics; a player hit
 *   by a worm has the paddle poisoned.
 * 
 * @see BaseEnemy
 * @see ObjectRegistry
 */
public class Worm extends BaseEnemy {

    // The spit will be visible only when evoked.
    public boolean spitVisible = false;
    // The spit of the worm.
    public Sprite spit;

    /**
     * Instantiate a Worm entity.
     * @param _tileX The tile X where the entity will spawn.
     * @param _tileY The tile Y where the entity will spawn.
     * @param _dir The initial direction of the enemy.
     * @param _speed The speed of the enemy.
     * @param _life The life points of the enemy.
     */
    public Worm(final int _tileX, final int _tileY, final int _dir,
            final float _speed, final int _life) {

        // 32 and 32 match the 32x32 frame that the collision box offsets in updateCollisionSprite
        // are centred in.
        super(R.drawable.worm_32, 32, 32, 8, 5, _tileX, _tileY, _dir,
                _speed, _life);

        type = "worm";
        spit = new Sprite(Cache.getInstance().getBitmap(R.drawable.bloodpart_brown_32));
        // The spit always travels straight along +y at 5 units per update. Only its position is
        // reset when a new spit starts.
        spit.speed = 5;
        spit.xDir = 0;
        spit.yDir = 1;

        // Fit the collision sprite to the initial direction.
        updateCollisionSprite();
    }
    
    /** Interval, in milliseconds, of the spitting. */
    public long spitInterval = 1500;
    /** Last time the worm spat. */
    public long lastSpit = 0;
    /**
     * It does a simple check to decide whether the worm should spit.
     * If it can spit at the moment, spawn the smoke particle effect and
     * set the spitVisible flag.
     */
    public void spit() {

        // If the dog started moving.
        // If there's enough time passed from the previous spit.
        // If it's not spitting yet.
        if (sRegistry.dog.started
                && SystemClock.uptimeMillis() >= (lastSpit + spitInterval)
                && !spitVisible) {

            // Spawn smoke particle effect & spit.
            sRegistry.spawnParticles(R.drawable.smokepart_32,
                    (int) getCenterX(),
                    (int) getCenterY()).particles.explosion();
            // A new spit starts at the worm's centre. There is only one spit Sprite, so at most
            // one spit is in flight at a time.
            spit.x = getCenterX();
            spit.y = getCenterY();
            // While this is true, spit() will not fire again, even if spitInterval has passed.
            spitVisible = true;

            // Update the last spit time.
            lastSpit = SystemClock.uptimeMillis();
        }
    }
    
    // The spit scale values.
    public float spitScaleValues[] = new float[] { 0.0f, 0.05f, 0.1f, 0.07f,
            -0.01f, 0.06f, 0.0f, -0.05f, -0.09f, -0.03f };
    // The current spit scale values.
    public int currentSpitScale = 0;

    /**
     * Update the spit.
     * It simply moves the spit at its speed and makes it float with the
     * spitScaleValues array. It also checks if it hits the dog, paddle
     * or a wall.
     */
    public void updateSpit() {

        // Update the spit position.
        spit.x += spit.xDir * spit.speed;
        // The move is a fixed step per call and does not scale with the frame delta.
        spit.y += spit.yDir * spit.speed;

        // Hit the dog.
        if (spit.checkCollision(sRegistry.dog)) {
            spitVisible = false;
            // Each spit hit adds 500 panic. Hiding the spit makes it hit only once.
            sRegistry.dog.currentPanic += 500;
        }
        // Hit the paddle
        else if (spit.checkCollision(sRegistry.paddle.collisionSprite)) {
            // The dog is checked first, so a spit touching both the dog and the paddle only
            // affects the dog.
            ConversationUtils.startDialog(sRegistry.gamePanel.getContext(),
                    "dialog_wormspit_hit");
            sRegistry.paddle.resizeX(-0.15f);
            spitVisible = false;
        }
        // Hit the wall.
        else if (spit.x < sRegistry.gameThread.gameLeft
                || spit.x > sRegistry.gameThread.gameRight
                || spit.y < sRegistry.gameThread.gameTop
                || spit.y > sRegistry.gameThread.gameBottom) {
            // The bounds are checked only when nothing was hit. The spit is hidden once its origin
            // leaves the game area.
            spitVisible = false;
        }

        // Change the scale.
        spit.scaleX = 1 + spitScaleValues[currentSpitScale];
        // The scale is uniform and cycles through 0.91 to 1.1. For example, index 2 gives 1 + 0.1
        // = 1.1.
        spit.scaleY = spit.scaleX;
        // Wraps modulo the table length, so the wobble repeats every 10 updates.
        currentSpitScale = (currentSpitScale + 1)
                % spitScaleValues.length;

        // Also change the rotation.
        spit.rotation += 10;
    }

    @Override
    public void draw(final Canvas _canvas) {
        super.draw(_canvas);
        
        // The spit is drawn after the worm, so it appears on top of it.
        if (spitVisible) {
            spit.draw(_canvas);
        }
    }

    @Override
    public void update(final long _gameTime, final BaseObject _caller) {
        super.update(_gameTime, _caller);
        
        // The worm spits only while moving DIR_DOWN with its centre X inside the paddle's
        // horizontal span, edges included.
        if (dir == DIR_DOWN
                && getCenterX() >= sRegistry.paddle.collisionSprite.x
                && getCenterX()
                    <= sRegistry.paddle.collisionSprite.x
                        + sRegistry.paddle.collisionSprite.width) {
            spit();
        }
        // This runs after spit(), so a spit created this frame already moves once.
        if (spitVisible) {
            updateSpit();
        }
    }

    @Override
    public void updateCollisionSprite() {
        // DIR_UP and DIR_DOWN use a tall 9x20 box and DIR_RIGHT and DIR_LEFT a wide 20x9 box,
        // both centred in the 32x32 frame. Any other dir value leaves the box unchanged.
        switch (dir) {
            case DIR_UP:
                collisionSprite.width = 9;
                collisionSprite.height = 20;
                collisionSprite.x = x + 11;
                collisionSprite.y = y + 6;
                break;

            case DIR_RIGHT:
                collisionSprite.width = 20;
                collisionSprite.height = 9;
                collisionSprite.x = x + 6;
                collisionSprite.y = y + 11;
                break;

            case DIR_DOWN:
                collisionSprite.width = 9;
                collisionSprite.height = 20;
                collisionSprite.x = x + 11;
                collisionSprite.y = y + 6;
                break;

            case DIR_LEFT:
                collisionSprite.width = 20;
                collisionSprite.height = 9;
                collisionSprite.x = x + 6;
                collisionSprite.y = y + 11;
                break;
        }
    }

    @Override
    public void onPlayerHit() {

        // Show the dialog, then perform the parent function.
        ConversationUtils.startDialog(sRegistry.gamePanel.getContext(),
                "dialog_spider_hit");
        // The dialog starts before the parent handling and the poison is applied after it.
        super.onPlayerHit();

        // Set the paddle to poison.
        sRegistry.paddle.poison(900);
    }

    @Override
    public void decideNextStep() {

        // If the worm reached the bottom
        if (gridY >= 10 && dir == DIR_DOWN) {
            // At row 10 or beyond while moving DIR_DOWN, one of DIR_UP, DIR_RIGHT or DIR_LEFT is
            // picked with equal chance. DIR_DOWN is never kept here.
            switch (ObjectRegistry.random.nextInt(3)) {
                case 0:
                    tryDir(DIR_UP);
                    break;

                case 1:
                    tryDir(DIR_RIGHT);
                    break;

                case 2:
                    tryDir(DIR_LEFT);
                    break;

            }
        }
        // If the worm reached the right wall.
        else if (gridX >= 10 && dir == DIR_RIGHT) {
            // At column 10 or beyond while moving DIR_RIGHT, one of DIR_UP, DIR_DOWN or DIR_LEFT is
            // picked with equal chance.
            switch (ObjectRegistry.random.nextInt(3)) {
                case 0:
                    tryDir(DIR_UP);
                    break;

                case 1:
                    tryDir(DIR_DOWN);
                    break;

                case 2:
                    tryDir(DIR_LEFT);
                    break;

            }
        } else {
            // The worm has a 20% chance to change direction.
            if (ObjectRegistry.random.nextInt(5) == 3) {

                // Now try a random direction.
                isMoving = tryDir(ObjectRegistry.random.nextInt(4));

                // If the direction won't work, then try another one.
                for (int i = 0; !isMoving && i < 4; i++) {
                    // Falls back to directions offset by checkOrder, wrapped modulo 4. If every
                    // try fails, isMoving stays false.
                    isMoving = tryDir((dir + checkOrder[i]) % 4);
                }
            } else {
                // In the other 4 of 5 cases the worm keeps its current direction.
                tryDir(dir);
            }
        }
    }

    @Override
    public void onDogHit(final int _direction) {
        // Play a cool sound to simulate the worm collision
        CastleSounds.playVariedSound(R.raw.splat01);
        ConversationUtils.startDialog(sRegistry.gamePanel.getContext(),
                "dialog_dog_worm_hit");

        // A dog hitting a worm adds 150 panic, less than the 500 from a spit.
        sRegistry.dog.currentPanic += 150;

        // Reflect the dog based on the direction of hit.
        // We also need to reorient the player's X or Y
        // with the collided size, or we won't be able to
        // get it out of the worm.
        float offset = 1.0f;

        // Sides 1 and 3 reflect on the X offset between the centres, and 2 and 4 on the Y offset.
        // The dog is then pushed out by the overlap so it doesn't stay inside the worm. Any other
        // value only plays the sound, shows the dialog and adds panic.
        switch (_direction) {
            case TOP:
                offset = sRegistry.dog.collisionSprite.getCenterX()
                        - getCenterX();
                sRegistry.dog.calcReflection(TOP, offset);
                sRegistry.dog.y -= collisionSprite.checkCollisionSize(
                        sRegistry.dog, _direction);
                break;

            case RIGHT:
                offset = sRegistry.dog.collisionSprite.getCenterY()
                        - getCenterY();
                sRegistry.dog.calcReflection(RIGHT, offset);
                sRegistry.dog.x += collisionSprite.checkCollisionSize(
                        sRegistry.dog, _direction);
                break;

            case BOTTOM:
                offset = sRegistry.dog.collisionSprite.getCenterX()
                        - getCenterX();
                sRegistry.dog.calcReflection(BOTTOM, offset);
                sRegistry.dog.y += collisionSprite.checkCollisionSize(
                        sRegistry.dog, _direction);
                break;

            case LEFT:
                offset = sRegistry.dog.collisionSprite.getCenterY()
                        - getCenterY();
                sRegistry.dog.calcReflection(LEFT, offset);
                sRegistry.dog.x -= collisionSprite.checkCollisionSize(
                        sRegistry.dog, _direction);
                break;

        }
    }
    
    @Override
    public void onBomb(final int _strenght, final BaseObject _caller) {
        // Play a cool sound to simulate the worm splat
        CastleSounds.playVariedSound(R.raw.splat01);
        // The sound plays before die(), which handles the body mark and the particles.
        die();
    }

    @Override
    public void die() {
        // The parent die runs first. The dead worm is then stamped permanently into the level
        // background bitmap.
        super.die();

        // Leave the dead worm on the level background
        Bitmap background = sRegistry.level.background;
        Bitmap corpse = Cache.getInstance().getBitmap(R.drawable.worm_dead_32);
        // The last two values are random, in the range 170 to 219 and 0 to 359.
        Utils.blitInto(background, corpse,
                getCenterX(),
                getCenterY(),
                ObjectRegistry.random.nextInt(50) + 170,
                ObjectRegistry.random.nextInt(360));

        // Spawn blood particles
        sRegistry.spawnParticles(R.drawable.bloodpart_32,
                (int) getCenterX(), (int) getCenterY()).particles.explosion();
    }
}
