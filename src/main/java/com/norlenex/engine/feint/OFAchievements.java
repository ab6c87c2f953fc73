/*
 * Maps the game's achievement text IDs to OpenFeint resource IDs and keeps unlock state in step
 * between the player's save and the OpenFeint server. Class initialization builds the lookup maps
 * and then requests the server list. The list callbacks write the shared static achievements
 * field, which becomes null after a failed request. syncLocalAchievements copies server unlocks
 * into the player's save and pushes the saved unlocks to the server. unlockAchievement, isAchieved
 * and getAchievement translate a text ID through achievementIds before building an Achievement.
 */
package com.norlenex.engine.feint;

import android.util.Log;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.norlenex.engine.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OFAchievements{
	
	/**
	 * The 17 text IDs, in the same order as achievementIds is filled; each also appears as a key
	 * in achievementIds and localAchievements.
	 */
	public static final String[] achievementIdsList =
	{
	 "com.norlenex.castle.total_noob",
	 "com.norlenex.castle.headache", 
	 "com.norlenex.castle.call_peta",
	 "com.norlenex.castle.demolition_dog",
	 "com.norlenex.castle.barney_the_ripper",
	 "com.norlenex.castle.crystal_skull",
	 "com.norlenex.castle.alone",
	 "com.norlenex.castle.giantspider",
	 "com.norlenex.castle.giantworm",
	 "com.norlenex.castle.neo",
	 "com.norlenex.castle.ninja",
	 "com.norlenex.castle.anchorite",
	 "com.norlenex.castle.scrooge",
	 "com.norlenex.castle.tough",
	 "com.norlenex.castle.gold1",
	 "com.norlenex.castle.gold2",
	 "com.norlenex.castle.mortification",
	};
	
	/**
	 * Raw maps: values come back as Object and are cast to String at each lookup.
	 */
	public static final HashMap achievementIds = createAchievementIds();
	/**
	 * Used to turn a server Achievement's resourceID() back into the text ID stored in the
	 * player's save.
	 */
	public static final HashMap achievementOFIds = createAchievementOFIds();
	/**
	 * Keyed by text ID; each entry repeats its key as textId and the matching resource ID as ofId.
	 */
	public static final HashMap<String, LocalAchievement> localAchievements = createLocalAchievements();
	/**
	 * Shared cache written by the list callbacks: an empty list after a successful null or empty
	 * reply, and null after a failure. Its initializer stores what loadAchievements returns, so a
	 * callback that completes after that return replaces it.
	 */
	public static List<Achievement> achievements = loadAchievements();
	
	/**
	 * Maps a text ID to the resource ID passed to new Achievement(...), e.g.
	 * "com.norlenex.castle.neo" to "644052". Must stay the exact inverse of
	 * createAchievementOFIds.
	 */
	public static HashMap createAchievementIds()
	{
		HashMap hash = new HashMap();
		
		hash.put("com.norlenex.castle.total_noob","643952");
		hash.put("com.norlenex.castle.headache","643962");
		hash.put("com.norlenex.castle.call_peta","643972");
		hash.put("com.norlenex.castle.demolition_dog","643982");
		hash.put("com.norlenex.castle.barney_the_ripper","643992");
		hash.put("com.norlenex.castle.crystal_skull","644012");
		hash.put("com.norlenex.castle.alone","644022");
		hash.put("com.norlenex.castle.giantspider","644032");
		hash.put("com.norlenex.castle.giantworm","644042");
		hash.put("com.norlenex.castle.neo","644052");
		hash.put("com.norlenex.castle.ninja","644062");
		hash.put("com.norlenex.castle.anchorite","644072");
		hash.put("com.norlenex.castle.scrooge","644082");
		hash.put("com.norlenex.castle.tough","644092");
		hash.put("com.norlenex.castle.gold1","644102");
		hash.put("com.norlenex.castle.gold2","644112");
		hash.put("com.norlenex.castle.mortification","644122");
		
		return hash;
	}
	
	/**
	 * Read only in syncLocalAchievements, where a server Achievement's resourceID() is the key,
	 * e.g. "644052" gives "com.norlenex.castle.neo".
	 */
	public static HashMap createAchievementOFIds()
	{
		HashMap hash = new HashMap();
		
		hash.put("643952", "com.norlenex.castle.total_noob");
		hash.put("643962","com.norlenex.castle.headache");
		hash.put("643972","com.norlenex.castle.call_peta");
		hash.put("643982","com.norlenex.castle.demolition_dog");
		hash.put("643992","com.norlenex.castle.barney_the_ripper");
		hash.put("644012","com.norlenex.castle.crystal_skull");
		hash.put("644022","com.norlenex.castle.alone");
		hash.put("644032","com.norlenex.castle.giantspider");
		hash.put("644042","com.norlenex.castle.giantworm");
		hash.put("644052","com.norlenex.castle.neo");
		hash.put("644062","com.norlenex.castle.ninja");
		hash.put("644072","com.norlenex.castle.anchorite");
		hash.put("644082","com.norlenex.castle.scrooge");
		hash.put("644092","com.norlenex.castle.tough");
		hash.put("644102","com.norlenex.castle.gold1");
		hash.put("644112","com.norlenex.castle.gold2");
		hash.put("644122","com.norlenex.castle.mortification");
		
		return hash;
	}

	/**
	 * Title, description and secret flag per text ID; only the Giant Spider and Giant Worm entries
	 * are secret.
	 */
	public static HashMap<String, LocalAchievement> createLocalAchievements()
	{
		HashMap<String, LocalAchievement> hash = new HashMap<String, LocalAchievement>();
		
		hash.put("com.norlenex.castle.total_noob", new LocalAchievement("com.norlenex.castle.total_noob", "643952", "Total n00b", "Fail tutorial", false));
		hash.put("com.norlenex.castle.headache", new LocalAchievement("com.norlenex.castle.headache", "643962", "Headache", "Complete combo x5", false));
		hash.put("com.norlenex.castle.call_peta", new LocalAchievement("com.norlenex.castle.call_peta", "643972", "Someone should call PETA", "Complete combo x15", false));
		hash.put("com.norlenex.castle.demolition_dog", new LocalAchievement("com.norlenex.castle.demolition_dog", "643982", "Demolition dog", "Complete combo x30", false));
		hash.put("com.norlenex.castle.barney_the_ripper", new LocalAchievement("com.norlenex.castle.barney_the_ripper", "643992", "Barney the Ripper", "Complete killing spree x5", false));
		hash.put("com.norlenex.castle.crystal_skull", new LocalAchievement("com.norlenex.castle.crystal_skull", "644012", "Crystal Skull", "Find Crystal Skull", false));
		hash.put("com.norlenex.castle.alone", new LocalAchievement("com.norlenex.castle.alone", "644022", "Alone in the dark", "Fail at \"The dark place\" 5 times", false));
		hash.put("com.norlenex.castle.giantspider", new LocalAchievement("com.norlenex.castle.giantspider", "644032", "Spider-Man cried all night long", "Defeat Giant Spider", true));
		hash.put("com.norlenex.castle.giantworm", new LocalAchievement("com.norlenex.castle.giantworm", "644042", "Worm's Armageddon", "Defeat Giant Worm", true));
		hash.put("com.norlenex.castle.neo", new LocalAchievement("com.norlenex.castle.neo", "644052", "Neo", "Dodge all rocks at \"Blocked Pathway\"", false));
		hash.put("com.norlenex.castle.ninja", new LocalAchievement("com.norlenex.castle.ninja", "644062", "Ninja", "Beat 5 levels without any weapon", false));
		hash.put("com.norlenex.castle.anchorite", new LocalAchievement("com.norlenex.castle.anchorite", "644072", "Anchorite's little helper", "Help Anchorite", false));
		hash.put("com.norlenex.castle.scrooge", new LocalAchievement("com.norlenex.castle.scrooge", "644082", "Ebenezer Scrooge", "Beat 10 levels in a row without buying anything", false));
		hash.put("com.norlenex.castle.tough", new LocalAchievement("com.norlenex.castle.tough", "644092", "Tough as Sly", "Don't buy extra lives throughout the game", false));
		hash.put("com.norlenex.castle.gold1", new LocalAchievement("com.norlenex.castle.gold1", "644102", "Gold digger", "Collect 1000 gold", false));
		hash.put("com.norlenex.castle.gold2", new LocalAchievement("com.norlenex.castle.gold2", "644112", "Treasure hunter", "Collect 2500 gold", false));
		hash.put("com.norlenex.castle.mortification", new LocalAchievement("com.norlenex.castle.mortification", "644122", "Mortification", "Destroy Great Wall without using dynamite", false));
		
		return hash;
	}

	/**
	 * Asks the server for the achievement list and returns the field's value at the moment
	 * Achievement.list returns. The fresh list arrives through onSuccess, which overwrites
	 * achievements and then calls load on each entry.
	 */
	public static List<Achievement> loadAchievements()
	{	
		Achievement.list(new Achievement.ListCB()
		{
			@Override
			public void onSuccess (List<Achievement> dl_achievements)
			{
				// A null or empty reply becomes an empty ArrayList, so after a success the field
				// is non-null and the loop below always has a list to iterate.
				if(dl_achievements != null && dl_achievements.size() != 0) achievements = dl_achievements;
				else achievements = new ArrayList<Achievement>();
				
				for(Achievement a: achievements)
				{
					a.load(new Achievement.LoadCB()
					{
						@Override
						public void onSuccess()
						{
						}
					});
				}
			}
			
			@Override
			public void onFailure(String exceptionMessage)
			{
				// Null marks a failed request; syncAchievements and unlockAchievement test for it
				// before going on.
				achievements = null;
			}
		});
		return achievements;
	}
	
	/**
	 * Re-sends an unlock for each cached achievement already flagged unlocked. If the cache is
	 * null or empty, it first requests the list, and the loop then sees whatever achievements
	 * holds once that call returns.
	 */
	public static void syncAchievements()
	{
		if(achievements == null || achievements.size() == 0) OFAchievements.loadAchievements();
		
		if(achievements != null)	// Possibly null
		{
			for(Achievement a: achievements)
			{
				if(a.isUnlocked) a.unlock(new Achievement.UnlockCB()
				{	
					@Override
					public void onSuccess(boolean newUnlock)
					{
					}
					
					@Override
					public void onFailure(String exceptionMessage)
					{

					}
				});
			}
		}
	}

	/**
	 * In-code description of one achievement: the text ID used by the game save, the OpenFeint
	 * resource ID, and display text.
	 */
	public static class LocalAchievement
	{
		public String textId;
		public String ofId;
		public String title;
		public String description;
		public boolean isSecret = false;
		
		public LocalAchievement(String textId, String ofId, String title, String description, boolean isSecret)
		{
			this.textId = textId;				
			this.ofId = ofId;
			this.title = title;
			this.description = description;
			this.isSecret = isSecret;
		}
	}	

	/**
	 * Runs only with a network connection and works in two directions. Server to save: each listed
	 * Achievement is loaded, and if it is unlocked, its text ID is added once to the player's
	 * achievements and the game is saved. Save to server: each text ID in playerAchievements is
	 * mapped to its resource ID, loaded, and unlocked if the server has it locked.
	 */
	public static void syncLocalAchievements(List playerAchievements)
	{
		if(OpenFeint.isNetworkConnected())
		{
			// The server is queried on every sync, so unlocks made there since the list was cached
			// still reach the save.
			Achievement.list(new Achievement.ListCB()
			{
				@Override
				public void onSuccess (List<Achievement> dl_achievements)
				{
					if(dl_achievements != null && dl_achievements.size() != 0) achievements = dl_achievements;
					else achievements = new ArrayList<Achievement>();
					
					for(Achievement a: achievements)
					{
						a.load(new Achievement.LoadCB()
						{
							@Override
							public void onSuccess()
							{
								// Example: resourceID "644052" gives "com.norlenex.castle.neo",
								// which is added only if unlocked and not already present, so
								// repeated syncs add no duplicates.
								String achId = (String)achievementOFIds.get(a.resourceID());
								if(a.isUnlocked && !BaseObject.sRegistry.player.achievements.contains(achId))
								{
									BaseObject.sRegistry.player.achievements.add(achId);
									Log.i("Kilgamore", "Added local achievement: "+achId);
									// Saves once per newly added ID, so a sync that brings in
									// three unlocks writes the save three times.
									BaseObject.sRegistry.player.saveGame(BaseObject.sRegistry.context);
								}
							}
						});
					}
				}
			
				@Override
				public void onFailure(String exceptionMessage)
				{
					achievements = null;
				}
			});
			
			if(playerAchievements != null)
			{
				for(Object textId: playerAchievements)
				{
					// playerAchievements holds text IDs as raw Objects; each is cast to String and
					// mapped through achievementIds.
					Achievement ach = getAchievement((String) textId);
					ach.load(new Achievement.LoadCB()
					{
						
						@Override
						public void onSuccess()
						{
							// Unlocking only when the server reports it locked avoids re-sending
							// known unlocks; newUnlock tells whether the server recorded this as a
							// new unlock.
							if(!ach.isUnlocked) ach.unlock(new Achievement.UnlockCB()
							{
								@Override
								public void onSuccess(boolean newUnlock)
								{
									if(newUnlock) Log.i("Kilgamore", "Added remote achievement: "+ach.title);
								}
								
								@Override
								public void onFailure(String exceptionMessage)
								{
								}
							});
						}
					});
				}
			}
		}
	}
	


	/**
	 * aid is a text ID, e.g. "com.norlenex.castle.neo" unlocks resource "644052". Does nothing
	 * offline, and nothing when the cached list is still null after a reload attempt, although the
	 * unlock itself does not read the list.
	 */
	public static void unlockAchievement(String aid)
	{
		if(OpenFeint.isNetworkConnected())
		{
			if(achievements == null || achievements.size() == 0) OFAchievements.loadAchievements();
			
			if(achievements != null) // Possibly null
			{
				new Achievement((String)achievementIds.get(aid)).unlock(new Achievement.UnlockCB()
				{	
					@Override
					public void onSuccess(boolean newUnlock)
					{
					}
					
					@Override
					public void onFailure(String exceptionMessage)
					{
	
					}
				});
			}
		}
	}
	
	/**
	 * aid is a text ID. The object is newly built and loaded before isUnlocked is read.
	 */
	public static boolean isAchieved(String aid)
	{
		Achievement a = new Achievement((String)achievementIds.get(aid));
		a.load(new Achievement.LoadCB()
		{
			@Override
			public void onSuccess()
			{
			}
		});
		// The load callback is empty, so the value returned is whatever isUnlocked holds once load
		// has returned.
		return a.isUnlocked;
	}

	/**
	 * Builds a new Achievement for a text ID without loading it; syncLocalAchievements calls load
	 * on the result before reading isUnlocked.
	 */
	public static Achievement getAchievement(String aid)
	{
		return new Achievement((String)achievementIds.get(aid));
	}
}
