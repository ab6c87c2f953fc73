package com.norlenex.castle;

import android.content.Context;
import android.util.Log;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.GameStateSerializer;
import com.norlenex.engine.feint.OFAchievements;
import com.norlenex.engine.util.Conversions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All player state, including the player's inventory, current level, achievements etc.
 * Also includes saving and loading of state.
 *
 */
public class Player extends BaseObject {
	/**
	 * The name of the save file.
	 */
	public static final String SAVE_NAME = "castle_00.sav";
	
	/**
	 * How much money this player has in total.
	 */
	public long money = 100;
	/**
	 * How many lives the player has.
	 */
	public long lives = 3;
	/**
	 * The currently active level.
	 */
	public long currentLevel = 1;
	/**
	 * Highest level the player can access.
	 */
	public long maxUnlockedLevel = 1;
	/**
	 * The amount of ammo player has for the currently active weapon.
	 */
	public long ammo = 0;
	/**
	 * Name of the currently active weapon.
	 */
	public String weapon = "";
	/**
	 * Hashmap of the player's inventory. Each key is string, the value is long.
	 */
	public Map inventory = new HashMap();
	/**
	 * A list of dialog id's that the player has seen already.
	 */
	public ArrayList<String> dialogsRead = new ArrayList<String>();
	/**
	 * A list of collected item or gimmick id's.
	 */
	public ArrayList<String> collectedItems = new ArrayList<String>();
	/**
	 * A list of achievements the player has unlocked.
	 */
	public ArrayList<String> achievements = new ArrayList<String>();
	/**
	 * A hashmap with details about each level. Contains
	 * completed_count, failed count etc for each level
	 */
	public Map levels = new HashMap();
	/**
	 * A hashmap of this player's quests.
	 */
	public Map quests = new HashMap();
	/**
	 * Player's highest brick destruction (when combos are shown).
	 */
	public long highestBrickCombo = 0;
	/**
	 * Player's highest enemy destruction (when combos are shown).
	 */
	public long highestEnemyCombo = 0;
	/**
	 * Number of consecutive levels without a weapon.
	 */
	public long levelsWithoutWeapon = 0;
	/**
	 * Number of consecutive levels without shopping for something.
	 */
	public long levelsWithoutShop = 0;
	/**
	 * Whether or not there is new quest available.
	 */
	public boolean newQuests = false;
	/**
	 * Whether or not new items became available in the shop.
	 */
	public boolean newShopItems = false;
	/**
	 * Whether or not the player has bought a life in the shop.
	 */
	public boolean boughtLife = false;
	/**
	 * Whether or not the player played the Great Wall level 1 without dynamite.
	 */
	public boolean greatWallWithoutDynamite1 = false;
	/**
	 * Whether or not the player played the Great Wall level 2 without dynamite.
	 */
	public boolean greatWallWithoutDynamite2 = false;
	/**
	 * A message from the shop. Usually blank.
	 * Used when you try to buy a 10th life.
	 */
	public String shopMessage = "";
	
	public boolean betterTime = false;
	
	/**
	 * Initialize new player.
	 */
	public Player() {
		// Starting ammo is mirrored into the inventory under the weapon name, so a new player
		// holds 10 "bomb".
		lives = 3;
		ammo = 10;
		weapon = "bomb";
		inventory.put(weapon, ammo);
	}
	
