package com.norlenex.engine;

import com.norlenex.castle.ObjectRegistry;

public abstract class BaseObject {
	public static ObjectRegistry sRegistry = ObjectRegistry.getInstance();
	public boolean cleanUp = false;
	
	public void update(long gameTime, BaseObject parent) {
		//Implement update(...) here
	}
	
	//Called whenever the BaseObject is requested to be cleaned up
	public void cleanUp() {
		//Implement cleanUp() here, clean up everything of this BaseObject
	}

	//Return BaseObject to a default state
	abstract public void reset();

}
