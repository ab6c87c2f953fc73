/*
 * Draws a strip of touch buttons along the bottom of the game panel and turns taps and device tilt
 * into paddle movement, launches of the dog or a flying bomb, and weapon drops. align picks five
 * buttons, or only the middle three when the accelerometer preference is on, and lays them out
 * across the panel width. It sets buttonWidth, which touch handling divides by, so it runs before
 * input is handled. A touch down sets the pressed flag for the touched column, and the release
 * acts on that flag and clears it. update moves the paddle on each tick while a paddle flag is
 * set, and updateBitmap keeps each button image in step with the flags.
 */
package com.norlenex.castle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.norlenex.engine.graphics.Sprite;

import java.util.ArrayList;
import java.util.List;

public class ButtonBar extends Sprite {

	public static int NONE = 0;
	
	/**
	 * Each code is the button's 1-based column in the five-button layout, so code minus one
	 * indexes allButtons.
	 */
	public static final int PADDLE_LEFT = 1;
	public static final int BALL_LEFT = 2;
	public static final int BOOM = 3;
	public static final int BALL_RIGHT = 4;
	public static final int PADDLE_RIGHT = 5;
	
	
	/**
	 * Pressed flags: updateBitmap shows the off image while a flag is set, and update reads the
	 * two paddle flags.
	 */
	public boolean leftPressed = false;
	public boolean bLeftPressed = false;
	public boolean weaponPressed = false;
	public boolean bRightPressed = false;
	public boolean rightPressed = false;
	
	public int buttonWidth;
	
	/**
	 * allButtons always holds the five sprites in code order. buttons is the drawn subset chosen
	 * by align: either allButtons itself or a subList view of indices 1 to 3.
	 */
	ArrayList<Sprite> allButtons = new ArrayList<Sprite>();
	List<Sprite> buttons = new ArrayList<Sprite>();
	
	/**
	 * srcRect spans the first button bitmap and is used for every button. destRect is a 48 by 48
	 * box centred on the origin, which draw moves to each button's centre.
	 */
	public Rect srcRect, destRect;

	
	public Rect background;
	public Rect backgroundsrc;
	public Paint backgroundPaint;
	
	public Bitmap buttonbarBmp;
	
	public float paddleSensitivity = 3;

	
	public ButtonBar() {
		super(Cache.getInstance().getBitmap(R.drawable.default_24));
		
		allButtons.add(new Sprite(Cache.getInstance().getBitmap(R.drawable.button_on_left)));
		allButtons.add(new Sprite(Cache.getInstance().getBitmap(R.drawable.button_on_bleft)));
		allButtons.add(new Sprite(Cache.getInstance().getBitmap(R.drawable.button_on_bomb)));
		allButtons.add(new Sprite(Cache.getInstance().getBitmap(R.drawable.button_on_bright)));
		allButtons.add(new Sprite(Cache.getInstance().getBitmap(R.drawable.button_on_right)));
		
		// This height of 72 sets both the row of button centres and the top of the background
		// strip in align.
		height = 72;
		
		srcRect = new Rect(0, 0, (int) allButtons.get(0).width, (int) allButtons.get(0).height);
		destRect = new Rect(-24, -24, 24, 24);
		
		background = new Rect();
		backgroundsrc = new Rect(0, 0, 640, 144);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		
		buttonbarBmp = Cache.getInstance().getBitmap(R.drawable.buttonbar3_320);
		// The initial 640 by 144 source is overwritten here, so the whole bar bitmap is always
		// used as the source.
		backgroundsrc.right = buttonbarBmp.getWidth();
		backgroundsrc.bottom = buttonbarBmp.getHeight();
	}
	
