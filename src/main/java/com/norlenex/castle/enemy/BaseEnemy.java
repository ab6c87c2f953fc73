package com.norlenex.castle.enemy;

import android.graphics.Canvas;
import android.os.SystemClock;

import com.norlenex.castle.Bomb;
import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.Director;
import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.R;
import com.norlenex.castle.bonus.BaseBonus;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.AnimatedSprite;
import com.norlenex.engine.graphics.Sprite;

/**
 * Abstract enemy that walks the level grid one tile at a time, turning when bricks block it. Every
 * instance is counted in the Director's visibleEnemies from construction until setActive(false).
 */
public abstract class BaseEnemy extends AnimatedSprite {
	
	public static final int DIR_UP		= 0;
	public static final int DIR_RIGHT	= 1;
	public static final int DIR_DOWN	= 2;
	public static final int DIR_LEFT	= 3;
	
	/**
	 * Offsets added to dir (mod 4): same direction, right turn, left turn, then reverse as a last
	 * resort. For dir RIGHT (1) the clockwise search tries 1, 2, 0, 3.
	 */
	public static final int[] checkOrder = {0, 1, 3, 2};
	
	/** Current direction the sprite is facing. */
	public int		dir;
	public int		life		= 1;
	public boolean	started		= false;
	public boolean	outOfArea	= false;
	public boolean	dead		= false;
	public float	speed		= 2.0f;
	public boolean	active		= true;
	public String	type		= "normal";
	
	public long		lastHit		= 0;
	
	public int		value		= 0;
	
	public String	bonus;
	public String	bonusIdn;
	public boolean	bonusOneTime= false;
	
	/** Current grid X position of the enemy. */
	public int		gridX		= 0;
	/** Current grid Y position of the enemy. */
	public int		gridY		= 0;
	
	/** Is the enemy currently moving from point to point? */
	public boolean	isMoving	= false;
	/** How many pixels the enemy has moved in the current direction. */
	public float	progress	= 0.0f;
	
	/** Is the enemy currently outside the walkable tiles? */
	public boolean	isOutsideTiles	= false;
	
	public boolean	destroyedByBomb	= false;
	
	public boolean	isBoss	= false;
	
	/** The direction the enemy was going before turning. */
	public float	lastXDir;
	public float	lastYDir;
	
	/** The last direction the enemy went to. */
	public int		lastDir;
	
	/** Checks for collisions. Width and height match the current image. */
	public Sprite	collisionSprite	= new Sprite(0, 0);
	
	public boolean	turnsClockWise	= true;
	
	/**
	 * The count in visibleEnemies is raised here because active starts true. setActive(false) is
	 * the matching decrement. Adding to the game thread happens in onSpawn, not here.
	 */
	public BaseEnemy(int resourceId, int width, int height, int fps, int numFrames, int gx, int gy, int dir, float speed, int life) {
		super(Cache.getInstance().getBitmap(resourceId));
		initialize(width, height, fps, numFrames);
		xDir = 0;
		yDir = 1;
		lastXDir = xDir;
		lastYDir = yDir;
		
		collisionSprite.width = width;
		collisionSprite.height = height;
		collisionSprite.x = 0;
		collisionSprite.y = 0;
		
		this.speed = speed;
		this.life = life;
		
		setDir(dir);
		// Starting lastDir as the reverse of dir makes dir differ from lastDir, so the first
		// successful move re-rolls turnsClockWise.
		lastDir = oppositeDir(dir);
		
		moveTo(gx, gy);
		
		if (sRegistry.director == null) sRegistry.director = new Director();
		sRegistry.director.visibleEnemies++;
	}
	
	/**
	 * Set the enemy to active or inactive.
	 * Keeps count of number of visible enemies in the Director.
	 * @param act to active or not to active
	 */
	public void setActive(boolean act) {
		if (act && !active) {
			//If the enemy is to be activated
			if (sRegistry.director == null) sRegistry.director = new Director();
			sRegistry.director.visibleEnemies++;
		} else if (!act && active) {
			//Else deactivate the enemy. Remove it from the game
			if (sRegistry.director == null) sRegistry.director = new Director();
			sRegistry.director.visibleEnemies--;
			// Reactivating only raises the count again. It does not put the sprite back into the
			// game thread.
			sRegistry.gameThread.removeSprite(this);
		}
		
		active = act;
	}
	
