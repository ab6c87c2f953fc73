/*
 * Keeps one static state for the whole process: a SensorManager fetched on first use from the
 * application context, one listener and a running flag. startListening registers the shared
 * SensorEventListener at game rate, and every reading is passed on as x, y and z. stopListening
 * unregisters it and drops the listener. AcraApplication.onCreate must already have run, or
 * getContext() has no context to give.
 */
package com.norlenex.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norlenex.castle.AcraApplication;

/**
 * Hands the accelerometer's raw readings (m/s²) to one AccelerometerListener.
 */
public class AccelerometerManager {
	private static SensorManager sensorManager;
	/**
	 * Boxed so that null means "not checked yet"; the check runs once and its result is then
	 * cached.
	 */
	private static Boolean supported;
	private static boolean running = false;
	private static AccelerometerListener listener;

	private static SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// The null check covers readings that arrive after stopListening has cleared the
			// listener.
			if (listener != null) listener.onAccelerationChanged(event.values[0], event.values[1], event.values[2]);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public static boolean isListening() {
		return running;
	}

	public static void stopListening() {
		running = false;
		if (sensorManager != null) sensorManager.unregisterListener(sensorEventListener);
		listener = null;
	}

	public static boolean isSupported() {
		if (supported == null) {
			supported = getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
		}
		return supported;
	}

	public static void startListening(AccelerometerListener accelerometerListener) {
		Sensor sensor = getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) return;
		listener = accelerometerListener;
		// running takes registerListener's result, so it is false if registration fails. When
		// there is no sensor, running and the listener keep their earlier values.
		running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	private static SensorManager getSensorManager() {
		if (sensorManager == null) {
			sensorManager = (SensorManager) AcraApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
		}
		return sensorManager;
	}
}
