/*
 * Base class for a program driven by a fixed-rate loop: a subclass supplies update and paintScreen
 * and may override the on* hooks. The constructor registers the instance as the static singleton,
 * creates the Device and sets 30 updates per second. start calls onStart, then runs a thread that
 * calls Device.update on every pass and the subclass update only once the tick interval has
 * elapsed, until the active flag is cleared. pause and resume toggle a flag that repaintScreen
 * checks before asking the Screen to repaint.
 */
package simple.core;

import inlogic.android.app.InlogicSimpleActivity;

import simple.debug.DebugOutput;
import simple.events.Event;
import simple.video.Screen;

public abstract class Application
{
	/**
	 * Counts update calls since the last start; it is static, so every instance shares it.
	 */
	private static long lUpdateCounter;
	
	private static Application pSingleton = null;
	private Device pDevice = null;
	private int iUpdatesPerSecond;
	/**
	 * Tick value at the last application update; each loop pass measures elapsed time from it.
	 */
	private long lLastTicks;
	/**
	 * Recomputed on every loop pass, not only when an update runs.
	 */
	private long lRealUpdateTicks;
	/**
	 * Minimum ticks between two updates, derived from the rate.
	 */
	private long lUpdateTicks;
	/**
	 * Keeps the loop thread running; start sets it and stop clears it.
	 */
	private boolean bApplicationActive;
	private boolean bApplicationPaused;
	
	
	private void deviceUpdate()
	{
		pDevice.update();
	}
	
	protected void finalize() throws Throwable
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.~Application()");
		pDevice = null;

		System.gc();

		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.~Application()");
	}
	
	public static Application getSingleton()
	{
		return pSingleton;
	}
	
	public Application()
	{
		DebugOutput.setDebugLevel(DebugOutput.DEBUG_LEVEL_SYSTEM);
		DebugOutput.traceNoIndent(DebugOutput.DEBUG_LEVEL_SYSTEM, "SIMPLE", "SIMPLE Version : 0.8.33 [2012/7/23] (C)Example Studio 2010-2012");
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.Application()");

		pSingleton = this;
		
		DebugOutput.trace(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "pSingleton = " + pSingleton.toString());

		pDevice = new Device(this);

		lUpdateCounter = 0;

		// init parameters
		setUpdatesPerSecond(30);

		bApplicationActive = false;
		bApplicationPaused = false;

		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.Application()");
	}
	
	public void setUpdatesPerSecond(int iUpdatesPerSecond)
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.setUpdatesPerSecond(" + Integer.toString(iUpdatesPerSecond) + ")");

		this.iUpdatesPerSecond = iUpdatesPerSecond;
		// Integer division: 30 per second gives 33 ticks and 7 gives 142; a rate above 1000 gives
		// 0, so every pass updates, and a rate of 0 throws ArithmeticException.
		lUpdateTicks = 1000 / iUpdatesPerSecond;
		
		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.setUpdatesPerSecond()");
	}
	
	public int getUpdatesPerSecond()
	{
		return iUpdatesPerSecond;
	}
	
	public long getRealTicksPerUpdate()
	{
		return lRealUpdateTicks;
	}
	
	public static long getUpdateCounter()
	{
		return lUpdateCounter;
	}
	
	public Device getDevice()
	{
		return pDevice;
	}
	
	public void start()
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.start()");

		// onStart runs on the caller's thread before the loop thread exists, so its work is done
		// before the first update.
		onStart();

		bApplicationActive = true;
		// Timing starts now, so the first update comes one interval after start.
		lLastTicks = pDevice.getTicks();
		lUpdateCounter = 0;

		Runnable pRunnable = new Runnable()
		{
			public void run()
			{
				// Main loop: update the device every pass, the application at the set rate
				do
				{
					deviceUpdate();
					long lActualTicks = pDevice.getTicks();
					lRealUpdateTicks = lActualTicks - lLastTicks;
					// At 30 per second the interval is 33: a pass 20 ticks after the last update
					// only updates the device, while a pass at 35 also runs update and resets the
					// base to that pass's ticks, so overshoot is not carried over.
					if (lRealUpdateTicks >= lUpdateTicks)
					{
						lLastTicks = lActualTicks;
						update();
						++lUpdateCounter;
					}
				} while (bApplicationActive);

				// Exit
				InlogicSimpleActivity.DEFAULT_ACTIVITY.finish();
			}
		};
		
		Thread pRunThread = new Thread(pRunnable);
		// start returns at once; the loop and every update then run on this new thread, not on the
		// caller's.
		pRunThread.start();

		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.start()");
	}
	
	public void stop()
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.stop()");
		
		onStop();
		bApplicationActive = false;
		
		// System.exit does not return normally, so the traceOut below is not reached.
		System.exit(0);
		
		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.stop()");
	}

	public void pause()
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.pause()");

		// onPause runs before the flag is set, so repaints requested during it still go through.
		onPause();
		bApplicationPaused = true;

		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.pause()");
	}

	public void resume()
	{
		// Acts only after a pause, so a resume without a pause does not call onResume.
		if (bApplicationPaused)
		{
			DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.resume()");
			// The flag is cleared before onResume, so repaints requested from it go through.
			bApplicationPaused = false;
			onResume();

			DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Application.resume()");
		}
	}

	/**
	 * Called from the loop thread, at most once per tick interval; pause does not stop these
	 * calls.
	 */
	public abstract void update();

	public abstract void paintScreen(Screen pScreen);
	
	public void repaintScreen()
	{
		// Only repainting is skipped while paused; the loop and update keep running.
		if (!bApplicationPaused)
		{
			Screen pScreen = pDevice.getScreen();
			pScreen.repaint();
		}
	}

	public void onStart()
	{
	}
	
	public void onStop()
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void onEventFired(Event event)
	{
	}
}