	/**
	 * Builds a player from a loaded map with no defaults. Every key read here must be present and
	 * hold a Long or Boolean, or unboxing throws NullPointerException. The inventory, levels and
	 * quests maps are used as given, not copied. The dialog, collected-item and achievement lists
	 * keep their field defaults.
	 */
	public Player(Map data) {
		money = (Long) data.get("money");
		lives = (Long) data.get("lives");
		currentLevel = (Long) data.get("currentLevel");
		maxUnlockedLevel = (Long) data.get("maxUnlockedLevel");
		ammo = (Long) data.get("ammo");
		weapon = (String) data.get("weapon");
		inventory = (Map) data.get("inventory");
		levels = (Map) data.get("levels");
		quests = (Map) data.get("quests");
		highestBrickCombo = (Long) data.get("highestBrickCombo");
		highestEnemyCombo = (Long) data.get("highestEnemyCombo");
		levelsWithoutWeapon = (Long) data.get("levelsWithoutWeapon");
		levelsWithoutShop = (Long) data.get("levelsWithoutShop");
		newQuests = (Boolean) data.get("newQuests");
		newShopItems = (Boolean) data.get("newShopItems");
		boughtLife = (Boolean) data.get("boughtLife");
		greatWallWithoutDynamite1 = (Boolean) data.get("greatWallWithoutDynamite1");
		greatWallWithoutDynamite2 = (Boolean) data.get("greatWallWithoutDynamite2");
	}
	
	/**
	 * Tries to buy the given item with this player object.
	 * 
	 * @param item The given item.
	 * @returns true if item was bought, false otherwise.
	 */
	public boolean buyItem(ShopItem item) {
		if (item == null) return false;
		shopMessage = "";
		
		// Status 2 means the required level has no entry in levels yet. The price is taken from
		// maxUnlockedLevel, not currentLevel.
		if (getLevelStatus(item.requiredLevel) != LevelItem.STATUS_LOCKED && item.getPrice((int)maxUnlockedLevel) <= money) {
			if (!item.idn.equals("life") || this.lives < 9) money -= item.getPrice((int)maxUnlockedLevel);
			long count = 0;
			
			if (item.idn.equals("life")) {
				if (this.lives < 9) {
					this.lives++;
					inventory.put("life", this.lives);
					boughtLife = true;
					return true;
				}
				else {
					shopMessage = sRegistry.getStr(R.string.nine_lives);
					return false;
				}
			}
			
			// Inventory values must be Long. An Integer stored under this key would throw
			// ClassCastException here, which is why setItemCount converts to long.
			if (inventory.containsKey(item.idn)) count = (Long) inventory.get(item.idn);
			inventory.put(item.idn, (count + 1));
			if (item.isWeapon) {
				if (weapon.equals(item.idn)) this.ammo++;
				else {
					this.weapon = item.idn;
					this.ammo = count + 1;
				}
			}
			
			if (item.idn.startsWith("helmet") && sRegistry.dog != null) {
				// helmet_2 is checked last, so it wins when both helmets are owned.
				if (hasItem("helmet_1")) {
					sRegistry.dog.basePower = 2;
					sRegistry.dog.power = 2;
				}
				if (hasItem("helmet_2")) {
					sRegistry.dog.basePower = 3;
					sRegistry.dog.power = 3;
				}
				
				sRegistry.dog.setBitmap();
			}
			this.levelsWithoutShop = 0;
			return true;
		}
		
		return false;
	}
	/**
	 * Tries to buy item with the given ID with this player object.
	 */
	public boolean buyItem(String item_idn) {
		return buyItem(sRegistry.shop.getByIdn(item_idn));
	}
	
	/**
	 * Adds the given amount to the player's money.
	 */
	public void addMoney(int amount) {
		money += amount;
		// Achievements are deduplicated in achievementUnlocked, so later calls above a threshold
		// do nothing further.
		if (money >= 1000) achievementUnlocked("com.norlenex.castle.gold1");
		if (money >= 2500) achievementUnlocked("com.norlenex.castle.gold2");
	}
	
