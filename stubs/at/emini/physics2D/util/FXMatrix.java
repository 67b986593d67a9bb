// Stand-in for the physics library: only the members the game calls, handing the simulation to JBox2D.
package at.emini.physics2D.util;

/**
 * Stand-in for the physics library's rotation matrix (the simulation itself is handed to
 * JBox2D). Positive angles turn clockwise on screen (y points down).
 */
public class FXMatrix
{
	double dCos;
	double dSin;

	public static FXMatrix createRotationMatrix(int iAngle2FX)
	{
		FXMatrix pMatrix = new FXMatrix();
		pMatrix.dCos = StrictMath.cos(iAngle2FX / 16777216.0);
		pMatrix.dSin = StrictMath.sin(iAngle2FX / 16777216.0);
		return pMatrix;
	}

	public FXVector mult(FXVector pVector)
	{
		return new FXVector((int)Math.round(dCos * pVector.xFX - dSin * pVector.yFX), (int)Math.round(dSin * pVector.xFX + dCos * pVector.yFX));
	}
}
