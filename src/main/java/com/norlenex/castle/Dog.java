package com.norlenex.castle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.AnimatedSprite;
import com.norlenex.engine.graphics.Sprite;

public class Dog extends AnimatedSprite {
	/**
	 * Components of a unit vector at 45 degrees, about 0.7071 each; rotation 0 points the dog
	 * along (BASE_VEC, BASE_VEC), down and right on screen.
	 */
	public final float BASE_VEC = (float) (1f / Math.sqrt(2));
	public boolean started;
	public Sprite collisionSprite;
	public boolean outOfArea;
	public int power;
	public boolean isPanicking;
	public boolean onFire;
	public int dogSoundTime;
	public final long brickComboBreakTime = 750; // Max time between brick-breaks when a combo is breaking.
	public long lastBrickTime = 0; // Last time a brick was broken.
	public final long enemyComboBreakTime = 750;
	public long lastEnemyTime = 0; // Last time an enemy was killed.
	public boolean inHole;
	public boolean lightEnabled;
	public boolean hurt;
	public float speed;

	public int basePower;
	public int currentPanic;
	public int maxPanic;
	public int calmDownSpeed;
	public int brickCombo = 0; // Current combo on breaking bricks.
	public int enemyCombo = 0; // Current killing combo.
	public long fireStart;
	public int lastDirtTime;
	public long panicStart;
	public float baseSpeed;
	public long lastMillis = 0;
	public Bitmap shadowBitmap;
	public int delta = 0;
	public long fireTime = 4 * 1000; // Time of fire.

	public Dog() {
		super(Cache.getInstance().getBitmap(R.drawable.dog_24_2));
		started = false;
		outOfArea = false;
		baseSpeed = 2.6f; // Base speed-level.
		basePower = 1; // Base power-level.
		power = basePower;
		currentPanic = 0;
		maxPanic = 1 * 1000; // Panic level at which the dog starts panicking.
		calmDownSpeed = 1; // Speed of calming down.
		isPanicking = true;
		onFire = false;
		lastDirtTime = 500;
		inHole = false;
		lightEnabled = true;
		hurt = false;
		collisionSprite = new Sprite(Cache.getInstance().getBitmap(R.drawable.default_16));
		initialize(24, 24, 12, 6);
		// Runs one update at game time 0; lastMillis is still 0, so the elapsed delta is 0 and no
		// timer counts down.
		update(0, null);
		speed = baseSpeed;

		// Init. dog-light.
		sRegistry.dogLight = new Light(0, 0, 0xCCFFFFFF, 2, true);
		shadowBitmap = Cache.getInstance().getBitmap(R.drawable.dog_shadow_24);
		// Milliseconds until the first bark, 0 to 9999.
		dogSoundTime = sRegistry.random.nextInt(10000);
	}

