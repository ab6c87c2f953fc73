/*
 * Robolectric tests of each brick type's rules. Every test builds a level of n plain bricks with
 * TestLevels.level, swaps in special types with put, often calls initBricks, and then drives
 * bricks through hit, onBomb and update with explicit times. bootTheGame creates a GameHost before
 * each test, and the dog, director, renderer and level state used below are read from the
 * registry.
 */
package com.norlenex.castle;

import static com.norlenex.castle.TestLevels.level;
import static com.norlenex.castle.TestLevels.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.norlenex.castle.bonus.Coin;
import com.norlenex.castle.brick.Brick;
import com.norlenex.castle.brick.BurningBrick;
import com.norlenex.castle.brick.ExplodingBrick;
import com.norlenex.castle.brick.FireBrick;
import com.norlenex.castle.brick.LeverBrick;
import com.norlenex.castle.brick.LightBrick;
import com.norlenex.castle.brick.SlimeBrick;
import com.norlenex.castle.brick.SpikeBrick;
import com.norlenex.castle.brick.WaterBrick;
import com.norlenex.castle.brick.WormHoleBrick;
import com.norlenex.castle.level.Level;
import com.norlenex.engine.BaseObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What each brick type does when the dog or a bomb hits it. A dog hit is the brick's own
 * updatePhysics with the dog overlapping it, as Level.update runs it every frame.
 */
@RunWith(RobolectricTestRunner.class)
public class BrickRulesTest {

	private ObjectRegistry r;

	@Before
	public void bootTheGame() {
		// r is read after new GameHost(), so it points at the registry that game set up.
		new GameHost();
		r = BaseObject.sRegistry;
	}

	/** The dog overlaps b, dy pixels below its top edge (10: from below, -10: from above). */
	private boolean hit(Brick b, int dy) {
		// The dog's x equals the brick's, so dy alone decides the side. updatePhysics returns true
		// when the brick stops the dog.
		r.dog.collisionSprite.x = b.x;
		r.dog.collisionSprite.y = b.y + dy;
		return b.updatePhysics();
	}

	/**
	 * A bomb is built bare, with only its strength set.
	 */
	private Bomb bomb(int strength) {
		Bomb bomb = new Bomb();
		bomb.strenght = strength;
		return bomb;
	}

	@Test
	public void aPlainBrickLosesTheDogsPowerAndDropsItsBonusWhenItBreaks() {
		// With life 2, the first hit takes one life and drops nothing. The second hit kills the
		// brick, lowers activeBrickCount from 2 to 1 and lets the coin fall.
		Level lvl = level(new Level(), 2);
		Brick b = lvl.bricks[0];
		b.life = lvl.bricksImage[0] = 2;
		b.bonus = "coin";
		b.bonusObject = new Coin();
		assertTrue(hit(b, 10));
		assertEquals(1, b.life);
		assertEquals(0, r.director.visibleBonuses);
		assertTrue(hit(b, 10));
		assertTrue(b.dead);
		assertEquals(1, lvl.activeBrickCount);
		assertEquals("the coin falls", 1, r.director.visibleBonuses);
		assertFalse("a broken brick no longer stops the dog", hit(b, 10));
	}

	@Test
	public void bombsTakeTheirStrengthKillBombVulnerableBricksAndSpareTheImmuneTypes() {
		Level lvl = level(new Level(), 2);
		Brick b = lvl.bricks[0];
		b.life = 5;
		// A plain brick loses the bomb's strength, 5 - 2 = 3. A brick whose vulnerable is "bomb"
		// dies from a strength-1 bomb even at life 50.
		b.onBomb(bomb(2));
		assertEquals(3, b.life);
		lvl.bricks[1].vulnerable = "bomb";
		lvl.bricks[1].life = 50;
		lvl.bricks[1].onBomb(bomb(1));
		assertTrue(lvl.bricks[1].dead);

		// Each immune type is built from b, whose life is now 3, and still has 3 after a
		// strength-2 bomb.
		for (Brick immune : new Brick[] { new LeverBrick(b), new SlimeBrick(b), new WaterBrick(b), new WormHoleBrick(b), new SpikeBrick(b) }) {
			immune.onBomb(bomb(2));
			assertEquals(immune.getClass().getSimpleName(), 3, immune.life);
		}
		// Setting vulnerable to "bomb" overrides the spike brick's immunity.
		SpikeBrick spikes = new SpikeBrick(b);
		spikes.vulnerable = "bomb";
		spikes.onBomb(bomb(2));
		assertTrue(spikes.dead);
	}

