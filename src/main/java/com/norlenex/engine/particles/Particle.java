/*
 * Holds one particle's motion and lifetime state. A preset (explosion, smoke or direction) sets
 * the velocities, each update advances the particle until life drops below zero, and reset revives
 * it at the origin with the last preset's velocities.
 */
package com.norlenex.engine.particles;

import java.util.Random;

public class Particle
{
	public float x;
	public float y;
	public boolean active = true;
	public float fade;
	public float xSpeed;
	public float ySpeed;
	public int rotation;
	public float scale;
	
	public float life = 1.0f;
	public float xGravity = 0;
	public float yGravity = 0;
	public float xDir;
	public float yDir;
	public int rotationSpeed;
	public float scaleSpeed;
	
	public Particle()
	{
		Random rand = new Random();
		// fade lies between 0.05 and about 0.077, so a life of 1.0 runs out after roughly 13 to 20
		// updates.
		fade  	   = (float) (rand.nextInt(20)/700.0 + 0.05);
		rotation   = rand.nextInt(360);
		scale      = (rand.nextInt(4) + 8) / 10f;
		explosion(rand);
	}
	
	public boolean update()
	{
		if (active)
		{
			// Position moves by the old speed before gravity is added, so gravity first shows on
			// the next step.
			x += xSpeed;
			y += ySpeed;
			xSpeed += xGravity;
			ySpeed += yGravity;
			rotation+=rotationSpeed;
			scale+=scaleSpeed;
			life -= fade;
			if (life < 0.0f) { active = false; }
		}
		return active;
	}
	
	public void explosion(Random rand)
	{
		xSpeed = (float)(rand.nextInt(10) - 5.0);
		ySpeed = (float)(rand.nextInt(10) - 5.0);
		xDir   = (float)((rand.nextInt(10) - 5.0) / 10.0);
		yDir   = (float)((rand.nextInt(10) - 5.0) / 10.0);
		xGravity = 0;
		yGravity = 0;
		// The int cast truncates the sum before halving, e.g. 3 + -4 gives -1, then -1 / 2 gives
		// 0.
		rotationSpeed = (int)(xSpeed+ySpeed) / 2;
		scaleSpeed = (xDir+yDir) / 10.0f;
	}
	
	public void smoke(Random rand)
	{
		xSpeed = (float)(rand.nextInt(4) - 2.0);
		ySpeed = (float)(rand.nextInt(4) - 2.0);
		xDir   = (float)((rand.nextInt(10) - 5.0) / 10.0);
		yDir   = (float)((rand.nextInt(10) - 5.0) / 10.0);
		xGravity = 0;
		yGravity = 0;
		rotationSpeed = (int)(xSpeed+ySpeed) * 5;
		scaleSpeed = (xDir+yDir) / 20.0f;
		fade  	   = (float) (rand.nextInt(20)/700.0 + 0.05);
	}
	
	public void direction(Random rand, float xDir, float yDir)
	{
		xSpeed = (float)(rand.nextInt(5) - 2.5);
		ySpeed = (float)(rand.nextInt(5) - 2.5);
		this.xDir   = (float)((rand.nextInt(10) - 5.0) / 10.0);
		this.yDir   = (float)((rand.nextInt(10) - 5.0) / 10.0);
		// The xDir and yDir arguments become constant acceleration; they are not stored in the
		// xDir and yDir fields.
		xGravity = xDir;
		yGravity = yDir;
		rotationSpeed = (int)(xSpeed+ySpeed);
		scaleSpeed = (this.xDir+this.yDir) / 20.0f;
	}
	
	public void reset(Random rand)
	{
		// Revived particles fade faster, by 0.15 to about 0.213 per update, so they end after
		// about 5 to 7 updates.
		fade = (float) (rand.nextInt(20)/300.0 + 0.15);
		rotation   = rand.nextInt(360);
		scale      = (rand.nextInt(4) + 8) / 10f;
		x = 0.0f;
		y = 0.0f;
		life = 1.0f;
		active = true;
	}
}
