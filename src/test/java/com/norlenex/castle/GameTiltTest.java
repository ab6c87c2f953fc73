package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norlenex.engine.BaseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Tilt control: with the option paddle_accel on, the button bar keeps only its three middle
 * buttons and the accelerometer's readings move the paddle: tilted left it goes right, tilted
 * right it goes left, held level it stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GameTiltTest {

	@Test
	public void tiltingMovesThePaddle() {
		GameHost.defaultOptions();
		GameHost.option("paddle_accel", true);
		SensorManager sensors = (SensorManager) BaseObject.sRegistry.appContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityGame.loadGame = false;
		GameHost host = new GameHost();
		assertEquals("three buttons", 320 / 3, BaseObject.sRegistry.buttonBar.buttonWidth);
		Paddle paddle = BaseObject.sRegistry.paddle;

		float x = paddle.x;
		tilt(sensors, accelerometer, -5f);
		host.frames(10);
		assertTrue("right", paddle.x > x);
		x = paddle.x;
		tilt(sensors, accelerometer, 5f);
		host.frames(10);
		assertTrue("left", paddle.x < x);
		tilt(sensors, accelerometer, 0f);
		x = paddle.x;
		host.frames(10);
		assertEquals("stopped", x, paddle.x, 0f);
	}

	private static void tilt(SensorManager sensors, Sensor accelerometer, float x) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0f, 9.8f }).build());
	}
}
