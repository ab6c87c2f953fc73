/*
 * Lets the player pick a weapon for one level and returns that choice. It reads selected_level,
 * shows the level's name, an exit button that returns RESULT_CANCELED, a leaderboard button, and a
 * list of the player's weapons. Tapping a weapon uses up the level's required items, unless the
 * level needs none or its one-time requirement is already met. It then returns RESULT_OK with the
 * level number and the weapon's idn. Opening the screen also clears the player's newQuests flag.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;
import com.norlenex.castle.listadapters.WeaponItemListAdapter;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.feint.OFLeaderboards;

import java.util.List;

public class ActivityWeapons extends Activity {
	public static QuestItem clickedQuestItem;
	public static AdapterView clickedAdapter;
	
	/**
	 * This holds the raw extra, which is used only as the first index into items; the listeners
	 * use the local levelNo declared below.
	 */
	public int levelNo;
	
	static {
		clickedQuestItem = null;
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Intent intent = getIntent();
		levelNo = intent.getIntExtra("selected_level", 1);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.weapon_dialog);
		
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	    // An extra outside the items array throws here.
	    LevelItem item = BaseObject.sRegistry.levelMap.items[levelNo];
	    
	    TextView levelText = (TextView)findViewById(R.id.level_text);
	    levelText.setText(ObjectRegistry.getStr(R.string.level) + ": " + item.name);
	    // This shadows the field, so from here on levelNo is item.number, and that value is what
	    // the leaderboard, the requirement lookup and the result use.
	    final int levelNo = item.number;
	    final String levelName = item.name;
		
	    Button exitButton = (Button)findViewById(R.id.exit_weapons);
	    exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
	    
	    Button leaderboardButton = (Button)findViewById(R.id.leaderboard);
	    // Network state is checked once, at creation.
	    leaderboardButton.setEnabled(OpenFeint.isNetworkConnected());
	    leaderboardButton.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		Intent highscoreIntent = 
	    			new Intent(ActivityWeapons.this, ActivityScores.class);
	    		highscoreIntent.putExtra("leaderboard_id", OFLeaderboards.leaderboardIdsList[levelNo]);
	    		highscoreIntent.putExtra("level_name", levelName);
	    		startActivity(highscoreIntent);
	    		// The scores screen is opened without a result and this screen closes, so the map
	    		// gets RESULT_CANCELED and refreshes.
	    		finish();
	    	}
	    });
	    
	    // The leaderboard is hidden for these four level idns and shown for all others.
	    if(item.idn.equals("slimy_gorge") || item.idn.equals("abandoned_place") || 
				item.idn.equals("barney_tutorial") || item.idn.equals("bomb_tutorial")) {			
			leaderboardButton.setVisibility(View.GONE);
		} else {
			leaderboardButton.setVisibility(View.VISIBLE);
		}
	    
	    ListView list = (ListView)findViewById(R.id.weapons_list);
		List<ShopItem> weapons = BaseObject.sRegistry.player.getWeapons();
		
		LevelItem levelItem = BaseObject.sRegistry.levelMap.items[levelNo];
		Player player = BaseObject.sRegistry.player;
		list.setAdapter(new WeaponItemListAdapter(this, R.layout.weapon_item, 
				weapons, player, levelItem));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The weapon idn comes from the tag the adapter set on the row view; position and
				// id are not used.
				String item_idn = view.getTag().toString();
				
				Intent data = new Intent();
				
				LevelItem li = BaseObject.sRegistry.levelMap.items[levelNo];
				// Items are not consumed when the requirement is null or empty, or when it is
				// one-time and the player has already played the level.
				if(li.requirement == null || li.requirement.equals("") || 
						(li.requirementOneTime && BaseObject.sRegistry.player.hasPlayedLevel(li.number))) {
					// Does not require item to play level
				} else {
					
					// Each comma-separated idn is paired by index with requirementCounts; for
					// example "a,b" with counts {2,1} drops two of a and one of b and shows a
					// toast for each.
					if(li.requirement.contains(",")) {
						// Multiple requirements
						String[] reqs = li.requirement.split(",");
						for(int i = 0; i < reqs.length; i++) {
							BaseObject.sRegistry.player.dropItems(reqs[i], li.requirementCounts[i]);
							ShopItem si = BaseObject.sRegistry.shop.getByIdn(reqs[i]);
							BaseObject.sRegistry.gameThread.showToast(R.string.item_used, 
									si.name + " (" + li.requirementCounts[i] + ")", si.imageId);
						}
					} else {						
						BaseObject.sRegistry.player.dropItems(li.requirement, li.requirementCount);
						ShopItem si = BaseObject.sRegistry.shop.getByIdn(li.requirement);
						// For abandoned_place the items are still dropped, but no toast is shown.
						if(!li.idn.equals("abandoned_place")) {
							BaseObject.sRegistry.gameThread.showToast(R.string.item_used, 
									si.name + " (" + li.requirementCount + ")", si.imageId);
						}
					}
				}
				
				data.putExtra("selected_level", levelNo);
				data.putExtra("weapon", item_idn);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		setFont();
		// The treasure map checks this flag in its onCreate to decide whether to announce new
		// quests.
		BaseObject.sRegistry.player.newQuests = false;
	}
	
	/**
	 * All four views must exist in the weapon_dialog layout, since each one gets the registry font
	 * without a null check.
	 */
	public void setFont() {
		TextView tv;
		
		tv = (TextView)findViewById(R.id.level_text);
		tv.setTypeface(BaseObject.sRegistry.font);
		tv = (TextView)findViewById(R.id.select_weapon_text);
		tv.setTypeface(BaseObject.sRegistry.font);
		tv = (TextView)findViewById(R.id.leaderboard);
		tv.setTypeface(BaseObject.sRegistry.font);
		tv = (TextView)findViewById(R.id.exit_weapons);
		tv.setTypeface(BaseObject.sRegistry.font);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
}
