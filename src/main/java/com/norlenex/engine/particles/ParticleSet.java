/*
 * Owns a fixed array of particles that share one Random, steps them all at most once per
 * updateMillis interval, and counts how many are still alive.
 */
package com.norlenex.engine.particles;

import android.os.SystemClock;

import java.util.Random;

public class ParticleSet
{
	public int count = 100;
	public Particle[] particles;
	public int activeCount;
	public Random rand = new Random();
	public long lastUpdate;
	public long updateMillis = 40;
	
	public ParticleSet(int count)
	{
		this.count = count;
		activeCount = count;
		particles = new Particle[count];
		
		for(int i=0; i<count; ++i)
		{
			particles[i] = new Particle();
			// Re-rolls each particle's velocities with the shared generator, replacing those its
			// constructor chose.
			particles[i].explosion(rand);
		}
		
		lastUpdate = SystemClock.uptimeMillis(); 
	}
	
	public void update(long millis)
	{
		// Takes one step per call however much time has passed, e.g. with lastUpdate 1000 it steps
		// at 1041 but not at 1040; millis should come from SystemClock.uptimeMillis, as lastUpdate
		// does.
		if (millis > lastUpdate + updateMillis)
		{
			int stillActive = 0;
			for(int i=0; i<count; ++i)
			{
				if (particles[i].update())
					stillActive++;
			}
			activeCount = stillActive;
			lastUpdate = millis;
		}
	}
	
	public void explosion()
	{
		for(int i=0; i<count; ++i)
		{
			particles[i].explosion(rand);
		}
	}
	
	public void smoke()
	{
		for(int i=0; i<count; ++i)
		{
			particles[i].smoke(rand);
		}
	}
	
	public void reset()
	{
		activeCount = count;
		for(int i=0; i<count; ++i)
		{
			particles[i].reset(rand);
		}
		
		lastUpdate = SystemClock.uptimeMillis(); 
	}
	
	/**
	 * Revives only the first count slots, so count must not exceed particles.length; the other
	 * slots keep their state.
	 */
	public void reset(int count)
	{
		activeCount = count;
		for(int i=0; i<count; ++i)
		{
			particles[i].reset(rand);
		}
		
		lastUpdate = SystemClock.uptimeMillis(); 
	}
}
