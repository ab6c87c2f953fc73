/*
 * Base for falling pickups: each instance moves in a straight line every update, bounces off the
 * top edge, and ends by either touching the paddle (onPlayerHit) or dropping below the play area
 * (onLeaveArea). Both endings set cleanUp and decrement director.visibleBonuses, balancing the
 * increment made by spawn or spawnBonus. Subclasses override onPlayerHit to add rewards or
 * penalties and must call super to keep that count right.
 */
package com.norlenex.castle.bonus;

import com.norlenex.castle.Cache;
import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.level.GetItemLevel;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.AnimatedSprite;

public class BaseBonus extends AnimatedSprite {
	
	public String idn;
	public boolean started = false;
	public boolean outOfArea = false;
	public float speed = 3f;
	public boolean oneTime = false;
	
	
	/**
	 * Loads the bitmap from the shared Cache, sets the frame layout, and aims the sprite straight
	 * down (xDir 0, yDir 1).
	 */
	public BaseBonus(int resourceId, int width, int height, int frameRate, int numFrames) {
		super(Cache.getInstance().getBitmap(resourceId));
		
		initialize(width, height, frameRate, numFrames);
		
		xDir = 0;
		yDir = 1;
		
		// This runs one physics step in the constructor, so the sprite moves one speed step before
		// any caller sets x and y.
		update(0, null);
	}
	
	@Override
	public void reset() {
		
	}
	
	
	@Override
	public void update(long milliseconds, BaseObject parent) {
		super.update(milliseconds, parent);
		
		updatePhysics();
	}
	
	
	/**
	 * Steps are per call, not scaled by elapsed time: with speed 3 and yDir 1 the centre moves 3
	 * pixels down on each update.
	 */
	public void updatePhysics() {
		setCenterX(getCenterX() + xDir * speed);
		setCenterY(getCenterY() + yDir * speed);
		
		if (y < 0) {
			
			// Bounce off top wall
			yDir = -yDir;
			y = -y;
		} else if (y > sRegistry.gameThread.gameBottom - 100 && checkCollision(sRegistry.paddle.collisionSprite) && !cleanUp) {
			
			// Hit paddle
			onPlayerHit();
		} else if (y > sRegistry.gameThread.gameBottom + 20 && !cleanUp) {
			
			// Left screen
			onLeaveArea();
		}
	}
	
	
	/**
	 * oneTime bonuses also record their idn on the player and start the dialog keyed by level
	 * number and idn.
	 */
	public void onPlayerHit() {
		sRegistry.director.visibleBonuses -= 1;
		cleanUp = true;
		
		if (oneTime) {
			sRegistry.player.collectItem(idn);
			ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), sRegistry.level.number, idn);
		}
	}
	
	
	/**
	 * On a GetItemLevel, missing the bonus whose idn equals the level goal marks that item as
	 * missed.
	 */
	public void onLeaveArea() {
		if (sRegistry.level instanceof GetItemLevel) {
			GetItemLevel level = (GetItemLevel) sRegistry.level;
			if (sRegistry.level.goal.equals(idn)) {
				level.itemMissed = true;
			}
		}
		
		cleanUp = true;
		
		if (sRegistry.director != null) {
			sRegistry.director.visibleBonuses -= 1;
		}
	}
	
	
	/**
	 * Unlike spawnBonus, this adds the sprite through the two-argument addSprite with false.
	 */
	public void spawn(float x, float y) {
		this.x = x;
		this.y = y;
		sRegistry.gameThread.addSprite(this, false);
		sRegistry.director.visibleBonuses += 1;
	}
	
	
	/**
	 * Factory keyed by type: coin, rock and gem need value > 0 and are skipped otherwise; ammo and
	 * bracelet ignore value. For a rock, value is its fall speed. Unknown types create nothing and
	 * leave the counter unchanged.
	 */
	public static void spawnBonus(float x, float y, String type, String idn, boolean oneTime, int value) {
		if (type.equals("coin") && value > 0) {
			Coin coin = new Coin();
			coin.x = x;
			coin.y = y;
			coin.idn = idn;
			coin.oneTime = oneTime;
			coin.value = value;
			sRegistry.gameThread.addSprite(coin);
			sRegistry.director.visibleBonuses += 1;
		} else if (type.equals("rock") && value > 0) {
			Rock rock = new Rock();
			rock.x = x;
			rock.y = y;
			rock.idn = idn;
			rock.oneTime = oneTime;
			rock.speed = value;
			sRegistry.gameThread.addSprite(rock);
			sRegistry.director.visibleBonuses += 1;
		} else if (type.equals("ammo")) {
			Ammo ammo = new Ammo();
			ammo.x = x;
			ammo.y = y;
			ammo.idn = idn;
			ammo.oneTime = oneTime;
			sRegistry.gameThread.addSprite(ammo);
			sRegistry.director.visibleBonuses += 1;
		} else if (type.equals("gem") && value > 0) {
			Gem gem = new Gem();
			gem.x = x;
			gem.y = y;
			gem.idn = idn;
			gem.oneTime = oneTime;
			gem.value = value;
			// Must follow the value assignment, since the tint is chosen from value.
			gem.setColorByValue();
			sRegistry.gameThread.addSprite(gem);
			sRegistry.director.visibleBonuses += 1;
		} else if (type.equals("bracelet")) {
			Bracelet bracelet = new Bracelet();
			bracelet.x = x;
			bracelet.y = y;
			bracelet.idn = idn;
			bracelet.oneTime = oneTime;
			sRegistry.gameThread.addSprite(bracelet);
			sRegistry.director.visibleBonuses += 1;
		}
	}

}