	public void moveTo(int gx, int gy) {
		gridX = gx;
		gridY = gy;
		x = gridX * sRegistry.tileSet.tileWidth;
		//The level area starts 32 pixels below the top
		y = gridY * sRegistry.tileSet.tileHeight + 32;
		updateCollisionSprite();
	}
	
	/**
	 * Draw the enemy.
	 * Will only draw if the enemy is active.
	 */
	public void draw(Canvas graphics) {
		if (active) super.draw(graphics);
	}
	
	public void update(long now, BaseObject parent) {
		//Prevent the enemies from moving before the game actually starts
		started = (sRegistry.level.flyingBombs) ? true : sRegistry.dog.started;
		
		//If the game has started
		if (started && active) {
			if (isMoving) {
				// Sets xDir, yDir and rotation again from dir before the step, so the move follows
				// the direction kept in dir.
				setDir(dir);
				super.update(now, parent);
				moveFunction();
				
				// progress is negative for up and left, hence abs. With speed 2 and tileWidth 32
				// the step ends at progress 34, after 17 frames. Then the enemy snaps onto the
				// next grid cell.
				if (Math.abs(progress) > sRegistry.tileSet.tileWidth) {
					isMoving = false;
					progress = 0;
					gridX += xDir;
					gridY += yDir;
					x = gridX * sRegistry.tileSet.tileWidth;
					y = gridY * sRegistry.tileSet.tileHeight + 32;
				}
				
				//Check collision with paddle
				if (collisionSprite.checkCollision(sRegistry.paddle.collisionSprite) && !cleanUp) {
					onPlayerHit();
				}
				
				//Check collision with dog
				int side = collisionSprite.checkCollisionSide(sRegistry.dog);
				if (side != 0 && !cleanUp) {
					onDogHit(side);
				}
			} else {
				decideNextStep();
			}
			
			//Check if the enemy has left the game area
			if (y > sRegistry.gameThread.gameBottom + 20) {
				onLeaveArea();
			}
			
			updateCollisionSprite();
		}
	}
	
	public void moveFunction() {
		//Move the enemy with the current direction and speed
		setCenterX(getCenterX() + (xDir * speed));
		setCenterY(getCenterY() + (yDir * speed));
		
		//Keep track of how many pixels the enemy has moved in the current direction
		progress += (xDir * speed) + (yDir * speed);
	}
	
	public void updateCollisionSprite() {
		collisionSprite.x = x;
		collisionSprite.y = y;
	}
	
	public void decideNextStep() {
		// tryDir changes dir and lastDir on success, so the search stops at the first open
		// direction.
		isMoving = tryDir(dir);
		
		if (turnsClockWise) {
			/* Try to move in all directions, starting with the current one
			 * and the going clockwise */
			for (int d = 0; !isMoving && d < 4; d++) {
				isMoving = tryDir((dir + checkOrder[d]) % 4);
			}
		} else {
			/* Try to move in all directions, starting with the current one
			 * and the going counter-clockwise: the turns of checkOrder mirrored */
			for (int d = 0; !isMoving && d < 4; d++) {
				isMoving = tryDir((dir + 4 - checkOrder[d]) % 4);
			}
		}
		
		if (isMoving) {
			// Re-rolls the turning side with even odds whenever dir differs from lastDir, and
			// otherwise on one roll in eight.
			if (dir != lastDir ||
					ObjectRegistry.random.nextInt(8) == 4) {
				turnsClockWise = ObjectRegistry.random.nextInt(2) == 1;
			}
		}
	}
	
