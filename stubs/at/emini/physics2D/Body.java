// Stand-in for the physics library: only the members the game calls, handing the simulation to JBox2D.
package at.emini.physics2D;

import at.emini.physics2D.util.FXMatrix;
import at.emini.physics2D.util.FXVector;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Filter;
import org.jbox2d.dynamics.FixtureDef;

/**
 * Stand-in for the physics library's body, handing the simulation to a JBox2D body while it is
 * in a World. pDef holds the state (kept after each step and after removal, so a removed body
 * still reads its last position and velocity). Velocities in world units/s, angles 2FX.
 */
public class Body
{
	Shape pShape;
	BodyDef pDef = new BodyDef();
	Filter pFilter = new Filter();
	org.jbox2d.dynamics.Body pBody2D;

	public Body(FXVector pPosition, Shape pShape, boolean bDynamic)
	{
		this.pShape = pShape;
		pDef.position.set(World.toMetres(pPosition.xFX), World.toMetres(pPosition.yFX));
		// Without rolling resistance a circle would roll on for ever.
		pDef.angularDamping = 3;
		setDynamic(bDynamic);
	}

	/** Builds the JBox2D body in the world (World.addBody). */
	void create(org.jbox2d.dynamics.World pWorld2D)
	{
		pBody2D = pWorld2D.createBody(pDef);
		pBody2D.setUserData(this);
		FixtureDef pFixture = new FixtureDef();
		pFixture.shape = pShape.toBox2D();
		MassData pMass = new MassData();
		pFixture.shape.computeMass(pMass, 1);
		pFixture.density = pShape.iMassFX / 4096f / pMass.mass;
		pFixture.friction = pShape.iFrictionFX / 409600f;
		pFixture.restitution = pShape.iElasticityFX / 409600f;
		pFixture.filter.set(pFilter);
		pBody2D.createFixture(pFixture);
	}

	/** Copies the JBox2D state after a step (World.tick). */
	void sync()
	{
		pDef.position.set(pBody2D.getPosition());
		pDef.angle = pBody2D.getAngle();
		pDef.linearVelocity.set(pBody2D.getLinearVelocity());
	}

	public FXVector positionFX()
	{
		return new FXVector(World.toFX(pDef.position.x), World.toFX(pDef.position.y));
	}

	public FXVector velocityFX()
	{
		return new FXVector(World.toFX(pDef.linearVelocity.x), World.toFX(pDef.linearVelocity.y));
	}

	public int rotation2FX()
	{
		return (int)(Math.IEEEremainder(pDef.angle, 2 * Math.PI) * 16777216);
	}

	public Shape shape()
	{
		return pShape;
	}

	public FXVector[] getVertices()
	{
		FXVector[] aVertices = new FXVector[pShape.aCorners.length];
		for( int i = 0 ; i < aVertices.length ; i++ )
			aVertices[i] = getAbsoluePoint(pShape.aCorners[i]);
		return aVertices;
	}

	public FXVector getAbsoluePoint(FXVector pLocal)
	{
		FXVector pPoint = FXMatrix.createRotationMatrix(rotation2FX()).mult(pLocal);
		pPoint.xFX += World.toFX(pDef.position.x);
		pPoint.yFX += World.toFX(pDef.position.y);
		return pPoint;
	}

	public void setRotationDeg(int iDegrees)
	{
		setRotation2FX((int)(Math.toRadians(iDegrees) * 16777216));
	}

	public void setRotation2FX(int iAngle2FX)
	{
		pDef.angle = iAngle2FX / 16777216f;
		if( pBody2D != null )
			pBody2D.setTransform(pDef.position, pDef.angle);
	}

	public void setDynamic(boolean bDynamic)
	{
		pDef.type = bDynamic ? BodyType.DYNAMIC : BodyType.STATIC;
		if( !bDynamic )
			pDef.linearVelocity.setZero();
		if( pBody2D != null )
			pBody2D.setType(pDef.type);
	}

	public void setRotatable(boolean bRotatable)
	{
		pDef.fixedRotation = !bRotatable;
		if( pBody2D != null )
			pBody2D.setFixedRotation(!bRotatable);
	}

	/** false: collides with nothing. */
	public void setInteracting(boolean bInteracting)
	{
		pFilter.maskBits = bInteracting ? 0xFFFF : 0;
		updateFilter();
	}

	/** Velocity += acceleration x one tick (1/30 s). */
	public void applyAcceleration(FXVector pAcceleration)
	{
		pDef.linearVelocity.x += World.toMetres(pAcceleration.xFX) / 30;
		pDef.linearVelocity.y += World.toMetres(pAcceleration.yFX) / 30;
		if( pBody2D != null )
			pBody2D.setLinearVelocity(pDef.linearVelocity);
	}

	/** Bodies sharing a layer do not collide with each other. */
	public void addCollisionLayer(int iLayer)
	{
		pFilter.groupIndex = -iLayer;
		updateFilter();
	}

	private void updateFilter()
	{
		if( pBody2D != null )
			pBody2D.getFixtureList().setFilterData(pFilter);
	}
}