	/**
	 * Add a new item to Player inventory.
	 */
	public void addItem(String item_idn) {
		long count = 0;
		if (this.inventory.containsKey(item_idn)) count = (Long) inventory.get(item_idn);
		this.inventory.put(item_idn, count + 1);
		updateQuestItems();
	}
	/**
	 * Add item to Player inventory with the specified amount.
	 */
	public void addItem(String item_idn, int count) {
		long oldCount = 0;
		if (this.inventory.containsKey(item_idn)) oldCount = (Long) inventory.get(item_idn);
		this.inventory.put(item_idn, oldCount + count);
		if ((item_idn.equals("dog_book_1") || item_idn.equals("dog_book")) && sRegistry.dog != null) {
			sRegistry.dog.maxPanic = 2000;
		} else if (item_idn.equals("anchorite_2")) {
			achievementUnlocked("com.norlenex.castle.anchorite");
			saveGame(sRegistry.context);
		}
		updateQuestItems();
	}
	/**
	 * Drop the given amount of selected items.
	 * 
	 * @param item_idn Name or ID of the item.
	 * @param count Number of items to drop.
	 */
	public void dropItems(String item_idn, int count) {
		long oldCount = 0;
		if(item_idn.equals("gold")) {
			// "gold" is kept in money, not in the inventory.
			this.money -= count;
			return;
		}
		if (this.inventory.containsKey(item_idn)) oldCount = (Long) inventory.get(item_idn);
		// The entry stays even at zero or below; hasItem treats any count of 0 or less as not
		// owned.
		this.inventory.put(item_idn, oldCount - count);
	}
	/**
	 * Removes an item totally from this Player's inventory.
	 * 
	 * @param item_idn Name or ID of an item.
	 */
	public void removeItem(String item_idn) {
		if (this.hasItem(item_idn)) {
			
			this.inventory.remove(item_idn);
		}
	}
	/**
	 * Returns the amount of this item in Player's inventory. Returns 0 if doesn't exist.
	 * 
	 * @param item_idn Name or ID of the item.
	 * @return The ammount of this item or 0 if doesn't exist.
	 */
	public long getItemCount(String item_idn) {
		// "gold" and "money" both read the money field. This lets quest requirements and rewards
		// name gold like an item.
		if (item_idn.equals("gold") || item_idn.equals("money")) {
			return this.money;
		}
		return this.inventory.containsKey(item_idn)?Conversions.toLong(inventory.get(item_idn), (long)0):0;
	}
	/**
	 * Sets the amount of this item to Player's inventory.
	 * 
	 * @param item_idn Name or ID of the item.
	 */
	public void setItemCount(String item_idn, int count) {
		this.inventory.put(item_idn, Conversions.toLong(count, (long)0));
	}
	/**
	 * Sets given item as Player's weapon.
	 * 
	 * @param weaponIdn Name or ID of the item.
	 */
	public void setWeapon(String weaponIdn) {
		if (this.hasItem(weaponIdn)) {
			
			this.weapon = weaponIdn;
			// Ammo is reloaded from the inventory count of the chosen weapon.
			this.ammo = this.getItemCount(weaponIdn);
		}
	}
	/**
	 * This method looks up if this player has ever played this level.
	 * 
	 * @param number ID of the level. 
	 * @return true if the level was completed or failed at least once.
	 */
	public boolean hasPlayedLevel(int number) {
		// Level entries are keyed by the level number as a String.
		Map info = (Map) levels.get(String.valueOf(number));
		if (info == null) return false;
		Long successes = (Long) info.get("completed_count");
		Long fails = (Long) info.get("failed_count");
		
		if (successes != null && successes > 0) return true;
		if (fails != null && fails > 0) return true;
		
		return false;
	}
	/**
	 * Returns true if player has item.
	 * 
	 * @param item_idn Name or ID of the item. 
	 * @return
	 */
	public boolean hasItem(String item_idn) {
		return this.getItemCount(item_idn) > 0;
	}
	/**
	 * Adds items with collectedItems hash map.
	 * This works the same as addItem() except it works for 1 item only
	 * and uses item idn as parameter.
	 * The item also won't be added again if its double picked up.
	 * 
	 * @param item_idn ID of the Item.
	 */
	public void collectItem(String item_idn) {
		if (this.collectedItems == null) {
			this.collectedItems = new ArrayList<String>();
		}
		
		// The inventory count rises on every call; only collectedItems is kept free of duplicates.
		this.addItem(item_idn);
		if (!this.collectedItems.contains(item_idn)) this.collectedItems.add(item_idn);
	}
	/**
	 * Returns true if the given item has already been collected by player.
	 * 
	 * @param itemIdn ID of the item we are looking for.
	 * @return
	 */
	public boolean hasCollectedItem(String itemIdn) {
		if (this.collectedItems == null) return false;
		
		return this.collectedItems.contains(itemIdn);
	}
	/**
	 * Gives list of weapons that the player has.
	 * @return A List of weapon ID's that the player has.
	 */
	public List getWeapons() {
		String[] weapons = sRegistry.context.getResources().getStringArray(R.array.weapons);
		List result = new ArrayList();
		for(int i = 0; i < weapons.length; i++) {
			if (inventory.containsKey(weapons[i])) result.add(weapons[i]);
		}
		
		return result;
	}
	/**
	 * Sets the dialog as done. Dialogs can only be done once.
	 * 
	 * @param dialogIdn ID of the dialog.
	 */
	public void dialogDone(String dialogIdn) {
		if (this.dialogsRead == null) {
			this.dialogsRead = new ArrayList<String>();
		}
		
		if (!this.dialogsRead.contains(dialogIdn)) {
			this.dialogsRead.add(dialogIdn);
		}
	}
	/**
	 * Returns true if the given dialog has been read.
	 * 
	 * @param dialogIdn
	 * @return
	 */
	public boolean isDialogRead(String dialogIdn) {
		if (dialogsRead == null) return false;
		
		return this.dialogsRead.contains(dialogIdn);
	}
	
