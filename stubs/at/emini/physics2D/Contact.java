// Stand-in for the physics library: only the members the game calls, handing the simulation to JBox2D.
package at.emini.physics2D;

/**
 * Stand-in for the physics library's contact (the simulation is handed to JBox2D): the two
 * bodies and the normal impulse of the first contact point in FX, mass x world units/s.
 */
public class Contact
{
	Body pBody1;
	Body pBody2;
	int iImpulseFX;

	Contact(Body pBody1, Body pBody2, int iImpulseFX)
	{
		this.pBody1 = pBody1;
		this.pBody2 = pBody2;
		this.iImpulseFX = iImpulseFX;
	}

	public Body body1()
	{
		return pBody1;
	}

	public Body body2()
	{
		return pBody2;
	}

	public int getImpulseContact1FX()
	{
		return iImpulseFX;
	}
}