	public boolean tryDir(int d) {
		boolean possible = false;
		int index;
		
		// If no level is loaded, every direction fails and the enemy stays where it is.
		if (sRegistry.level != null && sRegistry.level.isLoaded) {
			switch (d) {
			case DIR_UP:
				if (gridY == 0) return false;
				// Cells are stored row by row, so the cell index is row * columnCount + column.
				// Values <= 0 are walkable.
				index = ((gridY - 1) * sRegistry.level.columnCount) + gridX;
				
				// An index past the end of bricksImage lies beyond the brick grid. It counts as
				// open ground and returns before lastDir is touched.
				if (index >= sRegistry.level.bricksImage.length) {
					isOutsideTiles = true;
					possible = true;
					setDir(d);
					dir = d;
					return possible;
				}
				
				if (index >= 0 && sRegistry.level.bricksImage[index] <= 0) {
					isOutsideTiles = false;
					if (d != dir) lastDir = dir;
					dir = d;
					possible = true;
				}
				
				break;
			case DIR_RIGHT:
				if (gridX == sRegistry.level.columnCount - 1) return false;
				index = (gridY * sRegistry.level.columnCount) + gridX + 1;
				
				if (index >= sRegistry.level.bricksImage.length) {
					isOutsideTiles = true;
					possible = true;
					setDir(d);
					dir = d;
					return possible;
				}
				
				if (index < sRegistry.level.bricksImage.length && sRegistry.level.bricksImage[index] <= 0) {
					isOutsideTiles = false;
					if (d != dir) lastDir = dir;
					dir = d;
					possible = true;
				}
				
				break;
			case DIR_DOWN:
				// Down has no grid-edge check, so an enemy can always leave through the bottom of
				// the brick area.
				index = ((gridY + 1) * sRegistry.level.columnCount) + gridX;
				
				if (index >= sRegistry.level.bricksImage.length) {
					isOutsideTiles = true;
					possible = true;
					dir = d;
					break;
				}
				
				if (sRegistry.level.bricksImage[index] <= 0) {
					if (d != dir) lastDir = dir;
					dir = d;
					possible = true;
				}
				
				break;
			case DIR_LEFT:
				if (gridX == 0) return false;
				index = (gridY * sRegistry.level.columnCount) + gridX - 1;
				
				if (index >= sRegistry.level.bricksImage.length) {
					isOutsideTiles = true;
					possible = true;
					setDir(d);
					dir = d;
					return possible;
				}
				
				if (index >= 0 && sRegistry.level.bricksImage[index] <= 0) {
					isOutsideTiles = false;
					if (d != dir) lastDir = dir;
					dir = d;
					possible = true;
				}
				
				break;
			default:
				break;
			}
			
			if (possible) setDir(d);
		}
		
		return possible;
	}
	
	public int oppositeDir(int dir) {
		// Example: LEFT (3) gives (3 + 2) % 4 = 1, which is RIGHT.
		return (dir + 2) % 4;
	}
	
	/**
	 * Modify the current life of the enemy.
	 * When life <= 0 and the enemy is not dead, destroy the enemy by calling die().
	 * @param modifier
	 * @param attacker 
	 */
	public void modifyLife(int modifier, Object attacker) {
		life += modifier;
		
		// The dead flag makes die() run at most once, even when more damage keeps pushing life
		// lower.
		if (life <= 0 && !dead) {
			if (attacker instanceof Bomb) destroyedByBomb = true;
			dead = true;
			die();
		}
	}
	
	/**
	 * The method to call when an enemy dies.
	 * Will free the enemy from the gameThread and increase counter of killed enemies.
	 */
	public void die() {
		// This must run first so that the enemy leaves the visible count and the game thread
		// before the bonus spawns.
		setActive(false);
		sRegistry.director.killedEnemies++;
		sRegistry.dog.enemyKilled();
		
		if (bonus != null) {
			// A one-time bonus spawns only while the player has not collected bonusIdn. With no
			// player it never spawns.
			if (bonusOneTime) {
				if (sRegistry.player != null && !sRegistry.player.hasCollectedItem(bonusIdn)) {
					BaseBonus.spawnBonus(x, y, bonus, bonusIdn, bonusOneTime, value);
				}
			} else {
				BaseBonus.spawnBonus(x, y, bonus, bonusIdn, bonusOneTime, value);
			}
		}
	}
	
