package com.norlenex.castle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norlenex.castle.level.TiredLevel;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.AnimatedSprite;
import com.norlenex.engine.graphics.Sprite;

/**
 * Player paddle whose collision box, speed and tint follow the poison, freeze, tired and resize
 * effects.
 */
public class Paddle extends AnimatedSprite {
	private boolean isTouched = false;
	
	// Poison
	public boolean isPoisoned = false;
	public int currentPoison = 0;
	public int poisonHealSpeed = 1;
	public final int POISON_COLOR = 0xCC20E52E;
	public final long POISON_FLASH_DUR = 500l;
	
	// Flash
	private PorterDuffColorFilter filter;
	private Paint paint;
	private long flashEnd;
	
	// Freeze
	public boolean isFrozen = false;
	public long freezeStart;
	public long freezeDuration;
	public long lastFlashStart;
	
	// Tired
	public boolean isTired = false;
	
	// Bounce sprite
	public Sprite collisionSprite = new Sprite(0f, 0f);
	public float baseSpeed = 3f;
	public float collSpriteWidth;
	public float collSpriteHeight;
	private Paint collisionSpritePaint;
	
	public Paddle() {
		super(Cache.getInstance().getBitmap(R.drawable.ernest_anim_70));

		// Set up cropping etc
		this.initialize(70, 42, 12, 8);
		paint = new Paint();
		
		// Set up animation
		this.animate = false;
		
		collisionSprite.width = 66f;
		collisionSprite.height = 22f;
		
		collisionSprite.x = 2f;
		collisionSprite.y = 15f;
		
		collSpriteWidth = 66f;
		collSpriteHeight = 22f;
		
		collisionSpritePaint = new Paint();
		collisionSpritePaint.setColor(0x77FF1111);
		
		// Update sprite
		this.updateCollisionSprite();
	}

	/**
	 * Set up the flashing color
	 * @param color
	 * @param duration
	 */
	public void flashColor(int color, long duration) {
		this.filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
		this.flashEnd = SystemClock.uptimeMillis() + duration;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(flashEnd > SystemClock.uptimeMillis()) {
			paint.setColorFilter(filter);
		} else {
			paint.setColorFilter(null);
		}
		
		// Move to center
		canvas.save();
		canvas.translate(this.getCenterX(), this.getCenterY());
		
		// Scale
		if(scaleX != 1 || scaleY != 1) {
			canvas.scale(scaleX, scaleY);
		}
		
		// Rotate
		if(rotation != 0) {
			canvas.rotate(rotation);
		}
		
		//Draw
		canvas.drawBitmap(bitmap, this.bitmapRect, this.destRect, paint);
		
		// Done
		canvas.restore();
	}

	@Override
	public void moveX(float dx) {
		// Moves only while the collision box is inside the play area: leftward while its x is
		// above 0, rightward while its right edge is before gameRight.
		if((dx < 0 && this.collisionSprite.x > 0) || (dx > 0 && (this.collisionSprite.x + this.collisionSprite.width) < sRegistry.gameThread.gameRight)) {
			if(this.isTired) {
				// Tired movement is 0.1 × dx at full speed, scaled down by poison or freeze.
				super.moveX(0.1f * dx * this.speed / this.baseSpeed);
			} else {
				super.moveX(this.speed * dx);
			}
			
			this.updateCollisionSprite();
		}
	}
	
	@Override
	public void update(long gameTime, BaseObject parent) {
		super.update(gameTime, parent);
		
		if(this.isPoisoned) {
			// Heal damage
			this.currentPoison -= this.poisonHealSpeed;
			
			// Flash
			if(SystemClock.uptimeMillis() - this.lastFlashStart > 1000l) {
				this.flashColor(POISON_COLOR, POISON_FLASH_DUR);
				
				this.lastFlashStart = SystemClock.uptimeMillis();
			}
			
			// Check if done
			if(this.currentPoison < 0) {
				this.currentPoison = 0;
				// A frozen paddle stays still until the freeze ends.
				this.speed = this.isFrozen ? 0f : this.baseSpeed;
				this.isPoisoned = false;
			}
		}
		
		// Check if we should unfreeze
		if(this.isFrozen && SystemClock.uptimeMillis() >= this.freezeStart + this.freezeDuration) {
			// A paddle still poisoned keeps the poison's half speed.
			this.speed = this.isPoisoned ? this.baseSpeed / 2f : this.baseSpeed;
			this.isFrozen = false;
		}
		
		// Update collision sprite
		this.updateCollisionSprite();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pointInside(event.getX(), event.getY())) {
				this.isTouched = true;
			} else {
				// Touches that start off the paddle are not consumed; only a drag begun on it
				// moves it.
				return false;
			}
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if(this.isTouched) {
				this.setCenterX(event.getX());
			}
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			if(this.isTouched) {
				this.isTouched = false;
			}
		}
		
		return true;
	}
	
	public void poison(int percentDamage) {
		if(!this.isPoisoned) {
			this.isPoisoned = true;
			// Slowdown applies only on the first dose; later doses add damage without slowing
			// further, e.g. base 3 becomes 1.5. A frozen paddle gets it when the freeze ends.
			this.speed = this.isFrozen ? 0f : this.baseSpeed / 2f;
			this.flashColor(POISON_COLOR, POISON_FLASH_DUR);
			this.lastFlashStart = SystemClock.uptimeMillis();
		}
		
		this.currentPoison += percentDamage;
	}
	
	public void freeze(int millis) {
		if(!this.isFrozen) {
			// Freeze
			this.isFrozen = true;
			this.speed = 0f;
			
			// Flash
			this.flashColor(POISON_COLOR, millis);
			
			// Remember when we started the freeze
			this.freezeStart = SystemClock.uptimeMillis();
			
			// Remember duration of freeze
			this.freezeDuration = millis;
		} else {
			// We're already frozen, add on to duration
			this.freezeDuration += millis;
			
			// Flash again
			this.flashColor(POISON_COLOR, millis);
		}
	}
	
	public void resizeX(float difference) {
		// A step that would take scaleX outside 0.1 to 2 is dropped whole rather than clamped.
		if((this.scaleX + difference) >= 0.1f && (this.scaleX + difference) <= 2f) {
			this.scaleX += difference;
		}
		
		this.updateCollisionSprite();
	}
	
	public void updateCollisionSprite() {
		this.collisionSprite.setCenterX(this.getCenterX());
		this.collisionSprite.setCenterY(this.getCenterY());
		this.collisionSprite.scaleX = this.scaleX;
		this.collisionSprite.scaleY = this.scaleY;
		// The box scales with the sprite: 66 × 22 at scale 1, 132 wide at scaleX 2.
		this.collisionSprite.width = this.collSpriteWidth * this.scaleX;
		this.collisionSprite.height = this.collSpriteHeight * this.scaleY;
	}
	
	@Override
	public void reset() {
		// Reset stats
		this.setCenterX(sRegistry.gameThread.gameRight / 2);
		this.setCenterY(sRegistry.gameThread.gameBottom - this.height + 10);
		
		this.isPoisoned = false;
		this.isFrozen = false;
		
		// Tired state depends on the current level and is re-checked on every reset.
		this.isTired = (sRegistry.level != null && sRegistry.level instanceof TiredLevel);
		
		this.currentPoison = 0;
		this.speed = this.baseSpeed;
		
		this.scaleX = 1f;
		this.scaleY = 1f;
		
		// Update sprite
		this.updateCollisionSprite();
	}
}
