/*
 * A breakable grid brick that draws its tile from the shared tileset, loses life when the dog
 * collides with it or a bomb hits it, and runs a death sequence once its life reaches zero.
 * updatePhysics detects the collision, damages the brick through modifyLife and bounces the dog
 * off the brick. modifyLife and setLife call die at most once, guarded by dead. die plays effects,
 * may spawn a bonus, updates the level's counters and starts dialogs. Subclasses hook in through
 * init, update, onDogHit, onBomb and onDie, and read their settings from the data string with the
 * getParam methods.
 */
package com.norlenex.castle.brick;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlenex.castle.Bomb;
import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.R;
import com.norlenex.castle.bonus.BaseBonus;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.GraphicParticles;
import com.norlenex.engine.graphics.Sprite;
import com.norlenex.engine.util.Conversions;

public class Brick extends Sprite {

	/**
	 * Hit points: at zero or below the brick counts as destroyed, and drawShadow and updatePhysics
	 * skip it.
	 */
	public int life = 1;
	/**
	 * Set only on the first drop to zero or below, so die runs once even if life keeps falling.
	 */
	public boolean dead = false;
	
	/**
	 * Index of this brick in the level's arrays (bricks, bricksImage and updateLevelImage).
	 * BurningBrick treats it as a row-major index with columnCount bricks per row.
	 */
	public int id = -1;
	
	// Position in the tileset image, not the level's background image
	public int tileX, tileY;
	public int tileRotation = 0;
	public int tileSetId = 0;
	
	public int tileScaleX = 1, tileScaleY = 1;
	
	public int value = 0;

	
	/**
	 * Bonus kind: die compares it with "ammo". bonusIdn is checked against the player's collected
	 * items when bonusOneTime is set.
	 */
	public String bonus;
	public String bonusIdn;
	public boolean bonusOneTime = false;

	
	public BaseBonus bonusObject;
	
	/**
	 * When this is "bomb", any hit from a Bomb source sets life straight to zero.
	 */
	public String vulnerable;
	/**
	 * Specific bricks also reduce the level's activeSpecificCount when they die.
	 */
	public boolean specific = false;
	
	public String type = "normal";
	
	/**
	 * Semicolon-separated name=value pairs, read by getParamStr and its typed variants.
	 */
	public String data = "";
	
	public String onBombDialogIdn;
	public String onDieDialogIdn;
	public String onTouchDialogIdn;
	
	/**
	 * Set by modifyLife(delta, source) just before die. When true, die skips the level redraw and
	 * the dog notification.
	 */
	public boolean destroyedByBomb = false;
	
	public Paint paint;
	
	/**
	 * Drawable resource used for the particles spawned in die.
	 */
	public int particleId;

	public Brick(int life) {
		super(Cache.getInstance().getBitmap(R.drawable.default_16));
		this.life = life;
	}
	
	public Brick(int life, float x, float y) {
		super(Cache.getInstance().getBitmap(R.drawable.default_16));
		this.life = life;
		this.x = x;
		this.y = y;
	}
	
	public Brick() {
		super(Cache.getInstance().getBitmap(R.drawable.default_16));
	}

	/**
	 * Copy constructor
	 * 
	 * @param brick
	 */
	public Brick(Brick brick) {
		// Copies the sprite geometry, tile, state, bonus and dialog fields. paint and bonusObject
		// are reference assignments, so the copy shares those objects with the source brick.
		super(brick.bitmap);
		this.x = brick.x;
		this.y = brick.y;
		this.speed = brick.speed;
		this.xDir = brick.xDir;
		this.yDir = brick.yDir;
		this.width = brick.width;
		this.height = brick.height;
		this.rotation = brick.rotation;
		this.scaleX = brick.scaleX;
		this.scaleY = brick.scaleY;
		
		this.life = brick.life;
		this.dead = brick.dead;
		this.id = brick.id;
		
		this.tileX = brick.tileX;
		this.tileY = brick.tileY;
		this.tileRotation = brick.tileRotation;
		this.tileSetId = brick.tileSetId;
		this.tileScaleX = brick.tileScaleX;
		this.tileScaleY = brick.tileScaleY;
		
		this.paint = brick.paint;
		
		this.particleId = brick.particleId;
		this.value = brick.value;
		
		this.bonus = brick.bonus;
		this.bonusIdn = brick.bonusIdn;
		this.bonusOneTime = brick.bonusOneTime;
		this.bonusObject = brick.bonusObject;
		
		this.vulnerable = brick.vulnerable;
		this.specific = brick.specific;
		
		this.onBombDialogIdn = brick.onBombDialogIdn;
		this.onDieDialogIdn = brick.onDieDialogIdn;
		this.onTouchDialogIdn = brick.onTouchDialogIdn;
		
		this.destroyedByBomb = brick.destroyedByBomb;
	}
	