	/**
	 * What to do when the enemy hits the player.
	 * Default action is to setActive(false);
	 */
	public void onPlayerHit() {
		setActive(false);
	}
	
	/**
	 * What to do when the enemy leaves the game area.
	 * Default action is to setActive(false);
	 */
	public void onLeaveArea() {
		setActive(false);
	}
	
	/**
	 * Default actions when an enemy is hit by the dog.
	 * Will subtract the power of the dog from the life of the enemy.
	 * @param side from which the dog hit the enemy
	 */
	public void onDogHit(int side) {
		//Play some random sound
		CastleSounds.playVariedSound(R.raw.splat01);
		
		// The sound plays on every contact, but damage is applied at most once per 100 ms of
		// uptime.
		if (SystemClock.uptimeMillis() - lastHit > 100) {
			modifyLife(-sRegistry.dog.power, sRegistry.dog);
			lastHit = SystemClock.uptimeMillis();
		}
		
		// A killed enemy does not bounce the dog. Otherwise the dog is reflected and pushed out of
		// the overlap along the hit side's axis.
		if (!dead) {
			switch (side) {
			case TOP:
				float difference = sRegistry.dog.collisionSprite.getCenterX() - getCenterX();
				sRegistry.dog.calcReflection(TOP, difference * 1);
				sRegistry.dog.y -= collisionSprite.checkCollisionSize(sRegistry.dog, side);
				break;
			case RIGHT:
				difference = sRegistry.dog.collisionSprite.getCenterY() - getCenterY();
				sRegistry.dog.calcReflection(RIGHT, difference * 1);
				sRegistry.dog.x += collisionSprite.checkCollisionSize(sRegistry.dog, side);
				break;
			case BOTTOM:
				difference = sRegistry.dog.collisionSprite.getCenterX() - getCenterX();
				sRegistry.dog.calcReflection(BOTTOM, difference * 1);
				sRegistry.dog.y += collisionSprite.checkCollisionSize(sRegistry.dog, side);
				break;
			case LEFT:
				difference = sRegistry.dog.collisionSprite.getCenterY() - getCenterY();
				sRegistry.dog.calcReflection(LEFT, difference * 1);
				sRegistry.dog.x -= collisionSprite.checkCollisionSize(sRegistry.dog, side);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Rotation is in degrees, with 0 meaning the sprite faces up. Values outside 0 to 3 leave the
	 * direction unchanged.
	 */
	public void setDir(int d) {
		switch (d) {
		case DIR_UP:
			xDir = 0;
			yDir = -1;
			rotation = 0;
			break;
		case DIR_RIGHT:
			xDir = 1;
			yDir = 0;
			rotation = 90;
			break;
		case DIR_DOWN:
			xDir = 0;
			yDir = 1;
			rotation = 180;
			break;
		case DIR_LEFT:
			xDir = -1;
			yDir = 0;
			rotation = 270;
			break;
		default:
			break;
		}
	}
	
	public void checkIfOutsideTiles() {
		int index = (gridY * sRegistry.level.columnCount) + gridX;
		
		if (index >= sRegistry.level.bricksImage.length) {
			isOutsideTiles = true;
		} else {
			isOutsideTiles = false;
		}
	}
	
	public static String dirToString(int dir) {
		return (dir == DIR_UP) ? "UP" : (dir == DIR_RIGHT) ? "RIGHT" : (dir == DIR_DOWN) ? "DOWN" : (dir == DIR_LEFT) ? "LEFT" : "UNKNOWN";
	}
	
	@Override
	public void reset() {
	}
	
	/**
	 * Enemies join the game thread here, not in the constructor.
	 */
	public void onSpawn() {
		sRegistry.gameThread.addSprite(this);
	}
	
	public void onBomb(int strenght, BaseObject explosion) {
		CastleSounds.playVariedSound(R.raw.splat01);
		modifyLife(-strenght, explosion);
	}
}
