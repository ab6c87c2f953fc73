/*
 * Loads shop items from the shop_items XML resource at construction and turns each item's price
 * tags into a table with one price per level. The items can then be listed or looked up against
 * the player's level progress in sRegistry. getShopItems returns each item whose requiredLevel is
 * not locked, in document order. getByIdn returns the first item with a given idn, or null. Both
 * read items, which loadItems assigns only after the whole document parses without an exception.
 */
package com.norlenex.castle;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.norlenex.engine.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class Shop extends BaseObject {

	public ShopItem[] items;

	public Shop(Context context) {
		loadItems(context);
	}

	public List getShopItems() {
		List result = new ArrayList();
		for (int i=0; i<items.length; i++) {
			if (sRegistry.player.getLevelStatus(items[i].requiredLevel) != LevelItem.STATUS_LOCKED) {
				result.add(items[i]);
			}
		}
		return result;
	}

	public ShopItem getByIdn(String idn) {
		for (int i=0; i<items.length; i++) {
			if (items[i].idn.equals(idn)) {
				return items[i];
			}
		}
		return null;
	}

	public void loadItems(Context context) {
		int rid = context.getResources().getIdentifier("shop_items", "xml", "com.norlenex.castle");
		if (rid != 0) {
			XmlResourceParser parser = context.getResources().getXml(rid);
			try {
				int eventType;
				String name;
				int index = 0;
				// While an item is open these hold the level and price of its latest price tag;
				// they are reset at each new item.
				int lastLev = 0;
				int lastPrice = 777;
				ShopItem it = null;
				ArrayList<ShopItem> tmpItems = new ArrayList<ShopItem>();
			  	eventType = parser.getEventType();
				while (eventType != XmlResourceParser.END_DOCUMENT) {
					switch(eventType) {
						case XmlResourceParser.START_DOCUMENT:
							break;
						case XmlResourceParser.START_TAG:
							name = parser.getName();
							if (name.equals("shop_items")) {
								for (int i=0; i<parser.getAttributeCount(); i++) {

								}
							} else if (name.equals("item")) {
								it = new ShopItem();
								lastLev = 0;
								lastPrice = 777;
								// One slot per level index from 0 to MAX_LEVELS - 1, all starting
								// at 0.
								it.prices = new int[ShopItem.MAX_LEVELS];
								for (int i=0; i<parser.getAttributeCount(); i++) {
									if (parser.getAttributeName(i).equals("idn")) {
										it.idn = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("name")) {
										it.name = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("description")) {
										it.description = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("requiredLevel")) {
										it.requiredLevel = parser.getAttributeIntValue(i, 1);
										// The price table starts filling at requiredLevel, so the
										// slots below it stay 0.
										lastLev = it.requiredLevel;
									} else if (parser.getAttributeName(i).equals("isWeapon")) {
										it.isWeapon = parser.getAttributeBooleanValue(i, false);
									} else if (parser.getAttributeName(i).equals("oneTime")) {
										it.oneTime = parser.getAttributeBooleanValue(i, false);
									} else if (parser.getAttributeName(i).equals("image")) {
										it.imageId = parser.getAttributeResourceValue(i, 0);
									}
								}
								tmpItems.add(it);
								index++;
							} else if (name.equals("price") && it != null) {
								int level = 1;
								int price = 777;
								for (int i=0; i<parser.getAttributeCount(); i++) {
									if (parser.getAttributeName(i).equals("level")) {
										level = parser.getAttributeIntValue(i, 1);
									} else if (parser.getAttributeName(i).equals("price")) {
										price = parser.getAttributeIntValue(i, 1);
									}
								}
								// Fills the slots from the previous tag's level up to this one
								// with the previous price. With requiredLevel 3, a tag at level 5
								// with price 10 writes the starting lastPrice into slots 3 and 4,
								// a tag at level 8 with price 20 writes 10 into slots 5 to 7, and
								// the end tag writes 20 into slots 8 to 49. A level of MAX_LEVELS
								// or more throws and ends loading.
								if (level > lastLev) {
									for (int i=lastLev; i < level; i++) {
										it.prices[i] = lastPrice;
									}
									lastLev = level;
									lastPrice = price;
								} else {
									// A tag at or below the current level fills nothing; it only
									// moves the start of the next fill back.
									lastLev = level;
									lastPrice = price;
								}
							}
							break;
						case XmlResourceParser.END_TAG:
							// The last tag's price holds from its level to the end of the table.
							if (parser.getName().equals("item") && it != null) {
								for (int i=lastLev; i < it.prices.length; i++) {
									it.prices[i] = lastPrice;
								}
							}
							break;
					}
					eventType = parser.next();
				}
				items = new ShopItem[index];
				for (int i=0; i<index; i++) {
					items[i] = tmpItems.get(i);
					// Copies the previous slot into each slot that is still 0. Slot 0 has no
					// earlier slot, so zeros from the start of the table stay 0, and
					// getLowestPrice skips them.
					for(int j=0; j<items[i].prices.length; j++) {
						if(items[i].prices[j] == 0 && j > 0) {
							items[i].prices[j] = items[i].prices[j-1];
						}
					}
				}
			} catch (Exception e) {
				Log.e("Shop", Log.getStackTraceString(e));
			} finally {
				parser.close();
			}
		}
	}

	public void reset() {

	}

}
