/*
 * Plays the start of a new game through GameHost: level 0 must be loaded and its start
 * conversation launched. Holding button-bar slots 5 and 1 over frames moves the paddle right and
 * left, slot 2 launches the dog and slot 3 throws a bomb while there is ammo. Frames then run
 * until a brick breaks, and one rendered frame is recorded to check what was drawn. The steps
 * share registry state, so their order matters: the ammo set to 0 is the counter expected among
 * the drawn texts.
 */
package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.norlenex.castle.level.Level;
import com.norlenex.engine.BaseObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A level plays: a new game loads level_0 and opens its start conversation; the button bar
 * launches the dog, moves the paddle and throws the weapon while there is ammo; the dog breaks a
 * brick; the renderer draws the level, sprites, clouds, the top bar's counters and the button bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GamePlayTest {

	@Test
	public void aNewGamePlaysLevelZero() {
		GameHost.defaultOptions();
		ActivityGame.loadGame = false;
		GameHost host = new GameHost();
		ObjectRegistry r = BaseObject.sRegistry;
		Level level = r.level;
		assertEquals(0, level.number);
		assertTrue(level.isLoaded);
		// The start conversation is not started for a result, so it is read with
		// getNextStartedActivity.
		Intent start = shadowOf(host.game).getNextStartedActivity();
		assertEquals(ActivityConversationDialog.class.getName(), start.getComponent().getClassName());
		assertEquals(0, start.getIntExtra("level", -1));
		assertEquals("start", start.getStringExtra("dialogIdn"));

		float paddleX = r.paddle.x;
		// Holding slot 5 for ten frames moves the paddle; after release it must not move over five
		// more frames.
		host.touch(MotionEvent.ACTION_DOWN, 5);
		host.frames(10);
		host.touch(MotionEvent.ACTION_UP, 5);
		assertTrue("paddle right", r.paddle.x > paddleX);
		paddleX = r.paddle.x;
		host.frames(5);
		assertEquals("stopped", paddleX, r.paddle.x, 0f);
		host.touch(MotionEvent.ACTION_DOWN, 1);
		host.frames(10);
		host.touch(MotionEvent.ACTION_UP, 1);
		assertTrue("paddle left", r.paddle.x < paddleX);

		host.press(2);
		assertTrue(r.dog.started);
		assertTrue("up and left", r.dog.xDir < 0 && r.dog.yDir < 0);

		// The sprite count before the throw; the bomb is added as one more sprite, at the index
		// equal to this count.
		int sprites = host.game.renderer.mSprites.getCount();
		host.press(3);
		assertEquals("a bomb is thrown", sprites + 1, host.game.renderer.mSprites.getCount());
		assertTrue(host.game.renderer.mSprites.get(sprites) instanceof Bomb);
		r.player.ammo = 0;
		host.press(3);
		assertEquals("none without ammo", sprites + 1, host.game.renderer.mSprites.getCount());

		int bricks = level.activeBrickCount;
		// Up to 600 frames, about ten seconds at 16 ms each, stopping as soon as the active brick
		// count drops.
		for (int i = 0; i < 600 && level.activeBrickCount == bricks; i++) host.frames(1);
		assertTrue("the dog broke a brick", level.activeBrickCount < bricks);

		GameHost.Screen screen = new GameHost.Screen();
		host.game.renderer.drawFrame(screen);
		assertTrue(screen.drawn.contains(level.background));
		assertTrue(screen.drawn.contains(r.dog.bitmap));
		assertTrue(screen.drawn.contains(r.clouds.paint));
		assertTrue(screen.drawn.contains(r.buttonBar.buttonbarBmp));
		// The top bar draws lives and money as numbers, and ammo as "0" since it was set to 0
		// above.
		assertTrue("lives, money, ammo", screen.drawn.containsAll(Arrays.asList(
				String.valueOf(r.player.lives), String.valueOf(r.player.money), "0")));
	}
}
