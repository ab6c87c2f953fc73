/*
 * Starts ActivityMainMenu under Robolectric, clicks one of its buttons and checks what follows.
 * The open helper follows the intent the click started into the target screen. The options test
 * changes preferences and presses Back to see them applied to the running game and to the sound.
 * The credits and profile tests check that their clicks start no activity.
 */
package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The main menu's Options, Credits and Profile buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * Builds the main menu, clicks the button, asserts that the next started intent targets the
	 * given class, and builds that screen from the same intent so it gets whatever extras the menu
	 * set.
	 */
	private static <T> T open(int button, Class<T> screen) {
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		menu.findViewById(button).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return (T) Robolectric.buildActivity((Class) screen, next).setup().get();
	}

	@Test
	public void optionsAreSavedAndBackAppliesThem() {
		// A game ran in this process, so there is a game thread to take the shake setting.
		ActivityGame game = Robolectric.buildActivity(ActivityGame.class).setup().get();
		ActivityOptions options = open(R.id.options, ActivityOptions.class);

		CheckBoxPreference clouds = (CheckBoxPreference) options.findPreference("clouds");
		assertEquals(options.getString(R.string.pref_clouds), clouds.getTitle());
		assertTrue("the menu wrote the defaults", clouds.isChecked());
		((CheckBoxPreference) options.findPreference("shake")).setChecked(false);
		((CheckBoxPreference) options.findPreference("muteSounds")).setChecked(true);

		SliderPreference volume = (SliderPreference) options.findPreference("soundVolume");
		// The slider is reached through the preference's own view. One left key press moves it
		// from 10 to 9, and the value is already in the shared preferences before Back is pressed.
		SeekBar slider = (SeekBar) volume.getView(null, options.getListView()).findViewById(R.id.slider);
		assertEquals(10, slider.getProgress());
		slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(9, options.getSharedPreferences("KilgamoreCastlePrefs", Context.MODE_PRIVATE).getInt("soundVolume", -1));

		// The stream the game reads is the one of the registry's context (the menu set it).
		AudioManager audio = (AudioManager) BaseObject.sRegistry.context.getSystemService(Context.AUDIO_SERVICE);
		// The music stream is set to 5 so the check below can show that SoundManager.volume is
		// taken as 5 over the stream's maximum, not from the slider's 9.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Back is what applies the options: after it, clouds exist in the registry, the game
		// thread's shake is off, sounds are muted and the screen is finishing.
		options.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertNotNull(BaseObject.sRegistry.clouds);
		assertFalse(game.gameThread.shakeEnabled);
		assertTrue(CastleSounds.mute);
		assertEquals("the volume follows the music stream", 5f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), SoundManager.volume, 1e-6f);
		assertTrue(options.isFinishing());
	}

	@Test
	public void creditsShowAndTheirLinesOpenNothing() {
		ActivityCredits credits = open(R.id.credits, ActivityCredits.class);
		TextView title = (TextView) credits.findViewById(R.id.credits_title);
		assertEquals(credits.getString(R.string.credits_thankyou), title.getText().toString());
		// The title is drawn in the registry's shared font.
		assertSame(BaseObject.sRegistry.font, title.getTypeface());
		// Clicking a credits line starts no activity.
		credits.findViewById(R.id.button_gimp).performClick();
		assertNull(shadowOf(credits).getNextStartedActivity());
	}

	@Test
	public void profileOpensTheDashboard() {
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		menu.findViewById(R.id.profile).performClick();
		// The profile click writes exactly one log message under this tag, mentioning the
		// dashboard, instead of starting an activity.
		assertEquals(1, ShadowLog.getLogsForTag("OpenFeint").size());
		assertTrue(ShadowLog.getLogsForTag("OpenFeint").get(0).msg.contains("Dashboard opened"));
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
