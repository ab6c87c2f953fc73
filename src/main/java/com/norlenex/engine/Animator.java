/*
 * Animates one float from startValue to endValue over duration milliseconds, using an
 * android.graphics.Interpolator with one value and two key frames, at 0 and at duration. start
 * records SystemClock.uptimeMillis. getValue turns a time given by the caller into elapsed time,
 * folds it according to repeatType, and reads the interpolated value into currentValue.
 */
package com.norlenex.engine;

import android.graphics.Interpolator;
import android.os.SystemClock;

public class Animator {
	public static final int NO_REPEAT = 0;
	public static final int REPEAT = 1;
	public static final int PING_PONG = 2;
	
	public float[] startValue = {0};
	public float[] endValue = {1};
	public int repeatType = NO_REPEAT;
	
	public int duration;
	
	protected float[] currentValue = {0};
	protected long startMillis = 0;
	protected Interpolator interpolator;
	
	/**
	 * For subclasses such as AnimationSet. It leaves interpolator null, so they must override
	 * getValue.
	 */
	protected Animator() {
	}
	
	public Animator(float start, float end, int duration, int repeatType) {
		this.startValue[0] = start;
		this.endValue[0] = end;
		this.duration = duration;
		this.repeatType = repeatType;
		this.interpolator = new Interpolator(1,2);
		this.interpolator.setKeyFrame(0,0,startValue);
		this.interpolator.setKeyFrame(1,this.duration,endValue);
	}
	
	public Animator(float start, float end, int duration) {
		this(start,end,duration,NO_REPEAT);
	}
	
	public void start() {
		this.startMillis = SystemClock.uptimeMillis();
	}
	
	/**
	 * REPEAT wraps the elapsed time into [0, duration). For example, at duration 300, an elapsed
	 * time of 700 samples at 100.
	 */
	public float getValue(int millis) {
		long diff = millis - startMillis;
		switch(repeatType) {
		case NO_REPEAT:
			interpolator.timeToValues((int)diff,currentValue);
			break;
		case REPEAT:
			interpolator.timeToValues((int)diff%duration,currentValue);
			break;
		case PING_PONG:
			// Even cycles play forward and odd cycles play from the end back to the start. For
			// example, at duration 300, elapsed 400 samples at 300 - 100 = 200.
			if((diff/duration) % 2 == 0) {
				interpolator.timeToValues((int)diff%duration,currentValue);
			} else {
				interpolator.timeToValues(duration-(int)diff%duration,currentValue);
			}
			break;
		}
		return currentValue[0];
	}

}
