// Stand-in for the physics library: only the members the game calls, handing the simulation to JBox2D.
package at.emini.physics2D.util;

/**
 * Stand-in for the physics library's fixed point helpers (the simulation itself is handed to
 * JBox2D): FX values have 12 fraction bits, 2FX angles are radians with 24 fraction bits.
 */
public class FXUtil
{
	public static int toFX(int iValue)
	{
		return iValue << 12;
	}

	public static int fromFX(int iValueFX)
	{
		return iValueFX >> 12;
	}

	public static int angleInDegrees2FX(int iAngle2FX)
	{
		return (int)Math.round(Math.toDegrees(iAngle2FX / 16777216.0));
	}
}
