package com.norlenex.engine;

public interface AccelerometerListener {
	
	/**
	 * Called when the accelerometer values change.
	 * 
	 * @param x X-Distance from 0 point
	 * @param y Y-Distance from 0 point
	 * @param z Z-Distance from 0 point
	 */
	public void onAccelerationChanged(float x, float y, float z);
	
	/**
	 * Called when a shake is detected.
	 * 
	 * @param force How much force was created by the shake event.
	 */
	public void onShake(float force);
	
}
