/*
 * Referees the running level once per frame: update checks win and loss conditions, spends lives,
 * ammo and candles, records achievement progress on the registry's player and opens the matching
 * conversation. Setting betweenLevels marks the level as ended, so update and the bomb checks stop
 * acting until it is cleared, which keeps one ending from starting a second dialog. Bomb levels
 * and dog levels run different checks, and levelTime grows only while the active actor has started
 * and the game thread is running. reset clears the per-level counters; resetAll also restores
 * points, level and difficulty.
 */
package com.norlenex.castle;

import com.norlenex.engine.BaseObject;

public class Director extends BaseObject {

	public static final int MAX_BONUSES = 20;
	public static final int MAX_ENEMIES = 10;

	/* TotalPoints, LevelID, GameDifficulty. */
	private int points = 0;
	private int level = 1;
	private int difficulty = 1;
	
	/**
	 * Level completion waits until this reaches zero.
	 */
	public int visibleBonuses = 0;
	public int visibleEnemies = 0;
	public int killedEnemies = 0;

	public boolean betweenLevels = false;
	
	public long levelTime = 0;

	public Director() {
		super();
	}

	/**
	 * On bomb levels checkLevelEnd runs first, so a win in this frame stops the bomb and ammo
	 * checks, which both test betweenLevels. On dog levels checkDogArea runs first, so a lost or
	 * hurt dog in the same frame blocks the win.
	 */
	public void update(long gameTime, long elapsedTime, BaseObject parent) {
		if (!betweenLevels && sRegistry.level != null) {
			if (sRegistry.level.flyingBombs) {

				checkLevelEnd();
				checkFlyingBombArea();
				checkAmmo();
				if (sRegistry.flyingBomb != null && sRegistry.flyingBomb.started && sRegistry.gameThread.state == GameThread.RUNNING) {
					levelTime += elapsedTime;
				}

			} else {
				checkDogArea();

				checkLevelEnd();

				if (sRegistry.dog != null && sRegistry.dog.started && sRegistry.gameThread.state == GameThread.RUNNING) {
					levelTime += elapsedTime;
				}
			}
		}

	}

	@Override
	public void reset() {
		
		visibleBonuses = 0;
		visibleEnemies = 0;
		killedEnemies = 0;
		
		levelTime = 0;
		
	}

	public void resetAll() {
		
		points = 0;
		level = 1;
		difficulty = 1;
		
		visibleBonuses = 0;
		visibleEnemies = 0;
		killedEnemies = 0;
		
		betweenLevels = true;
		
		levelTime = 0;
	}

	public boolean checkDogArea() {

		if (sRegistry.dog != null) {
			if (sRegistry.dog.outOfArea) {
				
				// On levels 0, 98 and 99 leaving the area costs no life; it unlocks an achievement
				// and puts the dog back.
				if (sRegistry.level != null && (sRegistry.level.number == 0 || sRegistry.level.number == 98 || sRegistry.level.number == 99)) {
					sRegistry.player.achievementUnlocked("com.norlenex.castle.total_noob");
					sRegistry.dog.reset();
					
				} else if (sRegistry.player.lives > 0) {
					sRegistry.player.lives--;
					sRegistry.player.inventory.put("life", sRegistry.player.lives);
					sRegistry.dog.reset();
					
					
					// On dark levels each lost life also uses a candle; with none left the level
					// ends even though lives remain.
					if (sRegistry.level != null && sRegistry.level.isDark) {
						if (sRegistry.player.getItemCount("candle") > 0) {
							sRegistry.player.inventory.put("candle", sRegistry.player.getItemCount("candle") - 1);
						} else {
							betweenLevels = true;
							ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_nocandles_fail");
							
						}
					}
					
				} else {
					betweenLevels = true;
					ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_gameover");
				}
			} else if (sRegistry.dog.hurt) {
				// A hurt dog ends the game whatever lives remain.
				betweenLevels = true;
				ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_hurt_gameover");
			}
		}

		return false;
	}
	