	/**
	 * Marks an achievement as unlocked.
	 * 
	 * @param achievementIdn The ID of the Achievement.
	 */
	public void achievementUnlocked(String achievementIdn) {
		if (achievements == null) {
			achievements = new ArrayList<String>();
		}
		
		// Only add if it's not there yet.
		if (!achievements.contains(achievementIdn)) {
			achievements.add(achievementIdn);
			// localAchievements must hold an entry for this id, or .title throws
			// NullPointerException.
			sRegistry.gameThread.showToast(OFAchievements.localAchievements.get(achievementIdn).title, R.string.achievement_unlocked, R.drawable.achievement_32);
			OFAchievements.unlockAchievement(achievementIdn);
			saveGame(sRegistry.context);
		}
	}
	/**
	 * Returns the level status of the given level.
	 * 
	 *  Level status values:
	 * 0 - Level completed (can't be played again).
	 * 1 - Level can be played.
	 * 2 - Level locked.
	 * 
	 * @param number Level number.
	 * @return Status value.
	 */
	public int getLevelStatus(int number) {
		Map info = (Map) this.levels.get(String.valueOf(number));
		// A level with no entry is locked. levelCompleted creates entries with zero counts for the
		// following levels, which makes them status 1.
		if (info == null) return LevelItem.STATUS_LOCKED;
		
		Long success = (Long) info.get("completed_count");
		if (success != null && success != 0) return LevelItem.STATUS_COMPLETED;
		
		return LevelItem.STATUS_UNLOCKED;
	}
	
