// Stand-in for the physics library: only the members the game calls, handing the simulation to JBox2D.
package at.emini.physics2D;

import at.emini.physics2D.util.FXVector;
import java.util.Vector;

/**
 * Stand-in for the physics library's landscape (the simulation is handed to JBox2D): segments
 * of static ground; World makes them JBox2D edges with the friction of getShape().
 */
public class Landscape
{
	Vector vecPoints = new Vector();
	Shape pShape = new Shape(new FXVector[0]);

	public void addSegment(FXVector pStart, FXVector pEnd, short sFaces)
	{
		vecPoints.addElement(pStart);
		vecPoints.addElement(pEnd);
	}

	public Shape getShape()
	{
		return pShape;
	}
}
