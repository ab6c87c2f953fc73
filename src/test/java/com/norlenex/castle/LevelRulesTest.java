/*
 * Drives Level and its subclasses directly against the game's global registry, which a new
 * GameHost fills before each test. Each test sets a goal or fail rule, changes bricks, enemies,
 * items or the clock, and then reads checkGoalComplete, checkFailComplete or the flags that update
 * sets. The TestLevels helpers build a level with a given number of bricks, replace bricks with
 * put and mark bricks as specific. Brick indices are read as rows of 20, so index 40 starts the
 * third row and 79 ends the fourth. The loader test swaps the registry's context and puts it back
 * before its last load.
 */
package com.norlenex.castle;

import static com.norlenex.castle.TestLevels.level;
import static com.norlenex.castle.TestLevels.put;
import static com.norlenex.castle.TestLevels.specific;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

import com.norlenex.castle.bonus.CrystalSkull;
import com.norlenex.castle.bonus.Key;
import com.norlenex.castle.brick.BurningBrick;
import com.norlenex.castle.brick.WaterBrick;
import com.norlenex.castle.enemy.BaseEnemy;
import com.norlenex.castle.level.BossLevel;
import com.norlenex.castle.level.GetItemLevel;
import com.norlenex.castle.level.GiantWormBossLevel;
import com.norlenex.castle.level.Level;
import com.norlenex.castle.level.LevelLoader;
import com.norlenex.castle.level.SaveFromFireLevel;
import com.norlenex.castle.level.SaveFromWater2Level;
import com.norlenex.castle.level.SaveFromWaterLevel;
import com.norlenex.castle.level.ShakingLevel;
import com.norlenex.castle.level.TiredLevel;
import com.norlenex.engine.BaseObject;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a level ends by: Level's goal and fail types, each level class's own goal and fail,
 * a level that fails to load, and the clouds drawn over the level.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

	/**
	 * Registry of the host booted in bootTheGame; the tests read the dog, director, player, paddle
	 * and game thread from it.
	 */
	private ObjectRegistry r;

	/**
	 * Runs before each test so that every test plays against a freshly booted game in
	 * BaseObject.sRegistry.
	 */
	@Before
	public void bootTheGame() {
		new GameHost();
		r = BaseObject.sRegistry;
	}

	/**
	 * Replaces each listed brick with a WaterBrick built from it and starts its water at time 0,
	 * which makes the level count that index as flooded.
	 */
	private static void wet(Level lvl, int... ids) {
		for (int i : ids) put(lvl, new WaterBrick(lvl.bricks[i])).startWater(0);
	}

	@Test
	public void normalGoalAndFailCountTheBricksLeft() {
		Level lvl = level(new Level(), 3);
		lvl.goalAmount = 1;
		lvl.fail = "normal";
		// A single point of damage is enough to take one of these test bricks out of the count.
		lvl.bricks[0].modifyLife(-1);
		assertFalse(lvl.checkGoalComplete());
		lvl.bricks[1].modifyLife(-1);
		// Two of three bricks gone leaves one, which meets a goalAmount of 1.
		assertTrue("one brick left is within the amount", lvl.checkGoalComplete());
		assertFalse(lvl.checkFailComplete());
		lvl.bricks[2].modifyLife(-1);
		assertTrue("fail normal: every brick gone", lvl.checkFailComplete());

		// clearAll leaves the level with no bricks, so the two checks below cover the empty case.
		lvl.clearAll();
		assertFalse("a level without bricks never wins", lvl.checkGoalComplete());
		assertFalse("the default fail never fails", lvl.checkFailComplete());
	}

	/**
	 * Bricks 0 and 1 are specific. Destroying brick 2 moves neither count, destroying 0 reaches
	 * the fail amount of 1, and the goal of 2 waits for brick 1 as well.
	 */
	@Test
	public void specificGoalsAndFailCountOnlySpecificBricks() {
		Level lvl = level(new Level(), 4);
		specific(lvl, 0, 1);
		lvl.goal = "destroy_specific";
		lvl.goalAmount = 2;
		lvl.fail = "destroy_specific";
		lvl.failAmount = 1;
		lvl.bricks[2].modifyLife(-1);
		assertFalse(lvl.checkGoalComplete());
		assertFalse(lvl.checkFailComplete());
		lvl.bricks[0].modifyLife(-1);
		assertTrue(lvl.checkFailComplete());
		assertFalse(lvl.checkGoalComplete());
		lvl.bricks[1].modifyLife(-1);
		assertTrue(lvl.checkGoalComplete());

		// dont_destroy_specific is met once every brick still standing is specific: brick 1 alone
		// is left after 0 and 2 go.
		lvl = level(new Level(), 3);
		specific(lvl, 1);
		lvl.goal = "dont_destroy_specific";
		lvl.bricks[0].modifyLife(-1);
		assertFalse(lvl.checkGoalComplete());
		lvl.bricks[2].modifyLife(-1);
		assertTrue("only specific bricks are left", lvl.checkGoalComplete());
	}

	/**
	 * The director counts the kill as soon as the dog's hit kills the spider, but the kill goal
	 * only holds once the dog's started flag is set.
	 */
	@Test
	public void killGoalCountsKillsOnceTheDogIsLaunched() {
		Level lvl = level(new Level(), 1);
		lvl.goal = "kill";
		lvl.goalAmount = 1;
		BaseEnemy spider = lvl.addEnemy("spider", 5, 3, 1, 1.0f, 1, true, 0, "", "", false);
		spider.modifyLife(-1, r.dog);
		assertEquals(1, r.director.killedEnemies);
		assertFalse("the dog still sits on the paddle", lvl.checkGoalComplete());
		r.dog.started = true;
		assertTrue(lvl.checkGoalComplete());
	}

	/**
	 * levelTime only advances with the dog launched and the game thread RUNNING, so the update
	 * before launch and the one while PAUSED both leave it at 0. Updates of 1500 and then 600
	 * (2100 in all) show that the limit of 2 lies between 1.5 and 2.1 seconds of play.
	 */
	@Test
	public void timeFailRunsOnlyWhileTheGameRunsWithTheDogLaunched() {
		Level lvl = level(new Level(), 1);
		lvl.goal = "time";
		lvl.fail = "time";
		lvl.failAmount = 2;
		lvl.update(0, null, 1500);
		r.dog.started = true;
		r.gameThread.state = GameThread.PAUSED;
		lvl.update(0, null, 1500);
		assertEquals(0, lvl.levelTime);

		r.gameThread.state = GameThread.RUNNING;
		lvl.update(0, null, 1500);
		assertFalse(lvl.failCompleted);
		lvl.update(0, null, 600);
		assertTrue(lvl.failCompleted);
		assertFalse("a time goal never completes", lvl.goalCompleted);
	}

	/**
	 * A BossLevel ignores the brick count: with no brick left and the boss alive, the goal stays
	 * open, and drawBossLife turns on once the level has seen the boss.
	 */
	@Test
	public void aBossLevelIsWonByTheBossDeathAlone() {
		BossLevel lvl = level(new BossLevel(new Level()), 1);
		lvl.bricks[0].modifyLife(-1);
		BaseEnemy boss = lvl.addEnemy("giant_spider", 5, 3, 1, 1.0f, 2, true, 0, "", "", false);
		boss.isBoss = true;
		lvl.update(0, null, 16);
		assertTrue(lvl.drawBossLife);
		assertFalse("no bricks left, but the boss lives", lvl.goalCompleted);
		boss.modifyLife(-2, r.dog);
		lvl.update(0, null, 16);
		assertFalse("the giant spider is still dying", lvl.goalCompleted);
		// The giant spider plays out its death after the fatal hit, so the boss is updated at a
		// time 6 seconds past the current clock; the next level update then completes the goal and
		// stops drawing the boss life.
		boss.update(SystemClock.uptimeMillis() + 6000, null);
		lvl.update(0, null, 16);
		assertTrue(lvl.goalCompleted);
		assertFalse(lvl.drawBossLife);
	}

	/**
	 * The worm is added at 5, 3 and only fails the level once moveTo puts it at 5, 17, after which
	 * the level also switches to flying bombs.
	 */
	@Test
	public void theGiantWormLevelFailsWhenTheWormReachesRow17() {
		GiantWormBossLevel lvl = level(new GiantWormBossLevel(new Level()), 1);
		BaseEnemy worm = lvl.addEnemy("giant_worm", 5, 3, 1, 1.0f, 5, true, 0, "", "", false);
		worm.isBoss = true;
		lvl.update(0, null, 16);
		assertFalse(lvl.failCompleted);
		worm.moveTo(5, 17);
		lvl.update(0, null, 16);
		assertTrue(lvl.failCompleted);
		assertTrue("the dog is off; a flying bomb plays", lvl.flyingBombs);
	}

	/**
	 * Three fresh 60-brick levels: the first checks the win by the crystal skull, the second the
	 * flood fail, and the third the skull falling past.
	 */
	@Test
	public void saveFromWaterIsWonByTheSkullAndLostByItOrByAFloodedSpecificBrick() {
		SaveFromWaterLevel lvl = level(new SaveFromWaterLevel(new Level()), 60);
		specific(lvl, 25);
		assertFalse(lvl.checkGoalComplete());
		new CrystalSkull().onPlayerHit();
		assertTrue(lvl.checkGoalComplete());
		// Once the player already holds 11_skull, the skull no longer wins and the specific brick
		// 25 has to be destroyed instead.
		r.player.collectItem("11_skull");
		assertFalse("with the skull already had, the specific bricks must go", lvl.checkGoalComplete());
		lvl.bricks[25].modifyLife(-1);
		assertTrue(lvl.checkGoalComplete());

		lvl = level(new SaveFromWaterLevel(new Level()), 60);
		specific(lvl, 25);
		// 24 is beside 25 and 45 is under it (25 + 20), so only both together give brick 25 the
		// two flooded sides the fail needs.
		wet(lvl, 24);
		assertFalse("one flooded side is not enough", lvl.checkFailComplete());
		wet(lvl, 45);
		assertTrue(lvl.checkFailComplete());

		lvl = level(new SaveFromWaterLevel(new Level()), 60);
		new CrystalSkull().onLeaveArea();
		assertTrue("the skull fell past the paddle", lvl.checkFailComplete());
	}

	@Test
	public void waterNeighboursStopAtTheRowEnds() {
		// 40 starts row 3 and 19 ends row 1: water at 39 and 20 is in another row, not beside them.
		SaveFromWaterLevel lvl = level(new SaveFromWaterLevel(new Level()), 60);
		// 20 and 39 touch 19 and 40 only vertically, 39 under 19 and 20 over 40, which is one
		// flooded side each; if they were counted across the row break, each brick would gain a
		// second side and the level would fail.
		specific(lvl, 19, 40);
		wet(lvl, 20, 39);
		assertFalse(lvl.checkFailComplete());
		// 18 is 19's left neighbour in its own row, so with 39 below it, 19 now has two flooded
		// sides.
		wet(lvl, 18);
		assertTrue("18 and 39 flood 19", lvl.checkFailComplete());

		// SaveFromWater2Level's own isBrickFlooded, given the same water at 20 and 39, treats
		// neither 19 nor 40 as flooded.
		SaveFromWater2Level lvl2 = level(new SaveFromWater2Level(new Level()), 80);
		wet(lvl2, 20, 39);
		assertFalse(lvl2.isBrickFlooded(lvl2.bricks[19]));
		assertFalse(lvl2.isBrickFlooded(lvl2.bricks[40]));
	}

	/**
	 * Brick 65 lies in the fourth row (60 to 79). With every other brick destroyed there is still
	 * no win, and the unstarted WaterBrick does not fail the level until its water starts.
	 */
	@Test
	public void saveFromWater2NeverWinsAndFailsWhenWaterReachesRow4() {
		SaveFromWater2Level lvl = level(new SaveFromWater2Level(new Level()), 80);
		put(lvl, new WaterBrick(lvl.bricks[65]));
		for (int i = 0; i < 80; i++) if (i != 65) lvl.bricks[i].modifyLife(-1);
		assertFalse(lvl.checkGoalComplete());
		assertFalse(lvl.checkFailComplete());
		((WaterBrick) lvl.bricks[65]).startWater(0);
		assertTrue(lvl.checkFailComplete());
	}

	@Test
	public void saveFromFireIsWonByAPutOutNeighbourAndLostWhileASpecificBrickBurns() {
		// 40 starts row 3 and 79 ends row 4: 39 and 80 are in other rows, not beside them.
		SaveFromFireLevel lvl = level(new SaveFromFireLevel(new Level()), 100);
		// Five burning bricks are placed, two of them specific, each specific brick sitting at a
		// row end; initBricks runs only after the bricks have been replaced and marked.
		for (int i : new int[] { 39, 40, 41, 79, 80 }) put(lvl, new BurningBrick(lvl.bricks[i]));
		specific(lvl, 40, 79);
		lvl.initBricks();
		// 39 and 80 sit across the row breaks from 40 and 79, so destroying them puts out no
		// neighbour of a specific brick in its own row, and the goal stays open.
		lvl.bricks[39].modifyLife(-1);
		lvl.bricks[80].modifyLife(-1);
		assertFalse(lvl.checkGoalComplete());
		assertFalse(lvl.checkFailComplete());
		((BurningBrick) lvl.bricks[40]).startFire(0);
		assertTrue(lvl.checkFailComplete());
		lvl.bricks[41].modifyLife(-1);
		assertTrue(lvl.checkGoalComplete());
	}

	/**
	 * GetItemLevel reads its goal string as the item to collect. Picking up 30_key alone does not
	 * win while specific brick 1 stands, and destroying that brick does. The key leaving the area
	 * still fails the level afterwards.
	 */
	@Test
	public void getItemIsWonByTheItemThenTheSpecificBricksAndLostByMissingIt() {
		GetItemLevel lvl = level(new GetItemLevel(new Level()), 2);
		lvl.goal = "30_key";
		specific(lvl, 1);
		Key key = new Key();
		key.idn = "30_key";
		key.oneTime = true;
		key.onPlayerHit();
		assertTrue(r.player.hasCollectedItem("30_key"));
		assertFalse(lvl.checkGoalComplete());
		lvl.bricks[1].modifyLife(-1);
		assertTrue(lvl.checkGoalComplete());

		assertFalse(lvl.checkFailComplete());
		key.onLeaveArea();
		assertTrue(lvl.checkFailComplete());
	}

	/**
	 * Under a TiredLevel, moveX(10) moves the paddle by 1, while a plain Level moves it by 10
	 * times the paddle's speed; reset before each move gives a known starting x.
	 */
	@Test
	public void aTiredLevelSlowsThePaddleAndAShakingLevelShakesTheScreen() {
		level(new TiredLevel(new Level()), 1);
		r.paddle.reset();
		float x = r.paddle.x;
		r.paddle.moveX(10);
		assertEquals(x + 1, r.paddle.x, 0.01f);
		level(new Level(), 1);
		r.paddle.reset();
		x = r.paddle.x;
		r.paddle.moveX(10);
		assertEquals(x + 10 * r.paddle.speed, r.paddle.x, 0.01f);

		r.gameThread.shakeEnabled = true; // what bootstrap reads from the "shake" option
		// A single update of the ShakingLevel is enough for the next drawn frame to shake.
		level(new ShakingLevel(new Level()), 1).update(0, null, 16);
		final List<Float> moves = new ArrayList<Float>();
		// The renderer draws into a Canvas subclass that records the x of each translate call
		// before passing it on.
		r.gameThread.renderer.drawFrame(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void translate(float dx, float dy) {
				moves.add(dx);
				super.translate(dx, dy);
			}
		});
		assertEquals("first shake step 2 px at strength 0.2", 0.4f, moves.get(0), 0.001f);
	}

	@Test
	public void aLevelThatIsMissingOrDoesNotParseLoadsAsNull() {
		// a level of this test for the loader to reuse: the registry may still hold one (and its
		// canvas) from the test before
		level(new Level(), 1);
		// A number with no level resource returns null and leaves the loader's level unloaded.
		assertNull("no level_-1", LevelLoader.load(-1));
		assertFalse(LevelLoader.lvl.isLoaded);

		// level_0 as if its background read bitmap="backgr_x", not a @drawable reference
		final Resources res = r.appContext.getResources();
		// Swaps the context for one whose parsers come through a proxy that answers every
		// getAttributeResourceValue call with 0 and passes every other call through, so no
		// attribute in level_0 reads as a resource reference.
		r.context = new ContextWrapper(r.appContext) {
			@Override
			public Resources getResources() {
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public XmlResourceParser getXml(int id) {
						final XmlResourceParser xml = res.getXml(id);
						return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { XmlResourceParser.class },
								(p, m, a) -> m.getName().equals("getAttributeResourceValue") ? (Object) 0 : m.invoke(xml, a));
					}
				};
			}
		};
		// betweenLevels is set first so the check below shows that load clears it even when
		// parsing fails.
		r.director.betweenLevels = true;
		assertNull(LevelLoader.load(0));
		assertFalse(LevelLoader.lvl.isLoaded);
		assertFalse("the director is reset for play all the same", r.director.betweenLevels);
		// With the original context back, the same level 0 loads again.
		r.context = r.appContext;
		assertNotNull(LevelLoader.load(0));
	}

	@Test
	public void cloudsDriftBySpeedXAcrossAndSpeedYDown() {
		Clouds clouds = new Clouds();
		clouds.speedX = 0f;
		clouds.speedY = 0.3f;
		// Ten updates at speedY 0.3 add up to 3 on lastY, and with speedX 0, lastX stays at 0.
		for (int i = 0; i < 10; i++) clouds.update(0);
		assertEquals(0f, clouds.lastX, 0.001f);
		assertEquals(3f, clouds.lastY, 0.001f);
	}
}
