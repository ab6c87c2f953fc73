package com.norlenex.castle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.norlenex.castle.brick.Brick;
import com.norlenex.engine.BaseObject;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Test support for the job tests: plays the part of the device host for ActivityGame (the
 * surface callback and the loop), as ../shared/NOTES.md describes. The game's code is not changed.
 */
final class GameHost {
	final ActivityController<ActivityGame> controller;
	final ActivityGame game;
	final GameThread thread;

	/** The option defaults the main menu writes on its first start. */
	static void defaultOptions() {
		PreferenceManager.setDefaultValues(BaseObject.sRegistry.appContext, ActivityMainMenu.PREFERENCE_NAME, Context.MODE_PRIVATE, R.xml.preferences, true);
	}

	static void option(String key, boolean on) {
		ObjectRegistry.getPreferences().edit().putBoolean(key, on).commit();
	}

	/** Starts ActivityGame (a new game unless ActivityGame.loadGame) up to a running level. */
	GameHost() {
		controller = Robolectric.buildActivity(ActivityGame.class).setup();
		game = controller.get();
		thread = game.gameThread;
		thread.bootstrap();
		surface();
	}

	/** What GameSurfaceView.surfaceCreated does once bootstrapped: reset and run. */
	void surface() {
		thread.reset();
		thread.state = GameThread.RUNNING;
	}

	/** Advances the fake clock and runs n passes of the update loop. */
	void frames(int n) {
		try {
			Method updateAll = GameThread.class.getDeclaredMethod("updateAll", long.class, long.class);
			updateAll.setAccessible(true);
			for (int i = 0; i < n; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				updateAll.invoke(thread, SystemClock.uptimeMillis(), 16L);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger on a slot (1-based) of the button bar: MotionEvent.ACTION_DOWN or ACTION_UP. */
	void touch(int action, int slot) {
		ButtonBar bar = BaseObject.sRegistry.buttonBar;
		long now = SystemClock.uptimeMillis();
		game.onTouchEvent(MotionEvent.obtain(now, now, action, (slot - 0.5f) * bar.buttonWidth, bar.y + bar.height / 2, 0));
	}

	void press(int slot) {
		touch(MotionEvent.ACTION_DOWN, slot);
		touch(MotionEvent.ACTION_UP, slot);
	}

	/** Breaks every brick still standing the way a hit does. */
	static void breakAllBricks() {
		for (Brick b : BaseObject.sRegistry.level.bricks) {
			if (!b.dead && b.life > 0) b.modifyLife(-b.life);
		}
	}

	/** Runs frames until the game starts a conversation for a result with this dialogIdn extra. */
	IntentForResult untilDialog(String key, String idn, int maxFrames) {
		for (int i = 0; i < maxFrames; i++) {
			IntentForResult r;
			while ((r = shadowOf(game).getNextStartedActivityForResult()) != null) {
				if (idn.equals(r.intent.getStringExtra(key))) return r;
			}
			frames(1);
		}
		throw new AssertionError("no conversation " + idn);
	}

	/** Runs the conversation the game asked for, skips it, and hands its result back. */
	void answer(IntentForResult r) {
		ActivityConversationDialog c = Robolectric.buildActivity(ActivityConversationDialog.class, r.intent).setup().get();
		if (!c.isFinishing()) c.findViewById(R.id.skip_dialog).performClick();
		shadowOf(game).receiveResult(r.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** The map's answer: the weapons screen picked this level and weapon. */
	void pick(IntentForResult map, int level) {
		shadowOf(game).receiveResult(map.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("selected_level", level).putExtra("weapon", "bomb"));
		surface();
	}

	/** A canvas over a 320x480 bitmap that notes the texts, bitmaps and paints drawn on it. */
	static final class Screen extends Canvas {
		final List<Object> drawn = new ArrayList<Object>();

		Screen() {
			super(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		}

		@Override public void drawText(String text, float x, float y, Paint paint) { drawn.add(text); super.drawText(text, x, y, paint); }
		@Override public void drawBitmap(Bitmap b, float l, float t, Paint p) { drawn.add(b); super.drawBitmap(b, l, t, p); }
		@Override public void drawBitmap(Bitmap b, Rect s, Rect d, Paint p) { drawn.add(b); super.drawBitmap(b, s, d, p); }
		@Override public void drawBitmap(Bitmap b, Rect s, RectF d, Paint p) { drawn.add(b); super.drawBitmap(b, s, d, p); }
		@Override public void drawRect(Rect r, Paint p) { drawn.add(p); super.drawRect(r, p); }
	}
}