	/**
	 * Updates player state when player completes a level.
	 * Player gets to continue to next level here.
	 * 
	 * @param number Level number that was just completed.
	 * @param givenTime Time spent on level.
	 */
	public void levelCompleted(int number, long givenTime) {

		// Cleared on every call, so it only ever reflects the most recent completion.
		betterTime = false;
		
		int shopItemsLength = sRegistry.shop.getShopItems().size();
		Map info = (Map) this.levels.get(String.valueOf(number));
		Long success = 0L;
		Long bestTime = (long) 99999999;
		if (info == null) info = new HashMap();
		else {
			success = (Long) info.get("completed_count");
			if (success == null) success = (long) 0;
			bestTime = (Long) info.get("best_time");
			if (bestTime == null) bestTime = (long) 99999999;
		}
		
		success++;
		info.put("completed_count", success);
		
		Log.i("Kilgamore", "Level " + number + " completed, time: " + givenTime);
		// Save the best time
		if (givenTime < bestTime && !this.weapon.equals("dynamite")) {
			info.put("best_time", givenTime);
			if (givenTime != 99999999) {
				Log.i("Kilgamore", "Submit time! Last time was: " + bestTime);
				betterTime = true;
			}
		}
		
		List<LevelItem> nextLevels = sRegistry.levelMap.getNextLevels(number);
		for(int i = 0; i < nextLevels.size(); i++) {
			LevelItem item = nextLevels.get(i);
			if (item == null) continue;
			
			// With several next levels, the last non-null one becomes currentLevel.
			this.currentLevel = item.number;
			if (this.currentLevel != 98 && this.currentLevel != 99)
				this.maxUnlockedLevel = Math.max(item.number, sRegistry.player.maxUnlockedLevel);
			Map nextInfo = (Map) this.levels.get(String.valueOf(item.number));
			if (nextInfo == null) nextInfo = new HashMap();
			
			Long.valueOf(0);
			
			Long nextSuccess = (Long) nextInfo.get("completed_count");
			if (nextSuccess == null) nextSuccess = (long) 0;
			// Existing counts are kept; only missing ones are set to 0, so the entry exists and
			// the level becomes playable.
			nextInfo.put("completed_count", nextSuccess);
			
			Long nextFails = (Long) nextInfo.get("failed_count");
			if (nextFails == null) nextFails = (long) 0;
			nextInfo.put("failed_count", nextFails);
			
			this.levels.put(String.valueOf(item.number), nextInfo);
		}
		
		// Stored after the loop, so this level's own counts win if it also appears among its next
		// levels.
		this.levels.put(String.valueOf(number), info);
		newShopItems = shopItemsLength < sRegistry.shop.getShopItems().size();
		
		// Give anchorite quest story items.
		if (number == 10 && this.getQuestStatus("anchorite_spider") == QuestItem.STATUS_NORMAL) { 
			this.addItem("10_giant_spider_story", 1);
		}
		else if (number == 23 && this.getQuestStatus("anchorite_cave") == QuestItem.STATUS_NORMAL) {
			this.addItem("23_cave_cleared", 1);
		}
		
		this.updateQuestItems();
		
		if (number == 30 && !boughtLife) achievementUnlocked("com.norlenex.castle.tough");
		if (levelsWithoutWeapon >= 5) achievementUnlocked("com.norlenex.castle.ninja");
		if (levelsWithoutShop >= 10) achievementUnlocked("com.norlenex.castle.scrooge");
		
		saveGame(sRegistry.context);
	}
	/**
	 * Updates status of this player if this level was failed.
	 * 
	 * @param number Level number.
	 */
	public void levelFailed(int number) {
		Map info = (Map) this.levels.get(String.valueOf(number));
		Long fails = (long) 0;
		
		if (info == null) info = new HashMap();
		else {
			fails = (Long) info.get("failed_count");
			if (fails == null) fails = (long) 0;
		}
		
		fails++;
		info.put("failed_count", fails);
		
		this.levels.put(String.valueOf(number), info);
		this.currentLevel = number;
		
		// Equality, not >=, so this fires once, on the fifth failure of level 5.
		if (number == 5 && fails == 5) {
			achievementUnlocked("com.norlenex.castle.alone");
		}
		saveGame(sRegistry.context);
	}
	
