/*
 * A boss enemy that moves in its own grid pattern, spits a homing poison blob at the paddle and
 * dies through a timed sequence instead of vanishing at once. Each update either advances the
 * normal movement and poison cycle or, once die() has set dying, runs a six-second death
 * animation. The poison is a separate Sprite owned by the spider, moved in updatePoison and drawn
 * by the spider's own draw, so it is shown only while poisonVisible is true. Timing uses
 * SystemClock.uptimeMillis, the same clock as the now argument.
 */
package com.norlenex.castle.enemy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.R;
import com.norlenex.castle.bonus.BaseBonus;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.Sprite;
import com.norlenex.engine.graphics.Utils;

public class GiantSpider extends BaseEnemy {
	
	public Sprite poison;
	/**
	 * Minimum milliseconds between two spits, counted from lastPoisonSpit.
	 */
	public long poisonSpitInterval = 3000;
	public long lastPoisonSpit;
	public boolean poisonVisible = false;
	
	public long lastBloodSpurt;
	public long bloodSpurtInterval = 700;
	
	public float poisonXDir;
	public float poisonYDir;
	
	/**
	 * Offsets added to a scale of 1, one per update, so the blob pulses; index 2 gives a scale of
	 * 1.1 and index 7 gives 0.95.
	 */
	public float[] poisonScaleValues = {
			0, .05f, 0.1f, 0.07f, -0.01f, .06f, 0, -0.05f, -0.09f, -0.03f,
	};
	
	public int currentPoisonScale = 0;
	/**
	 * Flips between 1 and -1 every dying update, so the sprite shakes 5 pixels back and forth on
	 * both axes.
	 */
	public int factor = 1;
	public long dyingStart;
	
	/**
	 * Set by die(); while true the spider stays active so update keeps running the death sequence.
	 */
	public boolean dying = false;
	public boolean dontDraw = false;

	public GiantSpider(int gx, int gy, int dir, float speed, int life) {
		super(R.drawable.giant_spider_128, 128, 128, 20, 10, gx, gy, dir, speed, life);
		isOutsideTiles = true;
		type = "giant_spider";
		poison = new Sprite(Cache.getInstance().getBitmap(R.drawable.bloodpart_green_32));
		poison.speed = 1.3f;
		updateCollisionSprite();
	}
	
	public void spitPoison() {
		// A spit needs the dog launched, the interval passed and no blob already in flight.
		if (sRegistry.dog.started && SystemClock.uptimeMillis() >= lastPoisonSpit + poisonSpitInterval && !poisonVisible) {
			if (!sRegistry.paddle.isFrozen) {
				sRegistry.spawnParticles(R.drawable.smokepart_32, (int)getCenterX(), (int)getCenterY()).particles.explosion();
				
				float distance = distance(sRegistry.paddle.collisionSprite);
				// Dividing the offset to the paddle's center by the distance gives a unit vector,
				// so the blob moves 1.3 pixels per update whatever the range.
				poison.xDir = (sRegistry.paddle.collisionSprite.getCenterX() - getCenterX()) / distance;
				poison.yDir = (sRegistry.paddle.collisionSprite.getCenterY() - getCenterY()) / distance;
				poison.x = getCenterX();
				poison.y = getCenterY();
				poisonVisible = true;
				lastPoisonSpit = SystemClock.uptimeMillis();
			}
		}
	}
	
	public void updatePoison() {
		poison.x += (poison.xDir * poison.speed);
		poison.y += (poison.yDir * poison.speed);
		
		// Dog hits are checked first, so a blob touching both the dog and the paddle only raises
		// the dog's panic.
		if (poison.checkCollision(sRegistry.dog)) {
			poisonVisible = false;
			sRegistry.dog.currentPanic += 500;
		} else if (poison.checkCollision(sRegistry.paddle.collisionSprite)) {
			sRegistry.paddle.freeze(3000);
			poisonVisible = false;
		} else if (poison.x < sRegistry.gameThread.gameLeft ||
				poison.x > sRegistry.gameThread.gameRight ||
				poison.y < sRegistry.gameThread.gameTop ||
				poison.y > sRegistry.gameThread.gameBottom) {
			poisonVisible = false;
		}
		
		poison.scaleX = 1 + poisonScaleValues[currentPoisonScale];
		poison.scaleY = poison.scaleX;
		currentPoisonScale = (currentPoisonScale + 1) % poisonScaleValues.length;
		poison.rotation += 1;
	}
	
	public void draw(Canvas graphics) {
		if (!dontDraw) {
			super.draw(graphics);
			
			if (poisonVisible) {
				poison.draw(graphics);
			}
		}
	};
	