	@Override
	public void draw(Canvas c, float interpolation) {

		// Draws only a living brick whose tile is not (0,0) or whose life is nonzero.
		if ((!dead && (tileX != 0 || tileY != 0 || life != 0)) == false) return;
		
		c.save();
		// The tile is drawn relative to the brick's centre. save/restore keeps this translation
		// from affecting later draws on the same canvas.
		c.translate(getCenterX(), getCenterY());
		sRegistry.tileSet.drawTile(c, tileSetId, tileX, tileY, tileScaleX, tileScaleY, tileRotation, paint);
		c.restore();
		
	}
	
	public void drawShadow(Canvas c) {

		if (life<=0) return;
		
		c.save();
		c.translate(getCenterX(), getCenterY());
		sRegistry.tileSet.drawShadow(c, tileSetId, tileX, tileY, tileScaleX, tileScaleY, tileRotation);
		c.restore();
		
	}

	@Override
	public void draw(Canvas c) {
		draw(c, 1f);
	}
	
	@Override
	public void update(long timer, BaseObject parent) {
				
	}
	
	public void setBitmap(String idn, String var) {
	
	}
	
	/**
	 * Sets life directly. Unlike modifyLife, it spawns no smoke, starts no touch dialog and does
	 * not update the level image.
	 */
	public void setLife(int life) {
		this.life = life;
		if (life <= 0) {
			if (!dead) {
				dead = true;
				die();
			}
		}
	}