	public boolean checkFlyingBombArea() {

		// An ending already started in this frame keeps its own dialog.
		if (!betweenLevels && sRegistry.flyingBomb != null) {
			if (sRegistry.flyingBomb.outOfArea) {
				// Each bomb that leaves the area costs one ammo. With ammo at 1, the bomb is reset
				// and ammo drops to 0, and checkAmmo, called next in the same frame, then ends the
				// level.
				if (sRegistry.player.ammo > 0) {
					sRegistry.player.ammo--;
					sRegistry.player.inventory.put(sRegistry.player.weapon, sRegistry.player.ammo);
					sRegistry.flyingBomb.reset();
				} else {
					betweenLevels = true;
					ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_nobombs_gameover");
				}
			}
		}

		return false;
	}

	public boolean checkAmmo() {
		// Runs every frame on bomb levels. Zero or negative ammo ends the level, unless it ended
		// earlier in this frame.
		if (!betweenLevels && sRegistry.player.ammo <= 0) {
			betweenLevels = true;
			ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_nobombs_gameover");
		}
		
		return false;
	}
	
	public boolean checkLevelEnd() {

		if (!betweenLevels && sRegistry.level != null) {
			if (sRegistry.level.goalCompleted && visibleBonuses == 0) {
				betweenLevels = true;
				
				int lastLevelNo = sRegistry.level.number;

				// Tries the level's own finish dialog. If that was already read, level 2's finish
				// dialog is tried instead, and if that one is read too, nothing opens.
				if (!ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), lastLevelNo, "finish")) {
					ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), 2, "finish");
				}
				
				if (lastLevelNo == 13 && !sRegistry.level.hitByRock) {
					sRegistry.player.achievementUnlocked("com.norlenex.castle.neo");
				}
				
				// Counts consecutive levels finished without a weapon; a negative count restarts
				// at 1.
				if (sRegistry.level.weaponUsed) {
					sRegistry.player.levelsWithoutWeapon = 0;
				} else {
					if (sRegistry.player.levelsWithoutWeapon < 0) { 
						sRegistry.player.levelsWithoutWeapon = 1;				
					} else {
						sRegistry.player.levelsWithoutWeapon++;				
					}
				}
				

				// A negative count is raised to 0 first, so the increment below leaves it at least
				// 1.
				if (sRegistry.player.levelsWithoutShop < 0) { 
					sRegistry.player.levelsWithoutShop = 0;				
				}
				
				sRegistry.player.levelsWithoutShop++;				
					
				
				if (lastLevelNo == 9) {
					// Overwrites the item count with this level's kills rather than adding to it.
					sRegistry.player.setItemCount("spider_body", killedEnemies);
				} else if (lastLevelNo == 24) {
					// Either great wall level counts if no weapon was used or the weapon in hand
					// is not dynamite. The flags stay on the player, so the achievement fires once
					// both levels have set them, in either order.
					if (sRegistry.level.weaponUsed == false || !sRegistry.player.weapon.equals("dynamite")) {
						sRegistry.player.greatWallWithoutDynamite1 = true;
					}
				} else if (lastLevelNo == 25) {
					if (sRegistry.level.weaponUsed == false || !sRegistry.player.weapon.equals("dynamite")) {
						sRegistry.player.greatWallWithoutDynamite2 = true;
					}
					
				}
				
				
				
				// both great wall levels finished without dynamite
				if (sRegistry.player.greatWallWithoutDynamite1 && sRegistry.player.greatWallWithoutDynamite2) {
					sRegistry.player.achievementUnlocked("com.norlenex.castle.mortification");
				}
				
				
			} else if (sRegistry.level.failCompleted) {
				betweenLevels = true;
				
				// Failing a dark level uses one candle if the player has any.
				if (sRegistry.level.isDark && sRegistry.player.getItemCount("candle") > 0) {
					sRegistry.player.inventory.put("candle", sRegistry.player.getItemCount("candle") - 1);
				}

				
				// Opens the level's own fail dialog if it is unread, otherwise the generic
				// dialog_fail, which does not open if it too was already read.
				if (!ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), sRegistry.level.number, "fail")) {
					ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_fail");
				}
			}
			
		}

		return false;
	}

	
}
