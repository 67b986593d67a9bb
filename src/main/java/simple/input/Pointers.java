/*
 * Tracks touch pointers by key and turns their input into queued events. The press, move, drag and
 * release methods, synchronized on the instance, update a per-key Pointer in the active map and
 * append a new Pointer filled from it to a queue. update drains that queue in arrival order,
 * wrapping each entry in an Event and passing it to Device.fireEvent. The constructor stores the
 * newest instance as the static singleton.
 */
package simple.input;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import simple.core.Application;
import simple.core.Device;
import simple.debug.DebugOutput;
import simple.events.Event;

public class Pointers
{
	/**
	 * Action codes stored in each queued Pointer; update maps each code to the event name of the
	 * method that queued it.
	 */
	public final static int ACTION_POINTER_MOVED = 1;
	public final static int ACTION_POINTER_PRESSED = 2;
	public final static int ACTION_POINTER_RELEASED = 3;
	public final static int ACTION_POINTER_DRAGGED = 4;
	
	private static Pointers singleton = null;
	private Device device = null;
	/**
	 * Scratch record for releases; every release overwrites it, so only the queued entries keep
	 * each release's data.
	 */
	private Pointer releasedPointer;
	/**
	 * Pointers currently down, keyed by the boxed pointer key; press, move or drag add an entry
	 * for an unseen key and release removes it.
	 */
	private Hashtable<Long,Pointer> mapActivePointers;
	/**
	 * Event queue in arrival order, filled under the instance lock and emptied by update.
	 */
	private Vector<Pointer> vecPointerEvents;
	
	
	public Pointers(Device device)
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.Pointers()");

		this.device = device;
		releasedPointer = new Pointer();
		singleton = this;

