/*
 * Checks the shop from three sides through Robolectric: the activity reached from the treasure
 * map, the price table behind each item, and the rules of Player.buyItem. Each test starts from
 * TreasureMapTest.newPlayer, which resets the shared registry. Each then uses
 * TreasureMapTest.complete to finish levels in order, since what the shop offers depends on the
 * levels done. The activity test presses the map's shop button and builds ActivityShop from the
 * intent it started. It then taps a row and the exit button, checking the money label and the row
 * text after each step.
 */
package com.norlenex.castle;

import static com.norlenex.castle.TreasureMapTest.complete;
import static com.norlenex.castle.TreasureMapTest.newPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The shop: opened from the map, it greets, lists what may be bought and sells on a tap; the
 * price tiers of shop_items and the buying rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Reduces a list of shop items to their idn strings, so a whole catalogue can be compared in
	 * order with one assertEquals; every element must be a ShopItem or the cast throws.
	 */
	private static List<String> idns(List<?> shopItems) {
		List<String> result = new ArrayList<String>();
		for (Object item : shopItems) {
			result.add(((ShopItem) item).idn);
		}
		return result;
	}

	@Test
	public void theShopOpensFromTheMapGreetsAndSellsOnATap() {
		Player player = newPlayer();
		complete(player, 0);
		ActivityTreasureMap map = TreasureMapTest.openMap();
		map.findViewById(R.id.go_to_shop).performClick();
		// The map starts the shop for a result, so the intent and its request code are read from
		// the shadow's record of started-for-result activities.
		IntentForResult toShop = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(4, toShop.requestCode);

		ActivityShop shop = Robolectric.buildActivity(ActivityShop.class, toShop.intent).setup().visible().get();
		// Opening the shop at once starts the entry dialog for a result with code 6, the same code
		// the map's darkness dialog uses.
		IntentForResult greeting = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(6, greeting.requestCode);
		assertEquals("dialog_shop_enter", greeting.intent.getStringExtra("fullDialogIdn"));
		TextView money = (TextView) shop.findViewById(R.id.shop_money);
		assertEquals(shop.getString(R.string.money) + ": 100", money.getText().toString());

		ListView list = (ListView) shop.findViewById(R.id.shop_items_list);
		List<Object> listed = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			listed.add(list.getItemAtPosition(i));
		}
		assertEquals(Arrays.asList("bomb", "fire_bomb", "life", "candle", "helmet_1"), idns(listed));

		// The list's rows exist only after it lays out, which needs the main looper to run;
		// without this, getChildAt has no child to return.
		shadowOf(Looper.getMainLooper()).idle();
		View candleRow = list.getChildAt(3);
		assertEquals("15", ((TextView) candleRow.findViewById(R.id.shop_item_price)).getText().toString());
		// With 100 money after level 0, the candle at 15 leaves 85, and the row's name picks up
		// the owned count of 1.
		list.performItemClick(candleRow, 3, list.getItemIdAtPosition(3));
		assertEquals(1, player.getItemCount("candle"));
		assertEquals(shop.getString(R.string.money) + ": 85", money.getText().toString());
		assertEquals("Candle (" + shop.getString(R.string.you_own) + ": 1)",
				((TextView) candleRow.findViewById(R.id.shop_item_name)).getText().toString());

		shop.findViewById(R.id.exit_shop).performClick();
		// Exit finishes the shop with RESULT_OK.
		assertTrue(shop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
	}

	@Test
	public void pricesFollowTheHighestUnlockedLevelAndTheLastTagHoldsToTheEnd() {
		Player player = newPlayer();
		// The catalogue holds all seven items, including the two not yet on offer; getShopItems
		// filters it by the player's progress.
		Shop shop = BaseObject.sRegistry.shop;
		assertEquals(Arrays.asList("bomb", "fire_bomb", "mega_bomb", "dynamite", "life", "candle", "helmet_1"),
				idns(Arrays.asList(shop.items)));

		ShopItem megaBomb = shop.getByIdn("mega_bomb");
		// Price tiers traced: level 1 is below the mega bomb's first tier and gives 0, levels 2
		// through 49 give 40, level 50 falls past the table and gives 9999, and the tutorial
		// levels 98 and 99 take the lowest tier's 40.
		assertEquals("below its level it has no price", 0, megaBomb.getPrice(1));
		assertEquals(40, megaBomb.getPrice(2));
		assertEquals(40, megaBomb.getPrice(49));
		assertEquals("past the table", 9999, megaBomb.getPrice(50));
		assertEquals("the tutorials take the lowest price", 40, megaBomb.getPrice(98));
		assertEquals(40, megaBomb.getPrice(99));
		assertEquals(50, shop.getByIdn("life").getPrice(0));

		// With no level done the filter lets nothing through; level 0 adds five items, and 98 then
		// 1 open level 2, which adds the mega bomb in catalogue order.
		assertTrue("nothing is on sale before level 0 is done", shop.getShopItems().isEmpty());
		complete(player, 0);
		assertEquals(Arrays.asList("bomb", "fire_bomb", "life", "candle", "helmet_1"), idns(shop.getShopItems()));
		complete(player, 98, 1);
		assertEquals("level 2 open", Arrays.asList("bomb", "fire_bomb", "mega_bomb", "life", "candle", "helmet_1"), idns(shop.getShopItems()));
	}

	@Test
	public void buyingTakesTheMoneyOnlyForWhatItGives() {
		Player player = newPlayer();
		complete(player, 0);
		// Money is set high so that each buy below is limited by its own rule rather than by
		// funds, until the candle check lowers it.
		player.money = 300;

		assertFalse("mega bombs wait for level 2", player.buyItem("mega_bomb"));
		assertEquals(300, player.money);

		// Fire bombs cost 20, taking 300 to 280, and the first one bought also becomes the weapon
		// with ammo 1; the second raises ammo and the owned count to 2 and leaves 260.
		assertTrue(player.buyItem("fire_bomb"));
		assertEquals(280, player.money);
		assertEquals("a new weapon becomes the current one", "fire_bomb", player.weapon);
		assertEquals(1, player.ammo);
		assertTrue(player.buyItem("fire_bomb"));
		assertEquals(2, player.ammo);
		assertEquals(2, player.getItemCount("fire_bomb"));

		// A life costs 50, taking 260 to 210 and lives from 3 to 4; at 9 lives the buy is refused,
		// nothing is charged and shopMessage carries the nine_lives text.
		assertTrue(player.buyItem("life"));
		assertEquals(4, player.lives);
		assertEquals(210, player.money);
		assertTrue(player.boughtLife);
		player.lives = 9;
		assertFalse(player.buyItem("life"));
		assertEquals(9, player.lives);
		assertEquals("the tenth life costs nothing", 210, player.money);
		assertEquals(BaseObject.sRegistry.context.getString(R.string.nine_lives), player.shopMessage);

		// The helmet costs 100, taking 210 to 110.
		assertTrue(player.buyItem("helmet_1"));
		assertEquals(110, player.money);
		assertTrue(player.hasItem("helmet_1"));

		// One short of the candle's 15, so the buy is refused with money and count unchanged.
		player.money = 14;
		assertFalse("a candle costs 15", player.buyItem("candle"));
		assertEquals(14, player.money);
		assertEquals(0, player.getItemCount("candle"));

		player.money = 100;
		// Buying a bomb makes bombs the weapon again, and ammo then equals the owned bomb count,
		// 11.
		assertTrue(player.buyItem("bomb"));
		assertEquals("back to bombs: the ones owned stay", 11, player.ammo);
		assertEquals(11, player.getItemCount("bomb"));
	}
}
