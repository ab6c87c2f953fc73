/*
 * Shows the shop list with the player's money, and clicking a row tries to buy that item through
 * player.buyItem. On success the row's name is rewritten with the owned count, the money label
 * updated and the adapter notified; a failed purchase changes nothing. Opening the shop starts the
 * "dialog_shop_enter" conversation and clears the player's new-items flag. Exit returns the
 * current money in the "money" extra.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenex.castle.listadapters.ShopItemListAdapter;
import com.norlenex.engine.BaseObject;

import java.util.List;
import java.util.Map;

public class ActivityShop extends Activity {
	public static Map playerParams = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.shop);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		TextView moneyShow = (TextView) findViewById(R.id.shop_money);
		moneyShow.setText(ObjectRegistry.getStr(R.string.money) + ": "
				+ BaseObject.sRegistry.player.money);

		Button exitBtn = (Button) findViewById(R.id.exit_shop);
		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("money", BaseObject.sRegistry.player.money);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();

			}
		});

		ListView shopList = (ListView) findViewById(R.id.shop_items_list);

		List<ShopItem> shopItems = BaseObject.sRegistry.shop.getShopItems();
		Player player = BaseObject.sRegistry.player;

		shopList.setAdapter(new ShopItemListAdapter(this, R.layout.shop_item, shopItems, player));
		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's tag holds the item identifier that buyItem and getItemCount use.
				String item_idn = view.getTag().toString();

				if (BaseObject.sRegistry.player.buyItem(item_idn)) {
					// The name view's tag holds the bare item name, so the label is rebuilt from
					// it instead of appending to text that already shows a count.
					String item_name = ((TextView) view.findViewById(R.id.shop_item_name)).getTag()
							.toString();
					TextView nameText = (TextView) view.findViewById(R.id.shop_item_name);
					if (nameText != null) {
						// Lives are kept in player.lives, so the "life" item reads its count
						// there; every other item uses getItemCount.
						if (item_idn.equals("life")) {
							nameText.setText(item_name + " (" + ObjectRegistry.getStr(R.string.you_own)
									+ ": " + BaseObject.sRegistry.player.lives + ")");
						}
						else {
							nameText.setText(item_name
									+ " ("
									+ ObjectRegistry.getStr(R.string.you_own)
									+ ": "
									+ BaseObject.sRegistry.player.getItemCount(item_idn)
									+ ")");
						}
					}

					TextView moneyShow = (TextView) findViewById(R.id.shop_money);
					moneyShow.setText(ObjectRegistry.getStr(R.string.money) + ": "
							+ BaseObject.sRegistry.player.money);

					((ShopItemListAdapter) parent.getAdapter()).notifyDataSetChanged();
				}

			}
		});
		setFont();

		// Started after the list and fonts are set up, each time the shop activity is created.
		ConversationUtils.startDialog(this, "dialog_shop_enter");

		BaseObject.sRegistry.player.newShopItems = false;
	}

	/**
	 * Only direct TextView children of shop_layout are reached by the loop. The money label and
	 * exit button are set by id as well, which also covers them if they sit deeper.
	 */
	public void setFont() {
		ViewGroup grp = (ViewGroup) findViewById(R.id.shop_layout);
		for (int i = 0; i < grp.getChildCount(); i++) {
			View child = grp.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(BaseObject.sRegistry.font);
			}
		}
		TextView label = (TextView) findViewById(R.id.shop_money);
		label.setTypeface(BaseObject.sRegistry.font);

		label = (TextView) findViewById(R.id.exit_shop);
		label.setTypeface(BaseObject.sRegistry.font);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
