package com.solrinia.graphics;

/**
 * Wall-clock frame timer that tracks the per-frame delta, elapsed time since start and an FPS
 * count, and caps the frame rate by sleeping.
 */
public final class Timer {
	
	/** True if time is paused. Since this field is public, it also indicates that 
	 * the renderer is paused. 
	 */
	public boolean paused = false;
	
	
	/** Time in milliseconds when simulation started **/
	private long startTimeMillis = 0;
	
	/** Clock time in milliseconds at the last frame update **/
	private long currentTimeMillis = 0;	
	
	/** Time in fractional seconds since last frame update.
	 * Note: due to smaller number of bits in a float compared to a long, this is
	 * not as accurate.
	 */
	public float deltaTimeSeconds = 0;
	
	
	
	private long frameStartMillis = 0;
	private int frames = 0;
	private int fps;
	
	private long lastTimeMillis = 0;
	
	public long elapsedTimeMillis = 0;
	public long elapsedModified = 0;
	
	private FPSListener listener;
	
	private long pauseTimeMillis;
	private long previousStartTimeMillis;
	
	private long deltaTimeMillis = 0;
	private int deltaMillisMin = 1;
	
	/**
	 * Sets the FPS limit and records the current time as the last frame time.
	 */
	public Timer(int fpsLimit) {
		setFPSLimit(fpsLimit);
		
		paused = false;
		lastTimeMillis = System.currentTimeMillis();
	}
	
	/**
	 * Reset the timer to the current time. The last frame time is set 30 ms 
	 * back, so the next update sees a nonzero delta.
	 */
	public void reset() {
		startTimeMillis = System.currentTimeMillis();
		lastTimeMillis = System.currentTimeMillis() - 30;
	}
	
	/**
	 * Start the timer. The last frame time is set 30 ms back, so the next 
	 * update sees a nonzero delta.
	 */
	public void start() {
		startTimeMillis = System.currentTimeMillis();
		lastTimeMillis = System.currentTimeMillis() - 30;
	}
	
	public void setListener(FPSListener listener) {
		this.listener = listener;
	}
	
	public void clearListener() {
		this.listener = null;
	}
	
	public void setFPSLimit(int limit) {
		// Integer milliseconds per frame: a limit of 60 gives 16 ms. limit must be nonzero, and
		// above 1000 the result is 0, so limitFPS never sleeps.
		deltaMillisMin = 1000 / limit;
	}	
	
	/**
	 * Updates the current time with the current clock time, calculates the time difference 
	 * to the previous update, then stores the current time as the last time.<br><br>
	 * 
	 * Also calls the FPS listener once per second, since this method is called every frame 
	 * update. Frame count is calculated in this method.<br><br>
	 * 
	 * Some of these changed values are public, so that other classes can read them without
	 * calling getter methods.
	 */
	public void updateTime() {
		
		currentTimeMillis = System.currentTimeMillis();

		// For example, 33 ms between calls gives 0.033.
		deltaTimeSeconds = (currentTimeMillis - lastTimeMillis) / 1000.0f;
		lastTimeMillis = currentTimeMillis;
		
		elapsedModified = elapsedTimeMillis = currentTimeMillis - startTimeMillis;
		
		// update the FPS counter
		if (currentTimeMillis - frameStartMillis >= 1000) {
			fps = frames;
			if (listener != null)
				listener.onNewFPS(fps);
			frames = 0;
			frameStartMillis = currentTimeMillis;
		}
		frames++;
	}
	
	/**
	 * A method that puts the thread to sleep for a fraction of a second 
	 * in order to match the current FPS to a desired FPS number.<br><br> 
	 * 
	 * If the clock time passed while rendering and calculation simulation 
	 * data is greater than the desired delay per frame, it will not go to 
	 * sleep at all.
	 */
	public void limitFPS() {
		// This is measured from the time stored by updateTime, so it must follow updateTime in the
		// same frame. At a 16 ms minimum, a 10 ms frame sleeps 6 ms.
		deltaTimeMillis = System.currentTimeMillis() - currentTimeMillis;
		if (deltaTimeMillis < deltaMillisMin) {
			try {
				// An interrupt just ends the sleep early.
				Thread.sleep(deltaMillisMin - deltaTimeMillis);
			} catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Pauses time if not visible, resumes when visible, and shifts the start time 
	 * by the length of the pause to keep time flowing consistently after the pause.
	 * 
	 * @param visible When surfaceView is visible. if not visible, renderer pauses rendering
	 */
	public void onVisibilityChanged(boolean visible) {
		if (!visible) {
			previousStartTimeMillis = startTimeMillis;
			pauseTimeMillis = System.currentTimeMillis();
			paused = true;
		} else {
			// The shift is skipped when the view is shown without a prior hide.
			if (pauseTimeMillis != 0)
				startTimeMillis = System.currentTimeMillis() + previousStartTimeMillis - pauseTimeMillis;
			pauseTimeMillis = 0;
			paused = false;
		}
	}
	
	public interface FPSListener {
		public void onNewFPS(int fps);
	}
}