	@Test
	public void aFireBrickSetsTheDogOnFireAndTheBurningDogLightsABurningBrick() {
		Level lvl = level(new Level(), 2);
		FireBrick fire = put(lvl, new FireBrick(lvl.bricks[0]));
		BurningBrick wood = put(lvl, new BurningBrick(lvl.bricks[1]));
		fire.life = 2;
		wood.life = 3;
		lvl.initBricks();
		// The fire brick counts as a hit but keeps life 2 and sets the dog on fire. The burning
		// dog then hits the wood, which drops from 3 to 2 and starts burning.
		assertTrue(hit(fire, 10));
		assertEquals("a fire brick takes no damage", 2, fire.life);
		assertTrue(r.dog.onFire);

		assertTrue(hit(wood, 10));
		assertEquals(2, wood.life);
		assertTrue(wood.isBurning);
		// Burning costs a life every 2 s: at +2001 ms life goes from 2 to 1. By +10001 ms the fire
		// is out and life is still 1.
		long now = SystemClock.uptimeMillis();
		wood.update(now + 2001, null);
		assertEquals("a life every 2 s while it burns", 1, wood.life);
		wood.update(now + 10001, null);
		assertFalse("it burns out after 10 s", wood.isBurning);
		assertEquals(1, wood.life);
	}

	@Test
	public void fireSpreadsToTheSideOnlyWithinItsRow() {
		Level lvl = level(new Level(), 60);
		// The assertions treat 19/20 and 39/40 as row edges, which means 20 bricks per row.
		for (int i : new int[] { 19, 20, 39, 40, 41 }) put(lvl, new BurningBrick(lvl.bricks[i]));
		int[] side = { 0 };
		// nextInt(4) returns side[0] and every other bound returns 0, which puts the direction
		// fireUpOthers picks under the test's control. The field is static, so the replacement
		// stays in place for later code in the same process.
		ObjectRegistry.random = new java.util.Random() {
			@Override public int nextInt(int bound) { return bound == 4 ? side[0] : 0; }
		};
		side[0] = 0; // left
		((BurningBrick) lvl.bricks[40]).fireUpOthers();
		// Brick 40 spreading left would reach 39, the last brick of the row above, so nothing
		// catches. Brick 41 spreading left reaches 40 in its own row.
		assertFalse("the previous row's last brick is no neighbour", ((BurningBrick) lvl.bricks[39]).isBurning);
		((BurningBrick) lvl.bricks[41]).fireUpOthers();
		assertTrue(((BurningBrick) lvl.bricks[40]).isBurning);
		side[0] = 2; // right
		((BurningBrick) lvl.bricks[19]).fireUpOthers();
		assertFalse("the next row's first brick is no neighbour", ((BurningBrick) lvl.bricks[20]).isBurning);
	}

	@Test
	public void aLeverTakesNoDamageAndTogglesItsBricks() {
		Level lvl = level(new Level(), 3);
		LeverBrick lever = put(lvl, new LeverBrick(lvl.bricks[0]));
		// affectedBricks lists the indices the lever toggles. The first hit turns the spikes off
		// and kills brick 2, the second turns both back, and the lever keeps life 2 throughout.
		lever.data = "affectedBricks=1,2";
		lever.life = 2;
		SpikeBrick spikes = put(lvl, new SpikeBrick(lvl.bricks[1]));
		lvl.initBricks();
		assertTrue(hit(lever, 10));
		assertEquals(2, lever.life);
		assertFalse(spikes.spikesEnabled);
		assertTrue(lvl.bricks[2].dead);
		hit(lever, 10);
		assertTrue(spikes.spikesEnabled);
		assertFalse(lvl.bricks[2].dead);
	}

	@Test
	public void aSlimedSideAbsorbsTheHit() {
		Level lvl = level(new Level(), 1);
		SlimeBrick slime = put(lvl, new SlimeBrick(lvl.bricks[0]));
		// With slimeBottom=1, a hit from below (dy 10) still bounces the dog but costs no life. A
		// hit from above (dy -10) takes one life, from 2 to 1.
		slime.data = "slimeBottom=1";
		slime.life = 2;
		lvl.initBricks();
		assertTrue("the dog still bounces", hit(slime, 10));
		assertEquals(2, slime.life);
		hit(slime, -10);
		assertEquals(1, slime.life);
	}