		mapActivePointers = new Hashtable<Long,Pointer>();
		vecPointerEvents = new Vector<Pointer>();
		
		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.Pointers()");
	}
	
	/**
	 * Runs only when the garbage collector finalizes the object, if it ever does; it empties the
	 * active map.
	 */
	protected void finalize() throws Throwable
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.~Pointers()");

		resetActivePointers();
		releasedPointer = null;

		System.gc();

		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.~Pointers()");
	}
	
	private void resetActivePointers()
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.resetActivePointers()");

		mapActivePointers.clear();

		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.resetActivePointers()");
	}
	
	public synchronized void  movePointer(int iKey, int iPositionX, int iPositionY, int iValue, int iScreenIndex)
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.movePointer(" + new Integer(iKey).toString() + ", " + new Integer(iPositionX).toString() + ", " + new Integer(iPositionY).toString() + ", " + new Integer(iValue).toString() + ", " + new Integer(iScreenIndex).toString() + ")");

		Pointer pointer;
		// Keys are boxed as Long, so every lookup must use Long too; an Integer key would never
		// match.
		Long lKey = new Long(iKey);

		pointer = mapActivePointers.get(lKey);
		// A move for an unknown key creates an active entry, so a move alone makes a pointer count
		// as active.
		if (pointer == null)
		{
			pointer = new Pointer();
			mapActivePointers.put(lKey, pointer);
		}
		
		// Move stores the coordinates as given; unlike press, drag and release it applies no
		// orientation swap.
		pointer.iKey = iKey;
		pointer.iPositionX = iPositionX;
		pointer.iPositionY = iPositionY;
		pointer.iValue = iValue;
		pointer.iScreenIndex = iScreenIndex;
		pointer.iAction = ACTION_POINTER_MOVED;

		// Queue a copy as event
		Pointer pPointerEvent = new Pointer();
		// A new Pointer is queued rather than the active entry, which later calls change in place.
		pPointerEvent.copy(pointer);
		vecPointerEvents.addElement(pPointerEvent);

		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.movePointer()");
	}
	
	public synchronized void  pressPointer(int iKey, int iPositionX, int iPositionY, int iValue, int iScreenIndex)
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.pressPointer(" + new Integer(iKey).toString() + ", " + new Integer(iPositionX).toString() + ", " + new Integer(iPositionY).toString() + ", " + new Integer(iValue).toString() + ", " + new Integer(iScreenIndex).toString() + ")");

		Pointer pointer;
		Long lKey = new Long(iKey);

		pointer = mapActivePointers.get(lKey);
		if (pointer == null)
		{
			pointer = new Pointer();
			mapActivePointers.put(lKey, pointer);
		}
			
		// Orientation 1 swaps the axes: x becomes the old y and y becomes the screen height minus
		// the old x. With height 480, a touch at (100, 300) is stored as (300, 380).
		if (Application.getSingleton().getDevice().getScreen().getOrientation() == 1)
		{
			int iTmp = iPositionY;
			iPositionY = Application.getSingleton().getDevice().getScreen().getHeight() - iPositionX;
			iPositionX = iTmp;
		}

		pointer.iKey = iKey;
		pointer.iPositionX = iPositionX;
		pointer.iPositionY = iPositionY;
		pointer.iValue = iValue;
		pointer.iScreenIndex = iScreenIndex;
		pointer.iAction = ACTION_POINTER_PRESSED;

		// Queue a copy as event
		Pointer pPointerEvent = new Pointer();
		pPointerEvent.copy(pointer);
		vecPointerEvents.addElement(pPointerEvent);

		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.pressPointer()");
	}
	
	public synchronized void  releasePointer(int iKey, int iPositionX, int iPositionY, int iValue, int iScreenIndex)
	{
		DebugOutput.traceIn(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.releasePointer(" + new Integer(iKey).toString() + ", " + new Integer(iPositionX).toString() + ", " + new Integer(iPositionY).toString() + ", " + new Integer(iValue).toString() + ", " + new Integer(iScreenIndex).toString() + ")");

		Pointer pointer;
		Long lKey = new Long(iKey);

		pointer = mapActivePointers.get(lKey);
		// A release for a key that was never pressed still queues a release event.
		if (pointer != null)
		{
			// Remove the released pointer from active pointer mapping
			mapActivePointers.remove(lKey);
		}

		if (Application.getSingleton().getDevice().getScreen().getOrientation() == 1)
		{
			int iTmp = iPositionY;
			iPositionY = Application.getSingleton().getDevice().getScreen().getHeight() - iPositionX;
			iPositionX = iTmp;
		}

		// The shared releasedPointer is filled instead of the removed entry, which is left as it
		// was.
		releasedPointer.iKey = iKey;
		releasedPointer.iPositionX = iPositionX;
		releasedPointer.iPositionY = iPositionY;
		releasedPointer.iValue = iValue;
		releasedPointer.iScreenIndex = iScreenIndex;
		releasedPointer.iAction = ACTION_POINTER_RELEASED;

		// Queue a copy as event
		Pointer pPointerEvent = new Pointer();
		pPointerEvent.copy(releasedPointer);
		vecPointerEvents.addElement(pPointerEvent);

		DebugOutput.traceOut(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.releasePointer()");
	}

	public synchronized void dragPointer(int iKey, int iPositionX, int iPositionY, int iValue, int iScreenIndex)
	{
		Pointer pointer;
		Long lKey = new Long(iKey);

		pointer = mapActivePointers.get(lKey);
		// A drag for an unknown key creates an active entry, just as a press would.
		if (pointer == null)
		{
			pointer = new Pointer();
			mapActivePointers.put(lKey, pointer);
		}
		
		if (Application.getSingleton().getDevice().getScreen().getOrientation() == 1)
		{
			int iTmp = iPositionY;
			iPositionY = Application.getSingleton().getDevice().getScreen().getHeight() - iPositionX;
			iPositionX = iTmp;
		}
	
		pointer.iKey = iKey;
		pointer.iPositionX = iPositionX;
		pointer.iPositionY = iPositionY;
		pointer.iValue = iValue;
		pointer.iScreenIndex = iScreenIndex;
		pointer.iAction = ACTION_POINTER_DRAGGED;

		// Queue a copy as event
		Pointer pPointerEvent = new Pointer();
		pPointerEvent.copy(pointer);
		vecPointerEvents.addElement(pPointerEvent);
	}

	/**
	 * Drains until the queue is empty, so events that other threads add during the drain are fired
	 * in this same call.
	 */
	public void update()
	{
		while (vecPointerEvents.size() > 0)
		{
			// The head is fired before it is removed, so if fireEvent throws, the event stays
			// queued and is fired again on the next update.
			Pointer pointer = vecPointerEvents.elementAt(0);
			Event event = null;
			
			// An action code outside the four constants leaves event null, and null is then passed
			// to fireEvent.
			switch (pointer.iAction)
			{
				case ACTION_POINTER_MOVED:
					event = new Event("simple.input.Pointers", "movePointer", "", pointer);
					break;

				case ACTION_POINTER_PRESSED:
					event = new Event("simple.input.Pointers", "pressPointer", "", pointer);
					break;

				case ACTION_POINTER_RELEASED:
					event = new Event("simple.input.Pointers", "releasePointer", "", pointer);
					break;
					
				case ACTION_POINTER_DRAGGED:
					event = new Event("simple.input.Pointers", "dragPointer", "", pointer);
					break;
			}
			
			device.fireEvent(event);

			vecPointerEvents.removeElementAt(0);
		}
	}
	
	public static Pointers getSingleton()
	{
		DebugOutput.trace(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.getSingleton()");

		return singleton;
	}
	
	/**
	 * The count can change between this call and a later getPointerByIndex from another thread;
	 * that method returns null for an index that has gone out of range.
	 */
	public int getActivePointersCount()
	{
		DebugOutput.trace(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.getActivePointersCount()");

		return mapActivePointers.size();
	}
	
	public synchronized Pointer getPointerByIndex(int iIndex)
	{
		DebugOutput.trace(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "Pointers.getPointerByIndex(" + new Integer(iIndex).toString() + ")");

		Pointer pointer;
		
		// Any index out of range returns null, including every index when no pointer is active.
		if ((iIndex < 0) || (iIndex >= mapActivePointers.size()))
		{
			pointer = null;
		}
		else
		{
			// Walks the Hashtable's enumeration to the index: for index 2 it takes the first
			// element and then two more. Hashtable order is not insertion order and can change as
			// pointers are added or removed, so an index only holds while the map is unchanged.
			Enumeration<Pointer> enumElements = mapActivePointers.elements();

			pointer = enumElements.nextElement();
			
			for (int i = 1; i <= iIndex; i++)
			{
				pointer = enumElements.nextElement();
			}
		}

		return pointer;
	}
	
	/**
	 * Matches the module name that update puts on every event it builds.
	 */
	public static boolean isEventSender(Event event)
	{
		return (event.getModuleName().compareTo("simple.input.Pointers") == 0);
	}
}