	/**
	 * Gives the current quest status.
	 * 
	 * @param idn Quests ID
	 * @return 0 - not started, 1 - completable, 2 - completed, 3 - failed, 4 - locked
	 */
	public int getQuestStatus(String idn) {
		QuestItem qItem = sRegistry.quests.getByIdn(idn);
		Map info = (Map) quests.get(idn);
		
		if (info == null) return QuestItem.STATUS_LOCKED;
		if (info.get("status") != null) {
			if (((String)info.get("status")).equals("done")) return QuestItem.STATUS_COMPLETED;
			if (((String)info.get("status")).equals("failed")) return QuestItem.STATUS_FAILED;
		}
		
		if (getItemCount(qItem.requirement) < qItem.requirementCount) return QuestItem.STATUS_NORMAL;
		return QuestItem.STATUS_PENDING;
	}
	
	/**
	 * Looks through quests and looks up those that can be completed.
	 */
	public void updateOtherQuests() {
		for(Object key : this.quests.keySet()) {
			String idn = (String) key;
			
			if (getQuestStatus(idn) == QuestItem.STATUS_PENDING) {
				QuestItem item = sRegistry.quests.getByIdn(idn);
			}
		}
	}
	
	/**
	 * Activates the given quest to be completable.
	 * 
	 * @param idn Quest ID.
	 */
	public void newQuest(String idn) {
		// Only activate quests the player doesn't have yet
		Map info = (Map) quests.get(idn);
		if (info == null) {
			info = new HashMap();
			// The entry is added before saving so the save includes it. Calling this for a quest
			// that already has an entry does nothing.
			quests.put(idn, info);
			sRegistry.quests.unhideQuest(idn);
			saveGame(sRegistry.context);
			this.newQuests = true;
		}
	}
	
	/**
	 * Completes the given quest.
	 * @param idn
	 */
	public void questCompleted(String idn) {
		Map info = (Map) quests.get(idn);
		
		if (info == null) {
			info = new HashMap();
		} else {
			info.put("status", "done");
			
		}
		
		quests.put(idn, info);
		
		QuestItem q = sRegistry.quests.getByIdn(idn);
		q.getReward(this);
		
		// Requirement items are taken after the reward is given. If the reward is the required
		// item, the reward is counted before the drop.
		this.dropItems(q.requirement, q.requirementCount);
		
		// Chains into the follow-up quest; null or empty means none.
		if (q.onComplete != null && !q.onComplete.equals("")) this.newQuest(q.onComplete);
		
		saveGame(sRegistry.context);
	}
	
	/**
	 * Fails the given quest.
	 * @param idn
	 */
	public void questFailed(String idn) {
		Map info = (Map) quests.get(idn);
		if (info == null) {
			info = new HashMap();
		}
		
		// Returns before any status is written, so this quest is never stored as failed and its
		// onFail never starts.
		if (idn.equals("anchorite_spider")) return;
		
		info.put("status", "failed");
		quests.put(idn, info);
		QuestItem qi = sRegistry.quests.getByIdn(idn);
		
		if (qi.onFail != null && !qi.onFail.equals("")) this.newQuest(qi.onFail);
		
		saveGame(sRegistry.context);
	}
	
	/**
	 * Activate any quests who have certain items required by them.
	 */
	public void updateQuestItems() {
		List<QuestItem> quests = sRegistry.quests.getQuestItems();
		for(QuestItem q : quests) {
			// newQuest only adds quests that are absent, so this gives every listed quest an entry
			// without touching existing ones.
			this.newQuest(q.idn);
		}
	}
	
	/**
	 * Updates Achievements and stats if player ever performed a combo.
	 * 
	 * @param number Combo destruction number.
	 */
	public void brickComboCompleted(int number) {
		CastleSounds.playSound(R.raw.combo01);
		if (number > highestBrickCombo) highestBrickCombo = number;
		
		// Ranges are 5 to 14, 15 to 29, and 31 and up.
		if (number >= 5 && number < 15) achievementUnlocked("com.norlenex.castle.headache");
		else if (number >= 15 && number < 30) {
			achievementUnlocked("com.norlenex.castle.call_peta");
			
			if (this.getQuestStatus("abandoned_place") == QuestItem.STATUS_NORMAL)
				sRegistry.gameThread.showToast(R.string.quest_completed, sRegistry.quests.getByIdn("abandoned_place").description, R.drawable.achievement_32);
		}
		else if (number > 30) achievementUnlocked("com.norlenex.castle.demolition_dog");
	}
	
