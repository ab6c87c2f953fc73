/*
 * Throws bombs in a new game and checks sound and vibration. Each throw is followed by 140 frames
 * so the bomb explodes; the sound pool, read by reflection from SoundManager, must then have
 * played a bomb sound, and the vibrator's shadow shows whether it buzzed. Vibrate is off for the
 * first throw and switched on before the second, so only the second vibrates.
 */
package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import com.norlenex.engine.sound.SoundManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sound and vibration: a thrown bomb explodes with its sound played through the SoundPool, and it
 * vibrates only while the option vibrate is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GameSoundTest {

	@Test
	public void aBombSoundsAndVibratesWhenVibrateIsOn() throws Exception {
		GameHost.defaultOptions();
		// Turned off after the defaults are written, so the first bomb must not vibrate.
		GameHost.option("vibrate", false);
		ActivityGame.loadGame = false;
		GameHost host = new GameHost();
		Vibrator vibrator = (Vibrator) host.game.getSystemService(Context.VIBRATOR_SERVICE);
		host.press(2);

		host.press(3);
		host.frames(140);
		// mSoundPool is a static field, so get(null) reads it.
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.bomb01));
		assertEquals("no vibration", 0, shadowOf(vibrator).getMilliseconds());

		GameHost.option("vibrate", true);
		host.press(3);
		host.frames(140);
		// The second explosion plays R.raw.bomb02 and vibrates for 100 ms.
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.bomb02));
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
	}
}
