/*
 * Builds the whole achievements screen in onCreate. Each id in OFAchievements.achievementIdsList
 * is looked up in OFAchievements.localAchievements, and the resulting list goes with the
 * registry's player to AwardItemListAdapter, which draws the rows. Afterwards the registry font is
 * put on the text views that sit directly under the layout's root.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenex.castle.listadapters.AwardItemListAdapter;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.feint.OFAchievements;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every achievement in the order of OFAchievements.achievementIdsList, unlocked or not.
 */
public class ActivityAchievements extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.awards);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The list keeps the id list's order, so row i always shows achievementIdsList[i].
		List<OFAchievements.LocalAchievement> awards = new ArrayList<OFAchievements.LocalAchievement>();
		for (String id : OFAchievements.achievementIdsList) {
			awards.add(OFAchievements.localAchievements.get(id));
		}

		ListView awardList = (ListView) findViewById(R.id.award_items_list);
		awardList.setAdapter(new AwardItemListAdapter(this, R.layout.award_item, awards, BaseObject.sRegistry.player));

		// Only the root's direct children are restyled; this loop does not reach TextViews nested
		// deeper or the list rows.
		ViewGroup grp = (ViewGroup) findViewById(R.id.awards_layout);
		for (int i = 0; i < grp.getChildCount(); i++) {
			View child = grp.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(BaseObject.sRegistry.font);
			}
		}
	}
}
