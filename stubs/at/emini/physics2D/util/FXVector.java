// Stand-in for the physics library: only the members the game calls, handing the simulation to JBox2D.
package at.emini.physics2D.util;

/**
 * Stand-in for the physics library's vector (the simulation itself is handed to JBox2D):
 * x and y in FX (12 fraction bits).
 */
public class FXVector
{
	public int xFX;
	public int yFX;

	public FXVector()
	{
	}

	public FXVector(int xFX, int yFX)
	{
		this.xFX = xFX;
		this.yFX = yFX;
	}

	public FXVector(FXVector pVector)
	{
		this(pVector.xFX, pVector.yFX);
	}

	public static FXVector newVector(int iX, int iY)
	{
		return new FXVector(FXUtil.toFX(iX), FXUtil.toFX(iY));
	}

	public int xAsInt()
	{
		return FXUtil.fromFX(xFX);
	}

	public int yAsInt()
	{
		return FXUtil.fromFX(yFX);
	}

	public void subtract(FXVector pVector)
	{
		xFX -= pVector.xFX;
		yFX -= pVector.yFX;
	}

	public void mult(int iFactor)
	{
		xFX *= iFactor;
		yFX *= iFactor;
	}

	public void multFX(int iFactorFX)
	{
		xFX = (int)(((long)xFX * iFactorFX) >> 12);
		yFX = (int)(((long)yFX * iFactorFX) >> 12);
	}

	public int lengthFX()
	{
		return (int)Math.sqrt((double)xFX * xFX + (double)yFX * yFX);
	}

	public int lengthSquareFX()
	{
		return (int)(((long)xFX * xFX + (long)yFX * yFX) >> 12);
	}
}
