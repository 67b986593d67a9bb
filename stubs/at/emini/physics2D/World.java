// Stand-in for the physics library: only the members the game calls, handing the simulation to JBox2D.
package at.emini.physics2D;

import at.emini.physics2D.util.FXVector;
import java.util.Vector;
import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.FixtureDef;

/**
 * Stand-in for the physics library's world, handing the simulation to JBox2D. World units are
 * JBox2D metres x 10 (y down), one tick() is 1/30 s. Contacts of a step reach the listener after
 * the step, so it may add and remove bodies.
 */
public class World
{
	org.jbox2d.dynamics.World pWorld2D = new org.jbox2d.dynamics.World(new Vec2());
	Vector vecBodies = new Vector();
	Vector vecEvents = new Vector();
	Vector vecContacts = new Vector();
	Landscape pLandscape;
	Body pGround;
	PhysicsEventListener pListener;

	public World()
	{
		pWorld2D.setContactListener(new ContactListener()
		{
			public void beginContact(org.jbox2d.dynamics.contacts.Contact pContact)
			{
			}

			public void endContact(org.jbox2d.dynamics.contacts.Contact pContact)
			{
			}

			public void preSolve(org.jbox2d.dynamics.contacts.Contact pContact, Manifold pManifold)
			{
			}

			public void postSolve(org.jbox2d.dynamics.contacts.Contact pContact, ContactImpulse pImpulse)
			{
				// kg x m/s to mass x units/s is x 10, as metres to units.
				vecContacts.addElement(new Contact((Body)pContact.getFixtureA().getBody().getUserData(),
					(Body)pContact.getFixtureB().getBody().getUserData(), toFX(pImpulse.normalImpulses[0])));
			}
		});
	}

	/** World units in FX to JBox2D metres. */
	static float toMetres(int iFX)
	{
		return iFX / 40960f;
	}

	/** JBox2D metres to world units in FX. */
	static int toFX(float fMetres)
	{
		return Math.round(fMetres * 40960);
	}

	/** Gravity in world units/s². */
	public void setGravity(int iGravity)
	{
		pWorld2D.setGravity(new Vec2(0, iGravity / 10f));
	}

	public void setLandscape(Landscape pLandscape)
	{
		this.pLandscape = pLandscape;
	}

	public Landscape getLandscape()
	{
		return pLandscape;
	}

	public void addBody(Body pBody)
	{
		pBody.create(pWorld2D);
		vecBodies.addElement(pBody);
	}

	public void removeBody(Body pBody)
	{
		if( vecBodies.removeElement(pBody) )
		{
			pWorld2D.destroyBody(pBody.pBody2D);
			pBody.pBody2D = null;
		}
	}

	public int getBodyCount()
	{
		return vecBodies.size();
	}

	public Body[] getBodies()
	{
		Body[] apBodies = new Body[vecBodies.size()];
		vecBodies.copyInto(apBodies);
		return apBodies;
	}

	public void setPhysicsEventListener(PhysicsEventListener pListener)
	{
		this.pListener = pListener;
	}

	public void addEvent(Event pEvent)
	{
		vecEvents.addElement(pEvent);
	}

	public void removeEvent(Event pEvent)
	{
		vecEvents.removeElement(pEvent);
	}

	public void tick()
	{
		// The ground is built on the first tick: its friction is set after setLandscape.
		if( pGround == null && pLandscape != null )
		{
			pGround = new Body(new FXVector(), pLandscape.getShape(), false);
			pGround.pBody2D = pWorld2D.createBody(pGround.pDef);
			pGround.pBody2D.setUserData(pGround);
			for( int i = 0 ; i < pLandscape.vecPoints.size() ; i += 2 )
			{
				FXVector pStart = (FXVector)pLandscape.vecPoints.elementAt(i);
				FXVector pEnd = (FXVector)pLandscape.vecPoints.elementAt(i + 1);
				EdgeShape pEdge = new EdgeShape();
				pEdge.set(new Vec2(toMetres(pStart.xFX), toMetres(pStart.yFX)), new Vec2(toMetres(pEnd.xFX), toMetres(pEnd.yFX)));
				FixtureDef pFixture = new FixtureDef();
				pFixture.shape = pEdge;
				pFixture.friction = pLandscape.getShape().iFrictionFX / 409600f;
				pGround.pBody2D.createFixture(pFixture);
			}
		}
		pWorld2D.step(1 / 30f, 10, 8);
		for( int i = 0 ; i < vecBodies.size() ; i++ )
			((Body)vecBodies.elementAt(i)).sync();
		Contact[] apContacts = new Contact[vecContacts.size()];
		vecContacts.copyInto(apContacts);
		vecContacts.removeAllElements();
		for( int i = 0 ; i < apContacts.length ; i++ )
		{
			for( int j = 0 ; j < vecEvents.size() ; j++ )
			{
				Event pEvent = (Event)vecEvents.elementAt(j);
				if( pEvent.pBody == apContacts[i].pBody1 || pEvent.pBody == apContacts[i].pBody2 )
					pListener.eventTriggered(pEvent, apContacts[i]);
			}
		}
	}
}
