package simple.core;

import simple.audio.AudioSystem;
import simple.events.Event;
import simple.input.Keys;
import simple.input.Pointers;
import simple.output.FileSystem;
import simple.video.Screen;

/**
 * The device the application runs on: holds its screen, input, file system and audio, and hands
 * their events to the application.
 */
public class Device
{
	private Application pApplication;
	private Screen pScreen;
	private Keys pKeys;
	private Pointers pPointers;
	private FileSystem pFileSystem;
	private AudioSystem pAudioSystem;

	public Device(Application pApplication)
	{
		this.pApplication = pApplication;
		pScreen = new Screen(this);
		pKeys = new Keys(this);
		pPointers = new Pointers(this);
		pFileSystem = new FileSystem(this);
		pAudioSystem = new AudioSystem(this);
	}

	/**
	 * Fires the queued events: the screen's size change, then the pointers, then the keys.
	 */
	public void update()
	{
		pScreen.update();
		pPointers.update();
		pKeys.update();
	}

	/**
	 * Milliseconds of the wall clock (Robolectric freezes SystemClock).
	 */
	public long getTicks()
	{
		return System.currentTimeMillis();
	}

	public Screen getScreen()
	{
		return pScreen;
	}

	public Keys getKeys()
	{
		return pKeys;
	}

	public FileSystem getFileSystem()
	{
		return pFileSystem;
	}

	public void fireEvent(Event event)
	{
		pApplication.onEventFired(event);
	}
}