	/**
	 * Changes direction of a dog.
	 * 
	 * @param toDir Direction to change to.
	 */
	public void changeDir(int toDir) {
		// Panic grows only once the dog has been started.
		if (Math.signum(xDir) != toDir) {
			// Every turn reflects as off side 4, whatever toDir is; toDir is only compared with
			// the sign of xDir.
			calcReflection(LEFT);
			if (started)
				currentPanic += 300;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (!inHole && active) {
			canvas.save();
			canvas.translate(getCenterX(), getCenterY());
			canvas.scale(scaleX, scaleY);
			if (rotation != 0)
				canvas.rotate(rotation);
			// The canvas is already rotated, so the shadow offset turns with the dog; at 90 and
			// 180 degrees it moves by (+4, -4) in rotated coordinates. The shadow is drawn first
			// so the dog covers it.
			if (rotation == 90 || rotation == 180)
				canvas.drawBitmap(shadowBitmap, -width / 2f + 4, -height / 2f - 4, null);
			else
				canvas.drawBitmap(shadowBitmap, -width / 2f, -height / 2f, null);
			canvas.drawBitmap(bitmap, bitmapRect, destRect, null);
			canvas.restore();
		}
	}

	@Override
	public void update(long gameTime, BaseObject obj) {
		// Elapsed milliseconds since the last active update; lastMillis does not advance while
		// inactive, so the first delta afterwards covers the whole gap.
		int delta = (int) (gameTime - lastMillis);
		if (active) {
			if (!inHole) {
				super.update(gameTime, obj);
				updatePhysics();
				updateDir();
			}

			// Panic only accumulates while calm. It decays by calmDownSpeed per update and is
			// tested after the decay, so with maxPanic 1000 and calmDownSpeed 1 it must reach
			// 1001; four turns (1200) are enough.
			if (!isPanicking) {
				currentPanic -= calmDownSpeed;
				if (currentPanic < 0)
					currentPanic = 0;
				else if (currentPanic >= maxPanic) {
					// Doubling here and halving after 10 seconds must stay paired, or speed drifts
					// away from baseSpeed.
					speed = speed * 2;
					isPanicking = true;
					panicStart = gameTime;
				}
			} else
				if (gameTime - panicStart > 10 * 1000) {
					isPanicking = false;
					speed = speed / 2;
					currentPanic = 0;
				}

			// Updating killing and breaking combos.
			if (gameTime > (lastBrickTime + this.brickComboBreakTime)) {
				if (this.brickCombo > 2)
					brickComboCompleted(brickCombo);
				this.brickCombo = 0;
			}
			if (gameTime > (lastEnemyTime + this.enemyComboBreakTime)) {
				if (this.enemyCombo > 1)
					enemyComboCompleted(enemyCombo);
				this.enemyCombo = 0;
			}

			// Fire lasts fireTime (4000 ms) from fireStart, which is also taken from
			// SystemClock.uptimeMillis.
			if (onFire && gameTime > (fireStart + fireTime)) {
				stopFire();
			}

			dogSoundTime -= delta;
			if (dogSoundTime <= 0)
				playDogSound();

			// Dirt spawns every 500 ms. The counter is reset rather than carried over, so any
			// overshoot is dropped. A particleCount of 0 turns dirt off.
			lastDirtTime -= delta;
			if (lastDirtTime <= 0) {
				// Spawning dirt particles
				int particleCount = sRegistry.getPrefInt("particleCount");
				if (particleCount > 0) {
					// Different dirt particles on castle levels.
					if (sRegistry.level.background_res == R.drawable.backgr_cave || 
							sRegistry.level.background_res == R.drawable.backgr_stonewall)
						sRegistry.spawnParticles(R.drawable.dirtcastlepart_16, 
								particleCount, (int) x, (int) y).particles.smoke();
					else
						sRegistry.spawnParticles(R.drawable.dirtpart_16,
								particleCount, (int) x, (int) y).particles.smoke();
				}
				lastDirtTime = 500;
			}
			
			lastMillis = gameTime;
		}
	}
	
	public void playDogSound() {
		if (sRegistry.getPrefBoolean("dog_barking"))
			CastleSounds.playDogSound();
		// The next bark comes 0 to 9999 ms later, whether or not barking is enabled.
		dogSoundTime = sRegistry.random.nextInt(10000);
	}

	/**
	 * Updating dog's physics.
	 */
	public void updatePhysics() {
		// Before launch the dog rides the paddle: centred on it horizontally and one paddle height
		// above the paddle centre.
		if (!started) {
			setCenterX(sRegistry.paddle.collisionSprite.getCenterX());
			setCenterY(sRegistry.paddle.collisionSprite.getCenterY() - sRegistry.paddle.collisionSprite.height);
			if (sRegistry.dogLight != null) {
				sRegistry.dogLight.x = x;
				sRegistry.dogLight.y = y;
			}
		} else {
			setCenterX(getCenterX() + xDir * speed);
			setCenterY(getCenterY() + yDir * speed);

			// Dog must not move out of viewing-area.
			if (x < sRegistry.gameThread.gameLeft) {
				// Mirrors the overshoot across x = 0, e.g. x = -3 becomes 3.
				x = -x;
				calcReflection(RIGHT);
			} else 
				if (x + width > sRegistry.gameThread.gameRight) {
					// Same as x = gameRight - width: the right edge is put on the boundary.
					x = x + sRegistry.gameThread.gameRight - (x + width);
					calcReflection(LEFT);
				}

			if (y < sRegistry.gameThread.gameTop) {
				y = sRegistry.gameThread.gameTop;
				calcReflection(BOTTOM);
			} else
				if (y + height > sRegistry.gameThread.gameBottom) {
					// No bounce at the bottom; the dog keeps moving and outOfArea is left for
					// other code to act on.
					outOfArea = true;
				}

			// Collision with paddle.
			int collSide = sRegistry.paddle.collisionSprite.checkCollisionSide(collisionSprite);
			if (collSide == TOP) {
				// Horizontal offset from the paddle centre in pixels, used directly as extra
				// degrees: hitting 10 px right of centre adds 10 to the new rotation.
				float dist = collisionSprite.getCenterX() -
						sRegistry.paddle.collisionSprite.getCenterX();
				calcReflection(collSide, dist);
				y -= sRegistry.paddle.collisionSprite.checkCollisionSize(this, TOP);
			}
			else
				if (collSide == RIGHT)
					calcReflection(RIGHT);
				else
					if (collSide == LEFT)
						calcReflection(LEFT);
		}
	}

	/**
	 * Recalculates direction of the dog.
	 * It provide dog-regular physics.
	 * 
	 * @param side Which side is dog colliding by.
	 * @param angle The angle of dog when it collides.
	 */
	public void calcReflection(int side, float angle) {
		if (!sRegistry.getPrefBoolean("angles"))
			angle = 0;
		// Starts from the 45-degree unit vector and rotates it by the new rotation.
		// Matrix.setRotate turns clockwise on screen because y grows downward, e.g. rotation 90
		// gives (-0.707, 0.707).
		float direction[] = {BASE_VEC, BASE_VEC};
		switch (side) {
		case TOP:
			// Sides 1 and 3 mirror with 270 - rotation, sides 2 and 4 with 90 - rotation. For
			// example, rotation 0 (down-right) off the paddle top gives 270, i.e. (0.707, -0.707),
			// up-right. Java's % keeps the sign, so 90 - 300 gives -210, which fixRotation turns
			// into 150. Other side values leave rotation unchanged.
			rotation = ((int) ((270 - rotation) + angle)) % 360;
			fixRotation();
			break;
		case RIGHT:
			rotation = ((int) ((90 - rotation) + angle)) % 360;
			fixRotation();
			break;
		case BOTTOM:
			rotation = ((int) ((270 - rotation) + angle)) % 360;
			fixRotation();
			break;
		case LEFT:
			rotation = ((int) ((90 - rotation) + angle)) % 360;
			fixRotation();
			break;
		}

		Matrix matr = new Matrix();
		matr.setRotate(rotation);
		matr.mapPoints(direction);
		xDir = direction[0];
		yDir = direction[1];
	}

	/**
	 * Fixes rotation of the dog.
	 * It is done to prevent very vertical or horizontal dog flying.
	 */
	public void fixRotation() {
		// The direction angle is 45 + rotation degrees clockwise, so rotations 315 and 135 are
		// flat right and flat left. Rotations strictly inside 290–340 or 110–160 snap to the
		// nearer edge (320 becomes 340, 300 becomes 290), keeping at least 25 degrees off
		// horizontal. Negative rotations are first brought into 0 to 359.
		rotation = (rotation % 360 + 360) % 360;
		if (rotation > 290 && rotation < 340) {
			if (rotation >= 315)
				rotation = 340;
			else
				rotation = 290;
		}
		else
			if (rotation < 160 && rotation > 110) {
				if (rotation <= 135)
					rotation = 110;
				else
					rotation = 160;
			}
	}

	/**
	 * Recalculates direction of the dog.
	 * Dog-regular physics.
	 * 
	 * @param side Which side is dog colliding by.
	 */
	public void calcReflection(int side) {
		calcReflection(side, 0);
	}

	public void updateDir() {
		// The collision box follows the dog's top-left corner; the cases below move it and the
		// light toward the direction of travel.
		collisionSprite.x = x;
		collisionSprite.y = y;
		if (sRegistry.dogLight != null) {
			sRegistry.dogLight.x = x;
			sRegistry.dogLight.y = y;

			// The light's corner on the side of travel is aligned with the dog, so the light
			// extends ahead of it. Moving left puts its right edge on the dog's right edge.
			if (xDir > 0 && yDir > 0) {
				sRegistry.dogLight.x = x;
				sRegistry.dogLight.y = y;
			} else
				if (xDir < 0 && yDir > 0) {
					sRegistry.dogLight.x = x - sRegistry.dogLight.width + width;
					sRegistry.dogLight.y = y;
				} else
					if (xDir < 0 && yDir < 0) {
						sRegistry.dogLight.x = x - sRegistry.dogLight.width + width;
						sRegistry.dogLight.y = y - sRegistry.dogLight.height + height;
					} else
						if (xDir > 0 && yDir < 0) {
							sRegistry.dogLight.x = x;
							sRegistry.dogLight.y = y - sRegistry.dogLight.height + height;
						}
		}
		// calcReflection leaves components of about ±0.707, so these branches match only when xDir
		// and yDir are exactly ±1. The 16-pixel collision box sits in the leading corner of the
		// 24-pixel dog; 8 = 24 - 16.
		if (xDir == 1 && yDir == 1) { // Rotation 0 degrees.
			rotation = 0;
			collisionSprite.x = x + 8;
			collisionSprite.y = y + 8;
			sRegistry.dogLight.x = x;
			sRegistry.dogLight.y = y;
		} else
			if (xDir == -1 && yDir == 1) { // Rotation 90 degrees.
				rotation = 90;
				collisionSprite.x = x;
				collisionSprite.y = y + 8;
				sRegistry.dogLight.x = x - sRegistry.dogLight.width + width;
				sRegistry.dogLight.y = y;
			} else
				if (xDir == -1 && yDir == -1) { // Rotation 180 degrees.
					rotation = 180;
					collisionSprite.x = x;
					collisionSprite.y = y;
					sRegistry.dogLight.x = x - sRegistry.dogLight.width + width;
					sRegistry.dogLight.y = y - sRegistry.dogLight.height + height;
				} else
					if (xDir == 1 && yDir == -1) { // Rotation 270 degrees.
						rotation = 270;
						collisionSprite.x = x + 8;
						collisionSprite.y = y;
						sRegistry.dogLight.x = x;
						sRegistry.dogLight.y = y - sRegistry.dogLight.height + height;
					}
	}

	/**
	 * Recalculates rotation of a dog, after given direction.
	 */
	public void calcRotation() {
		// A zero direction divides by zero and gives NaN components.
		float dLength = (float) Math.sqrt(xDir * xDir + yDir * yDir);
		xDir /= dLength;
		yDir /= dLength;
		// acos of the dot product with the 45-degree vector yields 0 to 180 degrees only; a
		// direction counter-clockwise of it (yDir < xDir) mirrors to 360 minus that angle.
		rotation = (int) Math.toDegrees(Math.acos(xDir * BASE_VEC + yDir * BASE_VEC));
		if (yDir < xDir) {
			rotation = (360 - rotation) % 360;
		}
	}

	/**
	 * Increments combo if the player breaks a brick.
	 */
	public void brickDestroyed() {
		// A brick broken within 750 ms of the previous one extends the combo; otherwise a new
		// combo starts at 1.
		if (SystemClock.uptimeMillis() < lastBrickTime + brickComboBreakTime)
			brickCombo++;
		else
			brickCombo = 1;
		lastBrickTime = SystemClock.uptimeMillis();
	}

	public void enemyKilled() {
		if (SystemClock.uptimeMillis() < lastEnemyTime + enemyComboBreakTime)
			enemyCombo++;
		else
			enemyCombo = 1;
		
		lastEnemyTime = SystemClock.uptimeMillis();
	}

	/**
	 * Gets player score for breaking a combo
	 * 
	 * @param count Breaking combo.
	 */
	public void brickComboCompleted(int count) {
		// Brick combos are shown and scored only when the level enables combos; kill sprees always
		// are.
		if (sRegistry.level.combosEnabled) {
			sRegistry.level.zoomingText.spawn(sRegistry.getStr(R.string.combo) + " x" +
					count + "!", -1);
			sRegistry.player.brickComboCompleted(count);
		}
	}

	public void enemyComboCompleted(int count) {
		sRegistry.level.zoomingText.spawn(sRegistry.getStr(R.string.killing_spree) +
				" x" + count + "!", 0xFFFF2222);
		sRegistry.player.enemyComboCompleted(count);
	}

	public void startFire() {
		fireStart = SystemClock.uptimeMillis();
		onFire = true;
		lightEnabled = true;
		setBitmap();
	}

	public void stopFire() {
		onFire = false;
		lightEnabled = false;
		setBitmap();
	}

	public void setBitmap() {
		// basePower 1 to 3 selects the skin set, and any other value leaves bitmap as it is. The
		// candle version is used while on fire or on a dark level; a null level counts as not
		// dark.
		switch (basePower) {
		case 1:
			if (onFire || (sRegistry.level != null && sRegistry.level.isDark))
				bitmap = Cache.getInstance().getBitmap(R.drawable.dog_24_candle);
			else
				bitmap = Cache.getInstance().getBitmap(R.drawable.dog_24_2);
			break;
		case 2:
			if (onFire || (sRegistry.level != null && sRegistry.level.isDark))
				bitmap = Cache.getInstance().getBitmap(R.drawable.dog_24_candle_brass);
			else
				bitmap = Cache.getInstance().getBitmap(R.drawable.dog_24_2_brass);
			break;
		case 3:
			if (onFire || (sRegistry.level != null && sRegistry.level.isDark))
				bitmap = Cache.getInstance().getBitmap(R.drawable.dog_24_candle_plat);
			else
				bitmap = Cache.getInstance().getBitmap(R.drawable.dog_24_2_plat);
			break;
		}
	}

	@Override
	public void reset() {
		// Puts the dog back on the paddle unlaunched, as updatePhysics does before launch. Fire,
		// combos and lightEnabled are left unchanged.
		started = false;
		outOfArea = false;
		speed = baseSpeed;
		power = basePower;
		isPanicking = false;
		inHole = false;
		hurt = false;
		currentPanic = 0;
		setCenterX(sRegistry.paddle.collisionSprite.getCenterX());
		setCenterY(sRegistry.paddle.collisionSprite.getCenterY() -
				sRegistry.paddle.collisionSprite.height);
		setBitmap();
	}
}