	/**
	 * Applies a damage or healing delta. Damage spawns smoke, reaching zero triggers die, and
	 * every call then starts the touch dialog and passes the delta to the level image.
	 */
	public void modifyLife(int delta) {
		this.life += delta;
		
		// A negative particleCount preference counts as zero.
		if (delta<0) {
			int particleCount = ObjectRegistry.getPrefInt("particleCount");
			
			int numParticles = particleCount>0?particleCount:0;
			if (numParticles > 0) {
				sRegistry.spawnParticles(R.drawable.smokepart_32, numParticles, (int)x, (int)y).particles.smoke();
			}
		}
		
		if (this.life <= 0) {
			if (!dead) {
				dead = true;
				die();
			}
		}
		
		// Runs on every call, healing included, and also after the brick has died.
		if (onTouchDialogIdn!=null) {
			ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), onTouchDialogIdn);
		}
    
		sRegistry.level.updateLevelImage(id, delta);
	}
	
	/**
	 * Variant used for hits with a known source. A Bomb source may start the bomb dialog, may kill
	 * the brick outright and marks it destroyedByBomb. This variant never starts the touch dialog.
	 */
	public void modifyLife(int delta, Object source) {
		this.life += delta;

		if (delta<0) {
			int particleCount = ObjectRegistry.getPrefInt("particleCount");
			
			int numParticles = particleCount>0?particleCount:0;
			if (numParticles > 0) {
				sRegistry.spawnParticles(R.drawable.smokepart_32, numParticles, (int)x, (int)y).particles.smoke();
			}
		}
		
		if (source instanceof Bomb) {
			if (onBombDialogIdn!=null) {
				ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), onBombDialogIdn);
			}
			
			// Example: life 5 hit by a strength-1 bomb becomes 4, then 0 here, so the brick dies.
			if (vulnerable!=null&&vulnerable.equals("bomb")) this.life = 0;
		}
		
		if (this.life <= 0) {
			if (!dead) {
				// Set before die, because die reads it to decide whether to redraw the level.
				destroyedByBomb = source instanceof Bomb;
				dead = true;
				die();
			}
		} 
		
		sRegistry.level.updateLevelImage(id, delta);
	}
	
	/**
	 * Order matters: effects and particles first, then the bonus, then level counters, then the
	 * subclass onDie hook, and the death dialog last.
	 */
	public void die() {
		// Play brick destroy sound
		CastleSounds.playBrickSound();
		sRegistry.gameThread.shakeScreen();
		int particleCount = ObjectRegistry.getPrefInt("particleCount");
		
		// Start particles
		int numParticles = particleCount>0?particleCount:0;
		if (numParticles > 0) {
			GraphicParticles part = sRegistry.spawnParticles(particleId, numParticles, (int)x, (int)y);
			for (int i=0;i<numParticles;i++) {
				part.particles.particles[i].direction(sRegistry.random, 0, 1);
				// nextInt(20) yields 0 to 19, so the fade falls between 0.05 and about 0.077.
				part.particles.particles[i].fade = (float)(sRegistry.random.nextInt(20)/700.0 + 0.05);
			}
		}
		
		if (bonusObject!=null) {
			// Spawn bonus
			// If the bonus can only be collected once and had already been collected,
			// it doesn't spawn
			if (bonusOneTime) {
				// A one-time bonus spawns only if a player exists and has not yet collected
				// bonusIdn.
				if (sRegistry.player != null && !sRegistry.player.hasCollectedItem(bonusIdn)) {
					bonusObject.spawn(x, y);
				}
			} else {
				if (bonus.equals("ammo") && sRegistry.player.weapon.equals("dynamite")) {
					// Don't spawn ammo if you can't hold it
				} else {
					bonusObject.spawn(x, y);
				}
			}
		}
	
		if (destroyedByBomb==false) {
			sRegistry.level.drawToBitmap();
			sRegistry.dog.brickDestroyed();
		}
		
		// Only bricks with a positive image entry count toward activeBrickCount.
		if (sRegistry.level.bricksImage[id]>0) sRegistry.level.activeBrickCount -= 1;
		if (specific) sRegistry.level.activeSpecificCount-=1;
		onDie();
		
		if (onDieDialogIdn!=null) {
			ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), onDieDialogIdn);
		}
	}
	
	/**
	 * Gives a brick at exactly zero life a translucent paint (alpha 150), which draw passes to
	 * drawTile.
	 */
	public void updateBitmap() {
		if (life == 0) {
			paint = new Paint();
			paint.setAlpha(150);
		}
	}
	
	/**
	 * Returns true when the dog's collision sprite touches this living brick. On a hit it damages
	 * the brick by the dog's power, reflects the dog on the hit side and pushes the dog out by the
	 * overlap.
	 */
	public boolean updatePhysics() {	
		if (life <= 0) return false;
		
		int side = checkCollisionSide(sRegistry.dog.collisionSprite);
		
		if (side != 0) {
			// Hit brick
			this.modifyLife(-sRegistry.dog.power);
			
			int factor = 1;
			switch (side) {
			case TOP:
				// The second argument is the offset between the two centres along the hit face,
				// with its sign flipped for RIGHT and BOTTOM, so calcReflection can angle the
				// bounce by where the dog struck.
				sRegistry.dog.calcReflection(TOP, factor*(sRegistry.dog.collisionSprite.getCenterX()-this.getCenterX()));
				// Moves the dog back out of the brick by the overlap size so it does not collide
				// again on the next check.
				sRegistry.dog.y -= checkCollisionSize(sRegistry.dog, side);
				break;
			case RIGHT:
				sRegistry.dog.calcReflection(RIGHT, -factor*(sRegistry.dog.collisionSprite.getCenterY()-this.getCenterY()));
				sRegistry.dog.x += checkCollisionSize(sRegistry.dog, side);
				break;
			case BOTTOM:
				sRegistry.dog.calcReflection(BOTTOM, -factor*(sRegistry.dog.collisionSprite.getCenterX()-this.getCenterX()));
				sRegistry.dog.y += checkCollisionSize(sRegistry.dog, side);
				break;
			case LEFT:
				sRegistry.dog.calcReflection(LEFT, factor*(sRegistry.dog.collisionSprite.getCenterY()-this.getCenterY()));
				sRegistry.dog.x -= checkCollisionSize(sRegistry.dog, side);
				break;
			}
			
			// let subclass do whatever after collision
			onDogHit(side);
			
			return true;
		} else {
			return false;
		}
	}
	
	/////// Parameter functions
	/**
	 * Returns the value of the named parameter in the data string,
	 * an empty string if it is missing, or null if there is no data
	 * @param name
	 * @return
	 */
	public String getParamStr(String name) {
		// Example: with data "radius=80;strenght=5", getParamStr("strenght") finds "strenght=",
		// skips 9 characters and returns "5" up to the next ';'. A missing name returns "".
		if (data == null) return null;
		
		int nameIndex = data.indexOf(name+"=");
		if (nameIndex > -1) {
			nameIndex += (name.length()+1);
			int termInd = data.indexOf(";", nameIndex);
			if (termInd > -1) {
				return data.substring(nameIndex, termInd);
			} else {
				return data.substring(nameIndex);
			}
		} else {
			return "";
		}
	}
	public int getParamInt(String name) {
		// A missing or empty value passes through with -1 as the fallback, which callers treat as
		// "not set".
		return Conversions.parseInt(getParamStr(name), -1);
	}
	public float getParamFloat(String name) {
		return Conversions.parseFloat(getParamStr(name), -1f);
	}
	public int[] getParamsInt(String name) {		
		if (data != null) {
			// Splits the value on commas and parses each piece with -1 as the fallback, so
			// "ids=3,7" gives {3,7}.
			String[] param = getParamStr(name).split(",");
			int[] toReturn = new int[param.length];
			for (int i=0;i<param.length;i++) {
				toReturn[i] = Conversions.parseInt(param[i], -1);
			}
			return toReturn;
		} else {
			return null;
		}
	}
	
	
	// ** HELPERS **
	public void init() {
		
	}

	public void onDogHit(int side) {
		
	}
	
	/**
	 * Default bomb reaction: take the bomb's strength as damage with the bomb as source, so
	 * vulnerable and destroyedByBomb apply.
	 */
	public void onBomb(Bomb bomb) {
		modifyLife(-bomb.strenght, bomb);
	}
	
	public void onDie() { };
}
