/*
 * Tests single rules on the objects a booted game leaves in the registry: before each test
 * GameHost starts ActivityGame and r points at the shared ObjectRegistry. Each test calls the game
 * objects directly instead of the loop: the dog's rotation and reflection, the paddle's poison and
 * freeze timers against the main looper's clock, a spider's next step on a level from TestLevels,
 * the director's update on a bomb level, and the update and draw of explosions and particles.
 */
package com.norlenex.castle;

import static com.norlenex.castle.TestLevels.level;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;

import com.norlenex.castle.enemy.BaseEnemy;
import com.norlenex.castle.enemy.Spider;
import com.norlenex.castle.level.Level;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.GraphicParticles;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of play outside the bricks and the level's goal: the dog's flight angle, the paddle's
 * poison and freeze, an enemy's way round a wall, the bomb level's ending, and the fading effects.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	private GameHost host;
	private ObjectRegistry r;

	@Before
	public void bootTheGame() {
		host = new GameHost();
		r = BaseObject.sRegistry;
	}

	@Test
	public void theDogsRotationFollowsItsDirectionAndKeepsOffTheFlat() {
		Dog dog = r.dog;
		dog.xDir = 1;
		dog.yDir = 0;
		dog.calcRotation();
		assertEquals("flat right", 315, dog.rotation, 1);
		dog.xDir = 0;
		dog.yDir = -1;
		dog.calcRotation();
		assertEquals("straight up", 225, dog.rotation, 1);

		// a side wall turns 150 into 90 - 150 = -60, i.e. 300: too flat, so it snaps to 290
		dog.rotation = 150;
		dog.calcReflection(4);
		assertEquals(290, dog.rotation);
	}

	@Test
	public void poisonAndFreezeEachKeepTheOthersHoldOnThePaddle() {
		Paddle paddle = r.paddle;
		paddle.reset();
		// Poison for 900 ms and freeze for 100 ms; after 200 ms of fake time the freeze is over,
		// and update must leave the poisoned speed, half of baseSpeed, not full speed.
		paddle.poison(900);
		paddle.freeze(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		paddle.update(0, null);
		assertEquals("thawed but still poisoned", paddle.baseSpeed / 2f, paddle.speed, 0f);

		paddle.reset();
		paddle.freeze(1000);
		// poison(0) while frozen must keep speed at 0, both at once and after update ends the
		// poison.
		paddle.poison(0);
		assertEquals("poison does not thaw", 0f, paddle.speed, 0f);
		paddle.update(0, null);
		assertEquals("healed but still frozen", 0f, paddle.speed, 0f);
	}

	@Test
	public void aBlockedEnemyTurnsAsideBeforeTurningBack() {
		// Opens two cells of bricksImage, at 20 + 4 and 40 + 5, so the spider has both a way aside
		// and the way back; with turnsClockWise false it must take DIR_LEFT.
		Level lvl = level(new Level(), 60);
		Spider spider = new Spider(5, 1, BaseEnemy.DIR_UP, 2f, 1);
		lvl.bricksImage[20 + 4] = 0;
		lvl.bricksImage[40 + 5] = 0;
		spider.turnsClockWise = false;
		spider.decideNextStep();
		assertEquals("left, not back down", BaseEnemy.DIR_LEFT, spider.dir);
	}

	@Test
	public void theLastBombLostEndsABombLevelWithOneConversation() {
		// Drains any start-for-result requests left from booting, so only those made by the update
		// below remain.
		while (shadowOf(host.game).getNextStartedActivityForResult() != null) {
		}
		// A bomb level with no ammo, the flying bomb out of the area and the director not between
		// levels: one update must start exactly one conversation, dialog_nobombs_gameover.
		level(new Level(), 1).flyingBombs = true;
		r.player.ammo = 0;
		r.flyingBomb.outOfArea = true;
		r.director.betweenLevels = false;
		r.director.update(0, 16, null);
		assertEquals("dialog_nobombs_gameover", shadowOf(host.game).getNextStartedActivityForResult().intent.getStringExtra("fullDialogIdn"));
		assertNull(shadowOf(host.game).getNextStartedActivityForResult());
	}

	@Test
	public void fadingEffectsStayGoneAndComeBackWhenSpawned() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		Explosion explosion = new Explosion(100, 100);
		FireExplosion fire = new FireExplosion(100, 100);
		// Four updates fade both lights; after a draw each light paint's alpha must be 0.
		for (int i = 0; i < 4; i++) {
			explosion.update(0, null);
			fire.update(0, null);
		}
		explosion.draw(canvas);
		fire.draw(canvas);
		assertEquals("the glow is gone", 0, explosion.lightPaint.getAlpha());
		assertEquals("the flash is gone", 0, fire.lightPaint.getAlpha());

		GraphicParticles smoke = new GraphicParticles(R.drawable.smokepart_32, 4, 10, 10);
		long time = SystemClock.uptimeMillis();
		// Updates the smoke in 100 ms steps, at most 1000, until it is no longer active; it must
		// then be marked for clean-up, and spawning it again must make it draw its bitmap.
		for (int i = 0; i < 1000 && smoke.active; i++) smoke.update(time += 100, null);
		assertTrue(smoke.cleanUp);
		smoke.spawn(20, 20);
		GameHost.Screen screen = new GameHost.Screen();
		smoke.draw(screen);
		assertTrue("the replay is drawn", screen.drawn.contains(smoke.bitmap));
	}
}
