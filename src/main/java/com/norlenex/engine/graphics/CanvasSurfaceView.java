package com.norlenex.engine.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * An implementation of SurfaceView that uses the dedicated surface for
 * drawing with a Canvas.  This allows the drawing to run in a
 * separate thread, without requiring that it be driven by the update mechanism
 * of the view hierarchy.
 * <p/>
 * The application-specific rendering code is delegated to a Renderer object.
 */

public class CanvasSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Render loop thread. Every field below is guarded by this thread object's monitor, because
     * the setters are called from the UI thread.
     */
    class CanvasThread extends Thread {
        CanvasThread(SurfaceHolder holder, Renderer renderer) {
            mDone = false;
            mWidth = 0;
            mHeight = 0;
            mRenderer = renderer;
            mSurfaceHolder = holder;
            setName("CanvasThread");
        }

        @Override
        public void run() {
            // This is our main activity thread's loop, we go until
            // asked to quit.
            while (!mDone) {
                /*
                 * Update the asynchronous state (window size)
                 */
                int w, h;
                boolean changed;
                // The event runs while the lock is held, once per pass, so setEvent and clearEvent
                // block until the current run finishes.
                synchronized (this) {
                    if (mEvent != null) {
                        mEvent.run();
                    }
                    // The condition is re-checked after every wake, since notify() comes from any
                    // state change and wait() may wake spuriously. Interrupts are ignored here.
                    if (needToWait()) {
                        while (needToWait()) {
                            try {
                                wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    // Quits before touching the renderer when exit was requested while waiting.
                    if (mDone) {
                        break;
                    }
                    // Size and flag are copied and cleared under the lock, so drawing runs
                    // unlocked and a resize that arrives mid-frame is handled on the next pass.
                    changed = mSizeChanged;
                    w = mWidth;
                    h = mHeight;
                    mSizeChanged = false;
                }
                if (changed) {
                    mRenderer.sizeChanged(w, h);
                }
                // Nothing is drawn until surfaceChanged has supplied a positive size. lockCanvas
                // returns null when the surface is not valid, so that frame is skipped.
                if (w > 0 && h > 0 ) {
                    Canvas canvas = mSurfaceHolder.lockCanvas();
                    if (canvas != null) {
                        mRenderer.drawFrame(canvas);
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        /**
         * Decides whether the thread has to wait: it does while paused,
         * without focus, without a surface or with a lost context, unless
         * it has been asked to quit.
         */
        private boolean needToWait() {
            return (mPaused || (!mHasFocus) || (!mHasSurface) || mContextLost)
                    && (!mDone);
        }

        public void surfaceCreated() {
            synchronized (this) {
                mHasSurface = true;
                mContextLost = false;
                notify();
            }
        }

        public void surfaceDestroyed() {
            synchronized (this) {
                mHasSurface = false;
                notify();
            }
        }

        /**
         * No notify: the frame in progress finishes and the loop waits on its next check.
         */
        public void onPause() {
            synchronized (this) {
                mPaused = true;
            }
        }

        public void onResume() {
            synchronized (this) {
                mPaused = false;
                notify();
            }
        }

        /**
         * Only gaining focus wakes the thread. Losing it takes effect at the next pass.
         */
        public void onWindowFocusChanged(boolean hasFocus) {
            synchronized (this) {
                mHasFocus = hasFocus;
                if (mHasFocus) {
                    notify();
                }
            }
        }

        /**
         * No notify is needed: a running loop picks the new size up on its next pass, and a
         * waiting one reads it after it is woken.
         */
        public void onWindowResize(int w, int h) {
            synchronized (this) {
                mWidth = w;
                mHeight = h;
                mSizeChanged = true;
            }
        }

        /**
         * Wakes the loop and joins it. If interrupted while joining, it restores the interrupt
         * flag and may return before the thread has ended.
         */
        public void requestExitAndWait() {
            // don't call this from CanvasThread thread or it is a guaranteed
            // deadlock!
            synchronized (this) {
                mDone = true;
                notify();
            }
            try {
                join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

        public void setEvent(Runnable r) {
            synchronized (this) {
                mEvent = r;
            }
        }

        public void clearEvent() {
            synchronized (this) {
                mEvent = null;
            }
        }

        private Runnable mEvent;
        private boolean mDone;
        private boolean mPaused;
        private boolean mHasFocus;
        private boolean mHasSurface;
        private boolean mContextLost;
        private int mWidth;
        private int mHeight;
        private Renderer mRenderer;
        private SurfaceHolder mSurfaceHolder;
    }

    /**
     * Standard View constructor. In order to render something, you
     * must call {@link #setRenderer} to register a renderer.
     */
    public CanvasSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CanvasSurfaceView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }

    /**
     * Set the renderer associated with this view. Also starts the thread that
     * will call the renderer, which in turn causes the rendering to start.
     * <p>The following methods can only be called <em>after</em>
     * setRenderer is called:
     * <ul>
     * <li>{@link #onPause()}
     * <li>{@link #onResume()}
     * </ul>
     * 
     * @param renderer the renderer to use to perform the drawing.
     */
    public void setRenderer(Renderer renderer) {
        // Must run before any surface callback, onPause, onResume or focus change reaches this
        // view, since all of them dereference mCanvasThread.
        mCanvasThread = new CanvasThread(mHolder, renderer);
        mCanvasThread.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCanvasThread.surfaceCreated();
    }

    /**
     * Only clears the flag. The loop stops drawing once it next checks needToWait.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return
        mCanvasThread.surfaceDestroyed();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The first call here is what gives the thread a nonzero size and lets drawing start.
        mCanvasThread.onWindowResize(w, h);
    }

    /**
     * Inform the view that the activity is paused. The owner of this view must
     * call this method when the activity is paused. Calling this method will
     * pause the rendering canvas.
     */
    public void onPause() {
        mCanvasThread.onPause();
    }

    /**
     * Inform the view that the activity is resumed. The owner of this view must
     * call this method when the activity is resumed. Calling this method will
     * resume the rendering canvas.
     */
    public void onResume() {
        mCanvasThread.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mCanvasThread.onWindowFocusChanged(hasFocus);
    }

    /**
     * Sets a runnable that is run on the rendering thread before each frame.
     * This can be used to communicate with the Renderer on the rendering thread.
     * @param r the runnable to be run on the rendering thread.
     */
    public void setEvent(Runnable r) {
        mCanvasThread.setEvent(r);
    }

    public void clearEvent() {
        mCanvasThread.clearEvent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Blocks the UI thread until the render thread has finished its current frame and exited.
        mCanvasThread.requestExitAndWait();
    }

    protected void stopDrawing() {
        mCanvasThread.requestExitAndWait();
    }

    /**
     * Read and cleared by CanvasThread under its own lock. It starts true so the renderer receives
     * sizeChanged on the first pass that gets past the wait.
     */
    private boolean mSizeChanged = true;

    private CanvasThread mCanvasThread;

    private SurfaceHolder mHolder;

    /**
     * A generic renderer interface.
     */
    public interface Renderer {

        /**
         * Called on the render thread with a locked canvas, outside the state lock.
         */
        public void drawFrame(Canvas canvas);

        /**
         * Called on the render thread before the next drawFrame after a resize.
         */
        public void sizeChanged(int w, int h);
    }
}