	@Test
	public void spikesHurtTheDogAndKeepTheirLife() {
		Level lvl = level(new Level(), 1);
		SpikeBrick spikes = put(lvl, new SpikeBrick(lvl.bricks[0]));
		lvl.initBricks();
		// The dog is hurt, and the spike brick's life stays at 1.
		assertTrue(hit(spikes, 10));
		assertTrue(r.dog.hurt);
		assertEquals(1, spikes.life);
	}

	@Test
	public void waterLetsTheDogThroughUntilItRunsThenBouncesItUnharmed() {
		Level lvl = level(new Level(), 1);
		WaterBrick water = put(lvl, new WaterBrick(lvl.bricks[0]));
		lvl.initBricks();
		// Before startWater the brick does not stop the dog. After startWater(0) it does, and
		// keeps its life of 1.
		assertFalse(hit(water, 10));
		water.startWater(0);
		assertTrue(hit(water, 10));
		assertEquals(1, water.life);
	}

	@Test
	public void aWormholeSwallowsTheDogAndThrowsItOutOfAnotherHoleOrItself() {
		// idleFor also moves Robolectric's SystemClock forward, and the hole's later timing reads
		// that clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Level lvl = level(new Level(), 40);
		WormHoleBrick in = put(lvl, new WormHoleBrick(lvl.bricks[0]));
		WormHoleBrick out = put(lvl, new WormHoleBrick(lvl.bricks[30]));
		in.life = out.life = 2;
		in.update(0, null);
		// A hit 6 px below the top puts the dog into the hole, and the hole keeps life 2. 2001 ms
		// later the dog comes out with its centre within 16 px of the other live hole.
		assertTrue(hit(in, 6));
		assertEquals(2, in.life);
		assertTrue(r.dog.inHole);
		in.update(SystemClock.uptimeMillis() + 2001, null);
		assertFalse(r.dog.inHole);
		assertEquals(out.x, r.dog.getCenterX(), 16.01f);
		assertEquals(out.y, r.dog.getCenterY(), 16.01f);

		// with no other live hole the dog comes back out of this one
		out.dead = true;
		// Four more seconds pass. With out dead, in is the only live hole, so the dog reappears at
		// in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(hit(in, 6));
		in.update(SystemClock.uptimeMillis() + 2001, null);
		assertFalse(r.dog.inHole);
		assertEquals(in.x, r.dog.getCenterX(), 16.01f);
	}

	@Test
	public void aBombedExplodingBrickBlowsUpAfterItsFuseAndBreaksTheBricksNearIt() {
		Level lvl = level(new Level(), 40);
		// Brick 21 begins the second row of 20. After the bomb it is still whole at +1000 ms and
		// has exploded by +1300 ms. Its neighbour 22 breaks, while 39 at the far end of the row is
		// spared.
		ExplodingBrick keg = put(lvl, new ExplodingBrick(lvl.bricks[21]));
		lvl.initBricks();
		long now = SystemClock.uptimeMillis();
		keg.update(now, null);
		keg.onBomb(bomb(1));
		keg.update(now + 1000, null);
		assertFalse(keg.dead);
		keg.update(now + 1300, null);
		assertTrue(keg.dead);
		assertTrue("next to it", lvl.bricks[22].dead);
		assertFalse("far along the row", lvl.bricks[39].dead);
	}

	@Test
	public void aLightBrickLightsItsSpotWhenItBreaks() {
		Level lvl = level(new Level(), 1);
		LightBrick lamp = put(lvl, new LightBrick(lvl.bricks[0]));
		// The lamp sits at tile (3, 39). Breaking it adds one light to the renderer's mLights,
		// whose pending updates are committed before counting. Afterwards tileX reads 4.
		lamp.tileX = 3;
		lamp.tileY = 39;
		int lights = r.gameThread.renderer.mLights.getCount();
		hit(lamp, 10);
		r.gameThread.renderer.mLights.commitUpdates();
		assertEquals(lights + 1, r.gameThread.renderer.mLights.getCount());
		assertEquals("the lit tile", 4, lamp.tileX);
	}
}
