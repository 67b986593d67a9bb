// Stand-in for the physics library: only the members the game calls, handing the simulation to JBox2D.
package at.emini.physics2D;

/**
 * Stand-in for the physics library's event listener (the simulation is handed to JBox2D):
 * World.tick calls it after the step with the event and the Contact.
 */
public interface PhysicsEventListener
{
	void eventTriggered(Event pEvent, Object pObject);
}
