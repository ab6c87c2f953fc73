/*
 * Reads the level_items XML resource into an array indexed by level number. It answers which
 * levels exist up to a given number and which levels follow a finished one. The constructor loads
 * at once, so items is set before the query methods run unless loading failed. getNextLevels()
 * also checks the registry player's quests and inventory to decide whether a hidden level is
 * offered.
 */
package com.norlenex.castle;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.norlenex.engine.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class LevelMap extends BaseObject
{
    public LevelMap(Context context)
    {
        loadItems(context);
    }
    
    /**
     * Slot n holds the item whose number is n, and numbers absent from the XML leave null slots.
     * Stays null if the resource is not found or parsing throws before the array is built.
     */
    public LevelItem[] items;

    @Override
    public void reset()
    {

    }

    /**
     * Returns the non-null items with number at most maxLevel, in ascending number order because
     * the array is indexed by number; maxLevel 3 yields whichever of items 0 to 3 exist.
     */
    public List getLevels(int maxLevel)
    {
        List result = new ArrayList();

        for(int i = 0; i < items.length; i++)
        {
            if(items[i] != null)
            {
                if(items[i].number <= maxLevel)
                {
                    result.add(items[i]);
                }

            }
        }

        return result;
    }
    
    /**
     * Finishing level 0 offers item 98. Otherwise each entry of the finished level's nextLevels is
     * offered, except hidden ones: level 23 appears only once the anchorite_spider quest is
     * completed, level 97 only while the player holds ah_key, and any other hidden level never.
     */
    public List<LevelItem> getNextLevels(int finishedLevel)
    {
        List<LevelItem> result = new ArrayList<LevelItem>();

        if(finishedLevel == 0)
        {
            result.add(items[98]);
        }
        else
        {
            for(int i = 0; i < items[finishedLevel].nextLevels.length; i++)
            {
                if(items[items[finishedLevel].nextLevels[i]] != null && items[items[finishedLevel].nextLevels[i]].hidden)
                {
                    //Hidden levels are only offered once their condition is met
                    if(items[finishedLevel].nextLevels[i] == 23)
                    {
                        if(sRegistry.player.getQuestStatus("anchorite_spider") == QuestItem.STATUS_COMPLETED)
                        {
                            result.add(items[items[finishedLevel].nextLevels[i]]);
                        }
                    }
                    else if(items[finishedLevel].nextLevels[i] == 97)
                    {
                        if(sRegistry.player.hasItem("ah_key"))
                        {
                            result.add(items[items[finishedLevel].nextLevels[i]]);
                        }
                    }

                }
                else
                {
                    result.add(items[items[finishedLevel].nextLevels[i]]);
                }
            }
        }

        return result;
    }

    /**
     * getIdentifier returns 0 when there is no such resource, which leaves items untouched. Items
     * are first gathered in a list, because the array size is known only after the largest number
     * has been seen. Each is then placed at its number, so a later item with the same number
     * replaces an earlier one.
     */
    public void loadItems(Context context)
    {
        int resource = context.getResources().getIdentifier("level_items", "xml", "com.norlenex.castle");

        if (resource != 0)
        {

            XmlResourceParser parser = context.getResources().getXml(resource);

            try
            {

                int eventType = parser.getEventType();
                int item_count = 0;
                int maxLevelNo = -1;

                ArrayList<LevelItem> tmpItems = new ArrayList<LevelItem>();


                // Find record elements
                while (eventType != XmlResourceParser.END_DOCUMENT)
                {
                    if (eventType == XmlResourceParser.START_TAG)
                    {
                        if (parser.getName().equals("level_items"))
                        {
                            for(int i = 0; i < parser.getAttributeCount(); i++)
                            {
                            }
                            
                        }
                        // Is it a item?
                        else if (parser.getName().equals("item"))
                        {
                            // Yes, Create new item object
                            LevelItem it = new LevelItem();

                            // Collect respective attributes
                            for (int i = 0; i < parser.getAttributeCount(); i++)
                            {
                                if (parser.getAttributeName(i).equals("idn"))
                                {

                                    it.idn  = parser.getAttributeValue(i);
                                }
                                else if (parser.getAttributeName(i).equals("name"))
                                {

                                    it.name  = parser.getAttributeValue(i);
                                }
                                else if (parser.getAttributeName(i).equals("description"))
                                {

                                    it.description  = parser.getAttributeValue(i);
                                }
                                else if (parser.getAttributeName(i).equals("number"))
                                {
                                    // A number that is not an integer falls back to 1; an item
                                    // with no number attribute keeps 0 and lands in slot 0.
                                    it.number = parser.getAttributeIntValue(i, 1);
                                    if(it.number > maxLevelNo)
                                        maxLevelNo = it.number;
                                }
                                else if (parser.getAttributeName(i).equals("requirement"))
                                {
                                    it.requirement  = parser.getAttributeValue(i);
                                }
                                else if (parser.getAttributeName(i).equals("requirement_count"))
                                {
                                    String countText = parser.getAttributeValue(i);

                                    // "3,5" becomes requirementCounts {3, 5} and leaves
                                    // requirementCount at 0; a single value sets requirementCount
                                    // instead, defaulting to 1 if it is not an integer.
                                    // Integer.parseInt rejects spaces, so "3, 5" throws and aborts
                                    // the whole load.
                                    if(countText.contains(","))
                                    {
                                        //Support multiple requirement counts
                                        String[] counts = countText.split(",");
                                        it.requirementCounts = new int[counts.length];
                                        for(int j = 0; j < counts.length; j++)
                                        {
                                            it.requirementCounts[j] = Integer.parseInt(counts[j]);
                                        }
                                    }
                                    else
                                    {
                                        it.requirementCount = parser.getAttributeIntValue(i, 1);
                                    }
                                }
                                else if (parser.getAttributeName(i).equals("requirement_onetime"))
                                {
                                    // Only the exact text true counts here, while weaponsRequired
                                    // and hidden also accept 1.
                                    it.requirementOneTime  = (parser.getAttributeValue(i).equals("true"));
                                }
                                else if (parser.getAttributeName(i).equals("noentry_dialog"))
                                {
                                    it.noEntryDialogIdn  = parser.getAttributeValue(i);
                                }
                                else if (parser.getAttributeName(i).equals("weaponsRequired"))
                                {
                                    it.weaponsRequired  = (parser.getAttributeValue(i).equals("true") || parser.getAttributeValue(i).equals("1"));
                                }
                                else if (parser.getAttributeName(i).equals("hidden"))
                                {
                                    it.hidden  = (parser.getAttributeValue(i).equals("true") || parser.getAttributeValue(i).equals("1") );
                                }
                                else if (parser.getAttributeName(i).equals("x"))
                                {
                                    // Coordinates that are not integers become -1.
                                    it.x  = parser.getAttributeIntValue(i, -1);
                                }
                                else if (parser.getAttributeName(i).equals("y"))
                                {
                                    it.y  = parser.getAttributeIntValue(i, -1);
                                }
                                else if (parser.getAttributeName(i).equals("nextLevels"))
                                {
                                    // "4,7" gives nextLevels {4, 7}; getNextLevels() uses these
                                    // numbers as indexes into items.
                                    String[] levelNumbers = parser.getAttributeValue(i).split(",");
                                    it.nextLevels = new int[levelNumbers.length];
                                    for(int j = 0; j < it.nextLevels.length; j++)
                                    {
                                        it.nextLevels[j] = Integer.parseInt(levelNumbers[j]);
                                    }
                                }

                            }

                            tmpItems.add(it);

                            item_count++;
                        }

                    }

                    eventType = parser.next();

                }


                // With no item elements, maxLevelNo stays -1 and the array is empty.
                items = new LevelItem[maxLevelNo+1];
                for(int i = 0; i < item_count; i++)
                {
                    LevelItem it = tmpItems.get(i);
                    items[it.number] = it;
                }

            }
            catch(Exception e)
            {
                // A parse failure is only logged, and items keeps its previous value.
                Log.e("LevelMap", Log.getStackTraceString(e));
            }
            finally
            {
                // Close the xml file
                parser.close();
            }

        }
    }

}
