// Stand-in for the physics library: only the members the game calls, handing the simulation to JBox2D.
package at.emini.physics2D;

/**
 * Stand-in for the physics library's event (the simulation is handed to JBox2D): a contact
 * event on one body, fired by World.tick for every contact of the step that body takes part in.
 */
public class Event
{
	Body pBody;

	public static Event createBodyEvent(Body pBody, Shape pShape, int iType, int iParam1, int iParam2, int iParam3, int iParam4)
	{
		Event pEvent = new Event();
		pEvent.pBody = pBody;
		return pEvent;
	}
}
