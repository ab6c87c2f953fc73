/*
 * Loads quest definitions from the quest_items XML resource once, at construction, and answers
 * queries about them using the player state held in sRegistry. getQuestItems drops quests that are
 * hidden or whose level and item conditions are not met, then orders the rest by the player's
 * status for each quest. getByIdn, hideQuest and unhideQuest find quests by idn, and the hidden
 * flag the last two set is the first thing getQuestItems checks. Every method reads items, so
 * loadItems must have filled it first.
 */
package com.norlenex.castle;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.norlenex.engine.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class Quests extends BaseObject {

	/**
	 * Filled by loadItems in document order; left unassigned when the resource is missing or
	 * parsing throws.
	 */
	public QuestItem[] items;

	public Quests(Context context) {
		loadItems(context);
	}

	/**
	 * Sorts each visible quest into a bucket for its status and joins the buckets, so pending
	 * quests come first, then normal, failed and completed, each in document order. Reading the
	 * list has a side effect: a visible quest with STATUS_LOCKED is registered with the player
	 * through newQuest and listed as normal.
	 */
	public List<QuestItem> getQuestItems() {
		List<QuestItem> pending = new ArrayList<QuestItem>();
		List<QuestItem> normal = new ArrayList<QuestItem>();
		List<QuestItem> failed = new ArrayList<QuestItem>();
		List<QuestItem> completed = new ArrayList<QuestItem>();

		for (int i=0; i<items.length; i++) {
			if (items[i].hidden) continue;
			// A quest stays out of the list while the player has not unlocked its requiredLevel.
			if (sRegistry.player.getLevelStatus(items[i].requiredLevel) == LevelItem.STATUS_LOCKED) {
				continue;
			}
			// A value of -1 turns this check off; otherwise the named level must be completed, and
			// being unlocked is not enough.
			if (items[i].showRequiredLevel != -1 && sRegistry.player.getLevelStatus(items[i].showRequiredLevel) != LevelItem.STATUS_COMPLETED){
					continue;
				}
			// The player must hold at least showRequirementCount of the showRequirement item; with
			// a count of 3 and 2 held, the quest stays out.
			if (items[i].showRequirement != null && sRegistry.player.getItemCount(items[i].showRequirement) < items[i].showRequirementCount) {
				continue;
			}

			// A status outside these five cases leaves the quest out of every bucket.
			switch(sRegistry.player.getQuestStatus(items[i].idn)) {
				case QuestItem.STATUS_NORMAL:
					normal.add(items[i]);
					break;
				case QuestItem.STATUS_PENDING:
					pending.add(items[i]);
					break;
				case QuestItem.STATUS_COMPLETED:
					completed.add(items[i]);
					break;
				case QuestItem.STATUS_FAILED:
					failed.add(items[i]);
					break;
				case QuestItem.STATUS_LOCKED:
					sRegistry.player.newQuest(items[i].idn);
					normal.add(items[i]);
					break;
			}
		}

		// The buckets are joined back to front: completed goes after failed, that after normal,
		// and that after pending, so the list returned is the pending list itself.
		failed.addAll(completed);
		normal.addAll(failed);
		pending.addAll(normal);

		return pending;
	}

	public QuestItem getByIdn(String idn) {
		for (int i=0; i<items.length; i++) {
			if (items[i].idn.equals(idn)) {
				return items[i];
			}
		}
		return null;
	}

	/**
	 * Flags the first quest with that idn and returns it, or returns null if none matches;
	 * getQuestItems skips the quest until unhideQuest clears the flag.
	 */
	public QuestItem hideQuest(String idn) {
		for (int i=0; i<items.length; i++) {
			if (items[i].idn.equals(idn)) {
				items[i].hidden = true;
				return items[i];
			}
		}
		return null;
	}

	public QuestItem unhideQuest(String idn) {
		for (int i=0; i<items.length; i++) {
			if (items[i].idn.equals(idn)) {
				items[i].hidden = false;
				return items[i];
			}
		}
		return null;
	}

	public void loadItems(Context context) {
		// The resource is found by name at runtime; if it is absent the id is 0 and items stays
		// unassigned.
		int rid = context.getResources().getIdentifier("quest_items", "xml", "com.norlenex.castle");
		if (rid != 0) {
			XmlResourceParser parser = context.getResources().getXml(rid);
			try {
				int eventType;
				String name;
				int index = 0;
				QuestItem it = null;
				ArrayList<QuestItem> tmpItems = new ArrayList<QuestItem>();
			  	// Walks the pull parser one event at a time; only the start tag of an item element
			  	// builds anything, one QuestItem per element.
			  	eventType = parser.getEventType();
				while (eventType != XmlResourceParser.END_DOCUMENT) {
					switch(eventType) {
						case XmlResourceParser.START_DOCUMENT:
							break;
						case XmlResourceParser.START_TAG:
							name = parser.getName();
							if (name.equals("quest_items")) {
								for (int i=0; i<parser.getAttributeCount(); i++) {

								}
							} else if (name.equals("item")) {
								it = new QuestItem();
								// Attributes are matched by exact name and unknown ones are
								// ignored, so fields with no attribute keep their QuestItem
								// defaults. The integer attributes pass 1 as the parser's default
								// value.
								for (int i=0; i<parser.getAttributeCount(); i++) {
									if (parser.getAttributeName(i).equals("idn")) {
										it.idn = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("name")) {
										it.name = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("requirement")) {
										it.requirement = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("description")) {
										it.description = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("dialogIdn")) {
										it.dialogIdn = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("failDialogIdn")) {
										it.failDialogIdn = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("completeDialogIdn")) {
										it.completeDialogIdn = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("onFail")) {
										it.onFail = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("onComplete")) {
										it.onComplete = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("requirementCount")) {
										it.requirementCount = parser.getAttributeIntValue(i, 1);
									} else if (parser.getAttributeName(i).equals("reward")) {
										it.reward = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("rewardCount")) {
										it.rewardCount = parser.getAttributeIntValue(i, 1);
									} else if (parser.getAttributeName(i).equals("requiredLevel")) {
										it.requiredLevel = parser.getAttributeIntValue(i, 1);
										int lastLev = it.requiredLevel;
									} else if (parser.getAttributeName(i).equals("image")) {
										// Gets 0 when the attribute is not a resource reference.
										it.imageId = parser.getAttributeResourceValue(i, 0);
									} else if (parser.getAttributeName(i).equals("hidden")) {
										// Only the exact text true sets the flag; any other text,
										// such as True, leaves it false.
										it.hidden = parser.getAttributeValue(i).equals("true");
									} else if (parser.getAttributeName(i).equals("showRequiredLevel")) {
										it.showRequiredLevel = parser.getAttributeIntValue(i, 1);
									} else if (parser.getAttributeName(i).equals("showRequirement")) {
										it.showRequirement = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equals("showRequirementCount")) {
										it.showRequirementCount = parser.getAttributeIntValue(i, 1);
									}
								}
								tmpItems.add(it);
								index++;
							}
							break;
						case XmlResourceParser.END_TAG:
							break;
					}
					eventType = parser.next();
				}
				// The array is built only after the whole document has parsed, so an exception
				// anywhere is just logged and items stays unassigned.
				items = new QuestItem[index];
				for (int i=0; i<index; i++) {
					items[i] = tmpItems.get(i);
				}
			} catch (Exception e) {
				Log.e("Quests", Log.getStackTraceString(e));
			} finally {
				// Runs on both the success and the error path, so the parser is always released.
				parser.close();
			}
		}
	}

	public void reset() {

	}

}