	/**
	 * Updates Achievements and stats if player ever performed a combo.
	 * 
	 * @param number Combo destruction number.
	 */
	public void enemyComboCompleted(int number) {
		if (number > highestEnemyCombo) highestEnemyCombo = number;
		
		if (number >= 5 && number < 10) achievementUnlocked("com.norlenex.castle.barney_the_ripper");
	}
	
	/**
	 *  Saves everything about this Player object to file. 
	 */
	public boolean saveGame(Context context) {
		Map data = new HashMap();
		// Ammo is treated as the source of truth: the inventory count for the weapon is
		// overwritten with it before writing.
		if (this.getItemCount(weapon) != ammo) this.setItemCount(weapon, (int) ammo);
		
		data.put("money", money);
		data.put("lives", lives);
		data.put("currentLevel", currentLevel);
		data.put("maxUnlockedLevel", maxUnlockedLevel);
		data.put("weapon", weapon);
		data.put("ammo", ammo);
		data.put("inventory", inventory);
		data.put("levels", levels);
		data.put("dialogsRead", dialogsRead);
		data.put("collectedItems", collectedItems);
		data.put("achievements", achievements);
		data.put("highestBrickCombo", highestBrickCombo);
		data.put("highestEnemyCombo", highestEnemyCombo);
		data.put("levelsWithoutWeapon", levelsWithoutWeapon);
		data.put("levelsWithoutShop", levelsWithoutShop);
		data.put("quests", quests);
		
		data.put("newQuests", newQuests);
		data.put("newShopItems", newShopItems);
		data.put("boughtLife", boughtLife);
		data.put("greatWallWithoutDynamite1", greatWallWithoutDynamite1);
		data.put("greatWallWithoutDynamite2", greatWallWithoutDynamite2);
		
		// shopMessage and betterTime are not written.
		return GameStateSerializer.saveGame(SAVE_NAME, data, context);
	}
	
	/**
	 * Checks if there is a save file.
	 * @param context 
	 * 
	 * @return
	 */
	public static boolean saveExists(Context context) {
		return GameStateSerializer.saveExists(SAVE_NAME, context);
	}
	