	public void update(long now, com.norlenex.engine.BaseObject parent) {
		if (dying) {
			// isMoving is set for this one call so BaseEnemy.update keeps the animation running;
			// speed is 0 after die(), so moveFunction does not move the sprite.
			isMoving = true;
			super.update(now, parent);
			isMoving = false;
			
			x += 5 * factor;
			y += 5 * factor;
			
			factor *= -1;
			
			if (!dontDraw) {
				if (now >= lastBloodSpurt + bloodSpurtInterval) {
					sRegistry.spawnParticles(R.drawable.bloodpart_green_32, (int)getCenterX(), (int)getCenterY()).particles.explosion();
					sRegistry.spawnParticles(R.drawable.smokepart_32, (int)getCenterX(), (int)getCenterY()).particles.smoke();
					sRegistry.spawnParticles(R.drawable.bloodpart_green_32, (int)getCenterX(), (int)getCenterY() + 20).particles.explosion();
					lastBloodSpurt = now;
				}
				
				// After 4 seconds the corpse image is drawn into the level background with random
				// arguments, and the live sprite is hidden.
				if (now >= dyingStart + 4000) {
					Bitmap bg = sRegistry.level.background;
					Bitmap img = Cache.getInstance().getBitmap(R.drawable.giant_spider_dead_128);
					Utils.blitInto(bg, img, getCenterX(), getCenterY(), 170 + sRegistry.random.nextInt(50), sRegistry.random.nextInt(360));
					dontDraw = true;
					sRegistry.player.achievementUnlocked("com.norlenex.castle.giantspider");
				}
			}
			
			// At 6 seconds the spider is removed from the game and its bitmap is released, so it
			// must not be drawn after this.
			if (now >= dyingStart + 6000) {
				dying = false;
				dead = true;
				setActive(false);
				if (sRegistry.level.number == 10) sRegistry.player.collectItem("10_giant_spider");
				bitmap.recycle();
				bitmap = null;
			}
		} else {
			super.update(now, parent);
			if (poisonVisible) {
				updatePoison();
			} else {
				spitPoison();
			}
		}
	};
	
	/**
	 * The hit box is a 30 by 70 strip inside the 128 by 128 image, turned to match dir; for
	 * DIR_RIGHT it spans x+9 to x+79 and y+53 to y+83.
	 */
	public void updateCollisionSprite() {
		switch (dir) {
		case BaseEnemy.DIR_UP:
			collisionSprite.width = 30;
			collisionSprite.height = 70;
			collisionSprite.x = x + 53;
			collisionSprite.y = y + 49;
			break;
		case BaseEnemy.DIR_RIGHT:
			collisionSprite.width = 70;
			collisionSprite.height = 30;
			collisionSprite.x = x + 9;
			collisionSprite.y = y + 53;
			break;
		case BaseEnemy.DIR_DOWN:
			collisionSprite.width = 30;
			collisionSprite.height = 70;
			collisionSprite.x = x + 53;
			collisionSprite.y = y + 9;
			break;
		case BaseEnemy.DIR_LEFT:
			collisionSprite.width = 70;
			collisionSprite.height = 30;
			collisionSprite.x = x + 49;
			collisionSprite.y = y + 53;
			break;
		default:
			break;
		}
	};

	@Override
	public void onPlayerHit() {
		ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_spider_hit");
		super.onPlayerHit();
		sRegistry.paddle.poison(900);
	}
	
	@Override
	public void decideNextStep() {
		if (!dying) {
			// From row 14 down the spider picks up, right or left at random, never down; if the
			// chosen tile is blocked it stands still and tries again on the next update.
			if (gridY >= 14) {
				switch (sRegistry.random.nextInt(3)) {
				case 0:
					isMoving = tryDir(BaseEnemy.DIR_UP);
					break;
				case 1:
					isMoving = tryDir(BaseEnemy.DIR_RIGHT);
					break;
				case 2:
					isMoving = tryDir(BaseEnemy.DIR_LEFT);
					break;
				default:
					break;
				}
			} else if (gridX >= 10) {
				switch (sRegistry.random.nextInt(3)) {
				case 0:
					isMoving = tryDir(BaseEnemy.DIR_UP);
					break;
				case 1:
					isMoving = tryDir(BaseEnemy.DIR_DOWN);
					break;
				case 2:
					isMoving = tryDir(BaseEnemy.DIR_LEFT);
					break;
				default:
					break;
				}
			} else {
				// One time in five a random direction is tried, falling back through checkOrder
				// from dir; otherwise only tryDir(dir) runs, and isMoving is not updated from it.
				if (sRegistry.random.nextInt(5) == 3) {
					isMoving = tryDir(sRegistry.random.nextInt(4));
					
					for (int d = 0; !isMoving && d < 4; d++) {
						isMoving = tryDir((dir + checkOrder[d]) % 4);
					}
				} else {
					tryDir(dir);
				}
			}
		}
	}
	
	@Override
	public void onDogHit(int side) {
		// Once dying, dog hits no longer cost life or deflect the dog.
		if (!dying && !dead) {
			super.onDogHit(side);
			sRegistry.spawnParticles(R.drawable.bloodpart_green_32, (int)getCenterX(), (int)getCenterY()).particles.explosion();
		}
	}
	
	@Override
	public void onBomb(int strenght, BaseObject bomb) {
		super.onBomb(strenght, bomb);
	}
	
	@Override
	public void die() {
		// Does the same counting and bonus spawning as BaseEnemy.die but skips setActive(false).
		// modifyLife set dead before this call, so dead is cleared and active forced back on to
		// keep the death sequence updating.
		sRegistry.director.killedEnemies++;
		sRegistry.dog.enemyKilled();
		
		if (bonus != null) {
			if (bonusOneTime) {
				if (sRegistry.player != null && !sRegistry.player.hasCollectedItem(bonusIdn)) {
					BaseBonus.spawnBonus(x, y, bonus, bonusIdn, bonusOneTime, value);
				}
			} else {
				BaseBonus.spawnBonus(x, y, bonus, bonusIdn, bonusOneTime, value);
			}
		}
		
		speed = 0;
		dead = false;
		active = true;
		
		// A shorter frame time makes the animation run faster while dying.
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
