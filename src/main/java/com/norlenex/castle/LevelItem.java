/*
 * Plain data for one map level, filled in by LevelMap: its number, texts, map position, follow-on
 * levels and unlock requirements; the STATUS constants name its three progress states.
 */
package com.norlenex.castle;

public class LevelItem
{
    public int number;
    public String idn; //Identifier name
    public String name;
    public final static int STATUS_COMPLETED = 0;
    public final static int STATUS_UNLOCKED = 1;
    public final static int STATUS_LOCKED = 2;
    public int x,y;
    public int[] nextLevels;

    //Lock levels, etc
    public String requirement;
    public int requirementCount = 0;
    public int[] requirementCounts;
    public boolean requirementOneTime;
    public boolean hidden = false;
    public boolean weaponsRequired;
    public String description;
    public String noEntryDialogIdn = "";
}