	/**
	 * Load the game. Restores Player's state.
	 */
	public boolean loadGame(Context context) {
		
		Map data = GameStateSerializer.loadGame(SAVE_NAME, context);
		
		if (data != null) {
			money = Conversions.toLong(data.get("money"));
			lives = Conversions.toLong(data.get("lives"));
			currentLevel = Conversions.toLong(data.get("currentLevel"));
			maxUnlockedLevel = Conversions.toLong(data.get("maxUnlockedLevel"));
			weapon = (String) data.get("weapon");
			ammo = Conversions.toLong(data.get("ammo"));
			// A save with ammo but no weapon name falls back to "bomb".
			if (this.ammo > 0 && this.weapon == null) this.weapon = "bomb";
			inventory = (Map) data.get("inventory");
			levels = (Map) data.get("levels");
			if (levels == null) {
				levels = new HashMap();
				for(int i = 0; i < this.maxUnlockedLevel; i++) {
					// Rebuilds levels for saves without them by completing each level below
					// maxUnlockedLevel with the "no time" value. Each call also saves the game.
					levelCompleted(i, 99999999L);
				}
			}
			dialogsRead = (ArrayList) data.get("dialogsRead");
			collectedItems = (ArrayList) data.get("collectedItems");
			achievements = (ArrayList) data.get("achievements");
			if (achievements == null) achievements = new ArrayList<String>();
			highestBrickCombo = Conversions.toLong(data.get("highestBrickCombo"));
			highestEnemyCombo = Conversions.toLong(data.get("highestEnemyCombo"));
			levelsWithoutWeapon = Conversions.toLong(data.get("levelsWithoutWeapon"));
			levelsWithoutShop = Conversions.toLong(data.get("levelsWithoutShop"));
			quests = (Map) data.get("quests");
			if (quests == null) quests = new HashMap();
			
			Object o = data.get("newQuests");
			if (o == null) newQuests = false;
			else newQuests = (Boolean)o;
			
			o = data.get("newShopItems");
			if (o == null) newShopItems = false;
			else newShopItems = (Boolean)o;
			
			o = data.get("boughtLife");
			if (o == null) boughtLife = false;
			else boughtLife = (Boolean)o;
			
			o = data.get("greatWallWithoutDynamite1");
			if (o == null) greatWallWithoutDynamite1 = false;
			else greatWallWithoutDynamite1 = (Boolean)o;
			
			o = data.get("greatWallWithoutDynamite2");
			if (o == null) greatWallWithoutDynamite2 = false;
			else greatWallWithoutDynamite2 = (Boolean)o;
			
			// Weapon ammo and lives are mirrored into the inventory. This requires the loaded
			// inventory to be non-null.
			inventory.put(weapon, ammo);
			inventory.put("life", lives);
		}
		
		// Make sure the objects are not null
		if (sRegistry.levelMap == null) sRegistry.levelMap = new LevelMap(context);
		if (sRegistry.shop == null) sRegistry.shop = new Shop(context);
		if (sRegistry.quests == null) sRegistry.quests = new Quests(context);
		
		// Make sure there is no level beyond the ones that exist.
		if (sRegistry.levelMap != null && sRegistry.levelMap.items != null) {
			// Clamps both levels to the number of levels in the map.
			currentLevel = Math.min(currentLevel, sRegistry.levelMap.items.length);
			maxUnlockedLevel = Math.min(maxUnlockedLevel, sRegistry.levelMap.items.length);
		}
		
		// Every quest the player already has is unhidden again after loading.
		for(Object o : this.quests.keySet()) {
			sRegistry.quests.unhideQuest(o.toString());
		}
		
		sRegistry.quests.getQuestItems();
		this.updateQuestItems();
		
		// Dog power and panic are applied only when a dog exists; buyItem and addItem apply the
		// same values at the time of gain.
		if (sRegistry.dog == null) return true;
		if (hasItem("helmet_1")) {
			sRegistry.dog.basePower = 2;
			sRegistry.dog.power = 2;
		}
		if (hasItem("helmet_2")) {
			sRegistry.dog.basePower = 3;
			sRegistry.dog.power = 3;
		}
		
		sRegistry.dog.setBitmap();
		
		if (hasItem("dog_book_1") || this.hasItem("dog_book")) sRegistry.dog.maxPanic = 2000;
		
		return true;
	}
	
	/**
	 * Reset player to default starting values.
	 */
	@Override
	public void reset() {
		money = 100;
		lives = 3;
		currentLevel = 1;
		maxUnlockedLevel = 1;
		ammo = 10;
		weapon = "bomb";
		inventory = null;
		inventory = new HashMap();
		dialogsRead = new ArrayList<String>();
		collectedItems = new ArrayList<String>();
		achievements = new ArrayList<String>();
		levels = new HashMap();
		quests = new HashMap();
		highestBrickCombo = 0;
		highestEnemyCombo = 0;
		levelsWithoutWeapon = 0;
		levelsWithoutShop = 0;
		newQuests = false;
		newShopItems = false;
		boughtLife = false;
		greatWallWithoutDynamite1 = false;
		greatWallWithoutDynamite2 = false;
		shopMessage = "";
	}
}
