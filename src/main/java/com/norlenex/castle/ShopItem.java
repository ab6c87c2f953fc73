/*
 * Holds one shop item as Shop loads it, with prices indexed by level.
 */
package com.norlenex.castle;

public class ShopItem {

	public static final int MAX_LEVELS = 50;

	public String idn;
	public String name;
	public String description;
	public int[] prices;
	public int requiredLevel;
	public int imageId;
	public boolean isWeapon;
	public boolean oneTime;

	/**
	 * Levels 98 and 99 get the lowest price, and a level outside the table gets 9999.
	 */
	public int getPrice(int level) {
		try {
			if (level == 98 || level == 99) return getLowestPrice();
			return prices[level];
		} catch (Exception e) {
			return 9999;
		}
	}

	/**
	 * Returns the first positive price, or 9999 when there is none or prices is unset.
	 */
	public int getLowestPrice() {
		try {
			for(int i=0; i<prices.length; i++) {
				if(prices[i] > 0) return prices[i];
			}
			return 9999;
		} catch (Exception e) {
			return 9999;
		}
	}

}