	public void align() {
		
		// with accelerometer control the paddle buttons are hidden
		if (sRegistry.getPrefBoolean("paddle_accel")) {
			// In tilt mode only the two ball buttons and the weapon show, so visible index i holds
			// button code i + 2, not i + 1.
			buttons = allButtons.subList(1, 4);
		} else {
			buttons = allButtons;
		}
		
		
		width = sRegistry.gamePanel.getWidth();
		// Integer division example: a 480-pixel panel gives five buttons 96 pixels each, centred
		// at 48, 144, 240, 336 and 432; three buttons get 160 each.
		buttonWidth = sRegistry.gamePanel.getWidth() / buttons.size();
		
		int currX = buttonWidth / 2;
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setCenterX(currX);
			buttons.get(i).setCenterY(sRegistry.gamePanel.getHeight() - (height / 2));
			currX += buttonWidth;
		}
		background.left = 0;
		background.top = (int) (sRegistry.gamePanel.getHeight() - height);
		// The strip overshoots the right and bottom edges by 4 pixels.
		background.right = sRegistry.gamePanel.getWidth() + 4;
		background.bottom = sRegistry.gamePanel.getHeight() + 4;
		
		x = 0;
		y = sRegistry.gamePanel.getHeight() - height;
	}
	
	
	/**
	 * Indexes the visible list by code minus one, so it lines up with the codes only when all five
	 * buttons show.
	 */
	public void updateButtonBitmap(int pressed) {
	
		switch(pressed) {
		case PADDLE_LEFT:
			if (leftPressed) {
				buttons.get(pressed - 1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_off_left);
			} else {
				buttons.get(pressed - 1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_on_left);
			}
			
		break;
		
		case BALL_LEFT:
			if (bLeftPressed) {
				buttons.get(pressed - 1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_off_bleft);
			} else {
				buttons.get(pressed - 1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_on_bleft);
			}
			
			break;
			
		case BOOM:
			if (weaponPressed) {
				buttons.get(pressed - 1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_off_bomb);
			} else {
				buttons.get(pressed - 1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_on_bomb);
			}
			
			break;
			
		case BALL_RIGHT:
			if (bRightPressed) {
				buttons.get(pressed - 1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_off_bright);
			} else {
				buttons.get(pressed - 1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_on_bright);
			}
			
			break;
			
		case PADDLE_RIGHT:
			if (rightPressed) {
				buttons.get(pressed - 1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_off_right);
			} else {
				buttons.get(pressed - 1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_on_right);
			}
			
			break;
			
		}
		
	}
	
	/**
	 * Uses fixed allButtons indexes, so it works in either layout; hidden paddle sprites are
	 * updated too but are not drawn.
	 */
	public void updateBitmap() {
		
		if (leftPressed) {
			allButtons.get(0).bitmap = Cache.getInstance().getBitmap(R.drawable.button_off_left);
		} else {
			allButtons.get(0).bitmap = Cache.getInstance().getBitmap(R.drawable.button_on_left);
		}
		
		if (bLeftPressed) {
			allButtons.get(1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_off_bleft);
		} else {
			allButtons.get(1).bitmap = Cache.getInstance().getBitmap(R.drawable.button_on_bleft);
		}
		
		if (weaponPressed) {
			allButtons.get(2).bitmap = Cache.getInstance().getBitmap(R.drawable.button_off_bomb);
		} else {
			allButtons.get(2).bitmap = Cache.getInstance().getBitmap(R.drawable.button_on_bomb);
		}
		
		if (bRightPressed) {
			allButtons.get(3).bitmap = Cache.getInstance().getBitmap(R.drawable.button_off_bright);
		} else {
			allButtons.get(3).bitmap = Cache.getInstance().getBitmap(R.drawable.button_on_bright);
		}
		
		if (rightPressed) {
			allButtons.get(4).bitmap = Cache.getInstance().getBitmap(R.drawable.button_off_right);
		} else {
			allButtons.get(4).bitmap = Cache.getInstance().getBitmap(R.drawable.button_on_right);
		}
		
	}
	
	/**
	 * pressed is a column number. With three buttons, columns 1, 2 and 3 mean left ball, weapon
	 * and right ball. With five, the columns match the constants. Any other value changes nothing.
	 */
	public void updatePressed(int pressed, boolean value) {
		
		if (buttons.size() == 3) {
			
			if (pressed == 1) {
				bLeftPressed = value;
			} else if (pressed == 2) {
				weaponPressed = value;
			} else if (pressed == 3) {
				bRightPressed = value;
			}
			
		} else {
			
			if (pressed == PADDLE_LEFT) {
				leftPressed = value;
			} else if (pressed == BALL_LEFT) {
				bLeftPressed = value;
			} else if (pressed == BOOM) {
				weaponPressed = value;
			} else if (pressed == BALL_RIGHT) {
				bRightPressed = value;
			} else if (pressed == PADDLE_RIGHT) {
				rightPressed = value;
			}
		
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			if (pointInside(event.getX(), event.getY())) {
				// Example: with buttonWidth 96, a tap at x = 200 gives 2.08, which truncates to 2,
				// plus one makes column 3.
				int pressed = (int) (event.getX() / buttonWidth) + 1;
				updatePressed(pressed, true);
				updateBitmap();
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			
			// With no level loaded the release is ignored, so a flag set on touch down stays set
			// until reset.
			if (sRegistry.level != null) {
				
				sRegistry.paddle.animate = false;
				
				// The column is taken from the release point. An action fires only if that
				// column's flag is set, and afterwards only that column's flag is cleared.
				int pressed = (int) (event.getX() / buttonWidth) + 1;

				if ((bLeftPressed)
						&& ((buttons.size() == 3 && pressed == 1)
								|| (buttons.size() == 5 && pressed == BALL_LEFT))) {
					
					// On flying-bomb levels the ball buttons launch the bomb up and to the left
					// once; presses while it is started do nothing.
					if (sRegistry.level.flyingBombs) {
						
						if (!sRegistry.flyingBomb.started) {
							sRegistry.flyingBomb.xDir = -1;
							sRegistry.flyingBomb.yDir = -1;
							sRegistry.flyingBomb.started = true;

							sRegistry.level.weaponUsed = true;
						}

					} else {
					
						// changeDir runs on every press. The start block runs only on the first
						// launch and sets an up-left vector of BASE_VEC on each axis.
						sRegistry.dog.changeDir(-1);
						if (!sRegistry.dog.started) {
							sRegistry.dog.xDir = -sRegistry.dog.BASE_VEC;
							sRegistry.dog.yDir = -sRegistry.dog.BASE_VEC;
							sRegistry.dog.rotation = 180;
							sRegistry.dog.started = true;
						}
					
					}
					
				} else if ((bRightPressed)
						&& ((buttons.size() == 3 && pressed == 3) 
								|| (buttons.size() == 5 && pressed == BALL_RIGHT))) {

					if (sRegistry.level.flyingBombs) {
						if (!sRegistry.flyingBomb.started) {
							sRegistry.flyingBomb.xDir = 1;
							sRegistry.flyingBomb.yDir = -1;
							sRegistry.flyingBomb.started = true;

							sRegistry.level.weaponUsed = true;
						}
					} else {
					
						sRegistry.dog.changeDir(1);
						if (!sRegistry.dog.started) {
							sRegistry.dog.xDir = sRegistry.dog.BASE_VEC;
							sRegistry.dog.yDir = -sRegistry.dog.BASE_VEC;
							sRegistry.dog.rotation = 270;
							sRegistry.dog.started = true;
						}
					
					}
					
				} else if ((weaponPressed)
						&& ((buttons.size() == 3 && pressed == 2) 
								|| (buttons.size() == 5 && pressed == BOOM))) {

					if (sRegistry.level.flyingBombs) {
						// Bomb levels throw no weapon; the release below still clears the button.
					} else {
						
						// A weapon drops only after the dog is launched and while ammo remains.
						if (sRegistry.dog.started && sRegistry.player.ammo > 0) {
							spawnWeapon(sRegistry.player.weapon);
							sRegistry.level.weaponUsed = true;
						}
					
					}
					
				} else if (buttons.size() == 5 && (leftPressed || rightPressed)
						&& (pressed == PADDLE_LEFT || pressed == PADDLE_RIGHT)) {
					// Releasing on either paddle column stops both directions.
					leftPressed = false;
					rightPressed = false;
					sRegistry.paddle.animate = false;
				}
			
				updatePressed(pressed, false);
				updateBitmap();
				
				// Cleared on every release while a level exists.
				sRegistry.director.betweenLevels = false;
				
			}

		}
		return true;
	}

	
	/**
	 * Places the weapon named idn at the dog's position and adds it to the game thread. An
	 * unrecognised name spawns nothing but still reaches the ammo step.
	 */
	public void spawnWeapon(String idn) {
		
		if (idn.equals("bomb")) {

			Bomb bomb = new Bomb();
			bomb.x = sRegistry.dog.x;
			bomb.y = sRegistry.dog.y;
			
			sRegistry.gameThread.addSprite(bomb);

		} else if (idn.equals("fire_bomb")) {

			FireBomb fireBomb = new FireBomb();
			fireBomb.x = sRegistry.dog.x;
			fireBomb.y = sRegistry.dog.y;
			
			sRegistry.gameThread.addSprite(fireBomb);

		} else if (idn.equals("mega_bomb")) {

			// mega_bomb reuses Bomb with a larger radius, strength and tile radius.
			Bomb megaBomb = new Bomb();
			megaBomb.x = sRegistry.dog.x;
			megaBomb.y = sRegistry.dog.y;
			megaBomb.radius = 70;
			megaBomb.strenght = 3;
			megaBomb.tileRadius = 81.6f;
			
			sRegistry.gameThread.addSprite(megaBomb);

		} else if (idn.equals("dynamite")) {

			Dynamite dynamite = new Dynamite();
			dynamite.x = sRegistry.dog.x;
			dynamite.y = sRegistry.dog.y;
			sRegistry.gameThread.addSprite(dynamite);

		}
		
		// ammo is not consumed on levels 0, 98 and 99
		if (sRegistry.level.number != 0 && sRegistry.level.number != 98 && sRegistry.level.number != 99) {
			sRegistry.player.ammo--;
			// Writes the new count back into the inventory under the weapon's name, so both stay
			// equal.
			sRegistry.player.inventory.put(idn, sRegistry.player.ammo);
		}
	}

	
	/**
	 * Runs each tick. Left wins if both flags are set. Animation is switched off by the release
	 * and tilt handlers, not here.
	 */
	public void update(long millis) {

		if (leftPressed) {
			sRegistry.paddle.animate = true;
			sRegistry.paddle.moveX(-1);
		} else if (rightPressed) {
			sRegistry.paddle.animate = true;
			sRegistry.paddle.moveX(1);
		}
		
	}

	
	@Override
	public void draw(Canvas canvas) {
		// Draws with an interpolation of 1.0.
		draw(canvas, 1.0f);
	}
	
	@Override
	public void draw(Canvas canvas, float interpolation) {
		// The bar is painted first so the buttons appear on top of it.
		canvas.drawBitmap(buttonbarBmp, backgroundsrc, background, null);
		for (int i = 0; i < buttons.size(); i++) {
			// save and restore undo each translate, so every button is positioned from the
			// untranslated canvas.
			canvas.save();
			canvas.translate(buttons.get(i).getCenterX(), buttons.get(i).getCenterY());
			canvas.drawBitmap(buttons.get(i).bitmap, srcRect, destRect, null);
			canvas.restore();
		}
		
	}

	@Override
	public void reset() {
		// Clears every flag and restores all on images, including the hidden paddle buttons.
		leftPressed = false;
		bLeftPressed = false;
		weaponPressed = false;
		bRightPressed = false;
		rightPressed = false;
		updateBitmap();
	}

	public void onAccelerationChanged(float x, float y, float z) {

		if (sRegistry.getPrefBoolean("paddle_accel")) {
			
			// higher sensitivity setting means a smaller tilt threshold
			float sens = sRegistry.getPrefInt("accel_sensitivity");
			// Example: a setting of 4 gives (11 - 4) / 3.5 = 2, so x at or below -2 moves the
			// paddle right and x at or above 2 moves it left. A setting of 10 gives about 0.29.
			sens = ((11 - sens) / 3.5f);
			
			if (x <= -sens) {
				leftPressed = false;
				rightPressed = true;
			} else if (x >= sens) {
				leftPressed = true;
				rightPressed = false;
			} else {
				// Inside the dead zone the paddle stops and both directions clear.
				sRegistry.paddle.animate = false;
				leftPressed = false;
				rightPressed = false;
			}
			updateBitmap();
			
		}
		
	}
	
}
