package simple.input;

import java.util.Vector;

import simple.core.Device;
import simple.events.Event;

/**
 * Keeps the held keys and queues a Key event for each press and release. The input methods are
 * synchronized (the activity's thread feeds them); update() fires the queued events in order on
 * the loop thread.
 */
public class Keys
{
	/** Left soft key (the MENU key). */
	public final static int KEY_FNLEFT = -6;
	/** Right soft key (BACK, remapped by the application). */
	public final static int KEY_FNRIGHT = -7;

	private static Keys pSingleton = null;
	private Device pDevice;
	private Vector<Integer> vecHeldKeys = new Vector<Integer>();
	private Vector<Key> vecKeyEvents = new Vector<Key>();

	public Keys(Device pDevice)
	{
		this.pDevice = pDevice;
		pSingleton = this;
	}

	public static Keys getSingleton()
	{
		return pSingleton;
	}

	public static boolean isEventSender(Event event)
	{
		return (event.getModuleName().compareTo("simple.input.Keys") == 0);
	}

	/**
	 * The MIDP game action of a key value: '2', '4', '6', '8', '5' and the D-pad codes 19..23.
	 */
	private static int getGameAction(int iValue)
	{
		switch (iValue)
		{
			case 50:
			case 19:
				return 1;
			case 52:
			case 21:
				return 2;
			case 54:
			case 22:
				return 5;
			case 56:
			case 20:
				return 6;
			case 53:
			case 23:
				return 8;
		}
		return 0;
	}

	private void queueKey(int iValue, int iAction)
	{
		Key pKey = new Key();
		pKey.iValue = iValue;
		pKey.iGameAction = getGameAction(iValue);
		pKey.iAction = iAction;
		vecKeyEvents.addElement(pKey);
	}

	public synchronized void pressKey(int iValue)
	{
		if (!vecHeldKeys.contains(iValue))
			vecHeldKeys.addElement(iValue);
		queueKey(iValue, 1);
	}

	/**
	 * A key that is not held queues nothing: the screens release every key a tap may have pressed.
	 */
	public synchronized void releaseKey(int iValue)
	{
		if (vecHeldKeys.removeElement(iValue))
			queueKey(iValue, 2);
	}

	/**
	 * True while a key with this value, or with this game action, is held.
	 */
	public synchronized boolean isKeyPressed(int iKey)
	{
		for (int i = 0; i < vecHeldKeys.size(); i++)
		{
			int iValue = vecHeldKeys.elementAt(i);
			if (iValue == iKey || getGameAction(iValue) == iKey)
				return true;
		}
		return false;
	}

	private synchronized Key nextKeyEvent()
	{
		return vecKeyEvents.isEmpty() ? null : vecKeyEvents.remove(0);
	}

	public void update()
	{
		Key pKey;
		while ((pKey = nextKeyEvent()) != null)
		{
			pDevice.fireEvent(new Event("simple.input.Keys", (pKey.iAction == 1) ? "pressKey" : "releaseKey", "", pKey));
		}
	}
}
