package com.norlenex.castle;

import com.norlenex.engine.BaseObject;

/**
 * An item that shows up in the quest screen. QuestItem can have
 * a requirement materialized by having to get certain amount
 * of a given item. Or it can also have a requirement of reaching
 * a certain level.
 * Loading of the QuestItems is handled by {@link Quests} class.
 *
 */
public class QuestItem {
	/**
	 * Values match those returned by Player.getQuestStatus.
	 */
	public static final int STATUS_NORMAL = 0,
							STATUS_PENDING = 1,
							STATUS_COMPLETED = 2,
							STATUS_FAILED = 3,
							STATUS_LOCKED = 4,
							STATUS_HIDDEN = 5;
		/**
		 * Maximum number of levels in the game.
		 */
		public static final int MAX_LEVELS = 50;
		/**
		 * Unique id. Should also be in the hashmap KEY.
		 */
		public String idn;
		
		/**
		 * Name of the quest shown in quest screen.
		 */
		public String name;
		
		/**
		 * Description of the quest shown in quest screen.
		 */
		public String description;

		/**
		 * Shown before this quest starts.
		 */
		public String dialogIdn;
		
		/**
		 * Image to be shown in quest screen.
		 */
		public int imageId;
		
		/**
		 * The amount of this item ID player needs in order to complete quest.
		 */
		public String requirement;
		/**
		 * Count of requirement needed; Player compares against it and drops this many on
		 * completion.
		 */
		public int requirementCount;
		
		/**
		 * The level the player must have completed before this quest unlocks.
		 */
		public int requiredLevel;
		
		/**
		 * Level number that must be unlocked before this quest shows up.
		 * -1 to show regardless.
		 */
		public int showRequiredLevel = -1;
		
		/**
		 * Item ID needed in order to show up this quest earlier.
		 */
		public String showRequirement = null;
		
		/**
		 * Amount of items needed in order to show up this quest.
		 */
		public int showRequirementCount = -1;
		
		/**
		 * Reward can be "gold", "ammo" or an item ID.
		 */
		public String reward;
		
		/**
		 * Amount of gold, ammo or items given, depending on reward.
		 */
		public int rewardCount;
		
		/**
		 * Dialog to show on completion.
		 */
		public String completeDialogIdn;
		
		/**
		 * Dialog to show on fail.
		 */
		public String failDialogIdn;
		
		/**
		 * Quest id started through Player.newQuest on completion; null or empty starts nothing.
		 */
		public String onComplete;
		
		/**
		 * Quest id started on failure; null or empty starts nothing.
		 */
		public String onFail;
		
		/**
		 * Quest will be hidden until someone 'activates' it.
		 */
		public boolean hidden = false;
		
		/**
		 * Gives the reward for this quest to a player.
		 */
		public void getReward(Player player) {
			// reward must be non-null here.
			if (reward.equals("gold")) player.addMoney(this.rewardCount);
			else if (reward.equals("ammo")) {
				// Ammo goes both to the ammo field and to the inventory under the registry
				// player's current weapon.
				player.ammo += this.rewardCount;
				player.addItem(BaseObject.sRegistry.player.weapon, this.rewardCount);
			}
			else {
				player.addItem(this.reward, this.rewardCount);
				if (reward.equals("dog_book") || reward.equals("dog_book_1")) {
					BaseObject.sRegistry.gameThread.showToast(R.string.arcane_dog_training, R.string.item_obtained, 0);
				} else if (reward.equals("dynamite")) {
					BaseObject.sRegistry.gameThread.showToast(R.string.dynamite, R.string.item_obtained, R.drawable.dynamite_24);
				} else if (reward.equals("ah_key")) {
					BaseObject.sRegistry.gameThread.showToast("", R.string.level_unlocked, 0);
				}
			}
		}
}
