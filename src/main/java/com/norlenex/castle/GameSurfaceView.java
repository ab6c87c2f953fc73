/*
 * Each time the drawing surface is created, bootstraps and resets the shared game thread, marks it
 * RUNNING, and starts it unless it is already alive.
 */
package com.norlenex.castle;

import android.content.Context;
import android.view.SurfaceHolder;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.CanvasSurfaceView;

public class GameSurfaceView extends CanvasSurfaceView {

	public GameSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (this) {
			super.surfaceCreated(holder);
			
			BaseObject.sRegistry.gameThread.bootstrap();
			BaseObject.sRegistry.gameThread.reset();
			
			BaseObject.sRegistry.gameThread.state = GameThread.RUNNING;
    		
    		// A surface recreated while the thread is still alive only resets the thread's state;
    		// the thread is not started again.
    		if (!BaseObject.sRegistry.gameThread.isAlive()) {
    			BaseObject.sRegistry.gameThread.start();
    		}
		}    			
	}
}
