// Stand-in for the physics library: only the members the game calls, handing the simulation to JBox2D.
package at.emini.physics2D;

import at.emini.physics2D.util.FXUtil;
import at.emini.physics2D.util.FXVector;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;

/**
 * Stand-in for the physics library's shape, handing the simulation to JBox2D: corners in FX
 * world units (one corner (0, r) is a circle of radius r, more a convex polygon), mass in mass
 * units (kg), elasticity and friction in percent.
 */
public class Shape
{
	FXVector[] aCorners;
	int iMassFX;
	int iElasticityFX;
	int iFrictionFX;

	public Shape(FXVector[] aCorners)
	{
		this.aCorners = aCorners;
	}

	public static Shape createRectangle(int iWidth, int iHeight)
	{
		int iW = FXUtil.toFX(iWidth) / 2;
		int iH = FXUtil.toFX(iHeight) / 2;
		return new Shape(new FXVector[] { new FXVector(-iW, -iH), new FXVector(-iW, iH), new FXVector(iW, iH), new FXVector(iW, -iH) });
	}

	public static Shape createCircle(int iRadius)
	{
		return new Shape(new FXVector[] { FXVector.newVector(0, iRadius) });
	}

	public void setMass(int iMass)
	{
		iMassFX = FXUtil.toFX(iMass);
	}

	public void setMassFX(int iMassFX)
	{
		this.iMassFX = iMassFX;
	}

	public void setElasticity(int iElasticity)
	{
		iElasticityFX = FXUtil.toFX(iElasticity);
	}

	public void setElasticityFX(int iElasticityFX)
	{
		this.iElasticityFX = iElasticityFX;
	}

	public void setFriction(int iFriction)
	{
		iFrictionFX = FXUtil.toFX(iFriction);
	}

	public void setFrictionFX(int iFrictionFX)
	{
		this.iFrictionFX = iFrictionFX;
	}

	public void correctCentroid()
	{
		if( aCorners.length > 1 )
		{
			MassData pMass = new MassData();
			toBox2D().computeMass(pMass, 1);
			for( int i = 0 ; i < aCorners.length ; i++ )
			{
				aCorners[i].xFX -= World.toFX(pMass.center.x);
				aCorners[i].yFX -= World.toFX(pMass.center.y);
			}
		}
	}

	public FXVector[] getCorners()
	{
		return aCorners;
	}

	public int getBoundingRadiusFX()
	{
		int iRadiusFX = 0;
		for( int i = 0 ; i < aCorners.length ; i++ )
			iRadiusFX = Math.max(iRadiusFX, aCorners[i].lengthFX());
		return iRadiusFX;
	}

	/** The JBox2D shape in metres. */
	org.jbox2d.collision.shapes.Shape toBox2D()
	{
		if( aCorners.length == 1 )
		{
			CircleShape pCircle = new CircleShape();
			pCircle.m_radius = World.toMetres(aCorners[0].lengthFX());
			return pCircle;
		}
		Vec2[] aVertices = new Vec2[aCorners.length];
		for( int i = 0 ; i < aCorners.length ; i++ )
			aVertices[i] = new Vec2(World.toMetres(aCorners[i].xFX), World.toMetres(aCorners[i].yFX));
		PolygonShape pPolygon = new PolygonShape();
		pPolygon.set(aVertices, aVertices.length);
		return pPolygon;
	}
}
