/*
 * Runs a pool of up to 200 particles kept in parallel arrays indexed by slot number, where a slot
 * is free when its X holds INT_NULL. The create methods claim the highest free slot. update moves
 * every live particle by its velocity and acceleration while counting down its life. paint draws
 * the particles of one layer, each as a sprite frame or as a filled square. The single instance
 * comes from getInstance; reset must run before first use, because new arrays hold 0 in X and
 * every slot would then look occupied.
 */
package sk.minotra.angrysoldiers;

import simple.scene.Sprite;
import simple.video.Graphics;
import simple.video.Image;

public class Particles 
{
	/**
	 *  Instance
	 */
	static Particles pInstance = null;
	
	/**
	 * The bottom position in fixed point 
	 */
	public int fpBottom;
	
	
	/**
	 * Get the instance of the particles system
	 * DYNAMIC
	 * @return Particles
	 */
	public static Particles getInstance()
	{
		if(pInstance == null)
			pInstance = new Particles();
		
		return pInstance;
	}
	
	/**
	 * Release
	 */
	public static void releaseInstance()
	{
		if(pInstance != null)
		{
			pInstance = null;
			
			// Dropping the reference and asking for a collection frees the arrays; the next
			// getInstance builds a new pool that still needs reset.
			System.gc();
		}
	}
	
	//---------------------------------------------
	// VARS
	//---------------------------------------------
	final int MAX_PARTICLES = 200, INT_NULL = -1979;
	/**
	 * Every array below is indexed by the same slot; X also marks whether the slot is free, so
	 * freeing a particle only needs afpPartX set to INT_NULL.
	 */
	int aiPartLayer[] = new int[MAX_PARTICLES];
	int afpPartX[] = new int[MAX_PARTICLES], afpPartY[] = new int[MAX_PARTICLES];
	int afpPartVelX[] = new int[MAX_PARTICLES], afpPartVelY[] = new int[MAX_PARTICLES];
	int afpPartAccX[] = new int[MAX_PARTICLES], afpPartAccY[] = new int[MAX_PARTICLES];
	int aiPartCol[] = new int[MAX_PARTICLES], aiPartSize[] = new int[MAX_PARTICLES];
	int aiPartLife[] = new int[MAX_PARTICLES], aiPartLifeInit[] = new int[MAX_PARTICLES];
	
	Image apPartImage[] = new Image[MAX_PARTICLES];
	int aiPartFrame[] = new int[MAX_PARTICLES];
	Sprite apPartSprite[] = new Sprite[MAX_PARTICLES];
	
	//---------------------------------------------
	//Reset the particles system
	//---------------------------------------------
	public void reset()
	{
		for(int i = MAX_PARTICLES-1;i >= 0;i--)
		{
			afpPartX[i] = INT_NULL;
		}
		
		for(int i=0;i<MAX_PARTICLES;i++)
		{
			apPartImage[i] = null;
		}
	}
	
	/**
	 * Cancel the next active particle without a sprite to create a new one
	 */
	int forceParticleIdx()
	{
		// Scans from the top slot down and frees the first live particle with no sprite, so sprite
		// particles such as smoke and flowers are never taken; returns -1 when no particle
		// qualifies.
		for(int i = MAX_PARTICLES-1;i >= 0;i--)
		{
			if((afpPartX[i] != INT_NULL) && (apPartSprite[i]==null))
			{
				//Cancel this one
				afpPartX[i] = INT_NULL;
				return i;
			}
		}
		
		return -1;
	}
	
	//---------------------------------------------
	//Create one particle
	//---------------------------------------------
	int createParticle(int iLayer, int iX,int iY,int FP_VelX,int FP_VelY,int FP_AccX,int FP_AccY,int Col,int iSize)
	{
		// Takes the highest-numbered free slot, or returns -1 and creates nothing when all 200 are
		// live. Position arrives in whole pixels and is stored in fixed point, while velocity and
		// acceleration arrive in fixed point and are scaled by the resolution multipliers.
		for(int i = MAX_PARTICLES-1;i >= 0;i--)
		{
			if(afpPartX[i] == INT_NULL)
			{
				aiPartLayer[i] = iLayer;
				afpPartX[i] = Fixed.intToFixed(iX);
				afpPartY[i] = Fixed.intToFixed(iY);
				
				afpPartVelX[i] = Fixed.mul(FP_VelX, Resources.iMulX); 
				afpPartVelY[i] = Fixed.mul(FP_VelY, Resources.iMulY);
				
				afpPartAccX[i] = Fixed.mul(FP_AccX, Resources.iMulX);
				afpPartAccY[i] = Fixed.mul(FP_AccY, Resources.iMulY);
				
				aiPartCol[i] = Col;
				aiPartSize[i] = iSize;
				// Life counts down in ticks; aiPartLifeInit keeps the starting value.
				aiPartLife[i] = Common.getRandomUInt(3)+15;
				aiPartLifeInit[i] = aiPartLife[i];
				
				apPartImage[i] = null;
				// Clears any sprite left by the slot's previous particle, so the new one paints as
				// a plain square unless the caller sets a sprite.
				apPartSprite[i] = null;
				
				return i;
			}
		}
		
		return -1;
	}
	
	//---------------------------------------------
	//Update all particles in the system
	//---------------------------------------------
	public void update()
	{
		for(int i = MAX_PARTICLES-1;i >= 0;i--)
		{
			if(afpPartX[i] != INT_NULL)
			{
				// A spent particle is freed on the tick after its life reaches zero, not on the
				// tick it runs out.
				if(aiPartLife[i] <= 0)
				{
					afpPartX[i] = INT_NULL;
					afpPartY[i] = INT_NULL;
					aiPartLayer[i] = INT_NULL;
				}
				else
				{
					//update the position with velocity and acc
	
					afpPartX[i] += afpPartVelX[i];
					// Position moves by the old velocity before acceleration changes it.
					afpPartY[i] += afpPartVelY[i];
					
					afpPartVelX[i] += afpPartAccX[i];
					afpPartVelY[i] += afpPartAccY[i];
					
					//if is going up and no force applied then life--
					if((afpPartVelY[i] < 0) && (afpPartAccY[i] <= 0))
					{
						aiPartLife[i]--;
					}
					
					// A particle on fpBottom loses life on every tick it stays there and is
					// clamped each time. Halving X velocity with no X acceleration brings it to
					// rest; for example 8, 4, 2, 1, 0 in fixed units.
					if(afpPartY[i] >= fpBottom)
					{
						aiPartLife[i]--;
						
						//Keep it in the scene
						afpPartY[i] = fpBottom;
						
						//Acc x is now absorbed 
						afpPartVelX[i] = (afpPartVelX[i]/2);
						afpPartAccX[i] = 0;
					}
				}			
			}
		}
	}
	
	/**
	 * Paint the particles
	 * @param pG - Graphics
	 * @param iLayer - layer to paint
	 * @param iDspX - display position X
	 * @param iDspY - display position Y
	 */
	public void paint(Graphics pG, int iLayer, int iDspX, int iDspY)
	{
		for(int i = MAX_PARTICLES-1;i >= 0;i--)
		{
			if(afpPartX[i] != INT_NULL)
			{
				if(aiPartLayer[i] == iLayer)
				{
					// Fixed coordinates go back to pixels, then through the game screen's scale,
					// and the display offset is subtracted last; this needs MyApplication.pScrGame
					// to be set.
					int iPosX = MyApplication.pScrGame.getInScale(Fixed.fixedToInt(afpPartX[i])) - iDspX;
					int iPosY = MyApplication.pScrGame.getInScale(Fixed.fixedToInt(afpPartY[i])) - iDspY;
				
					if(apPartSprite[i] != null)
					{
						// Particles may share one Sprite object, so position and frame are set
						// right before each paint.
						apPartSprite[i].setPosition(iPosX, iPosY);
						apPartSprite[i].setFrame(aiPartFrame[i]);
						apPartSprite[i].paint(pG);
					}
					else
					{
						// The side of the square is aiPartSize passed through the same scale as
						// the position.
						pG.setColor(aiPartCol[i]);
						pG.fillRect(iPosX, iPosY,
								MyApplication.pScrGame.getInScale(aiPartSize[i]), 
								MyApplication.pScrGame.getInScale(aiPartSize[i]));				
					}
				}		
			}
		}
	}
	
	//---------------------------------------------
	//Get the active particles count
	//---------------------------------------------
	int activeParticles()
	{
		// Counts live slots with the same INT_NULL test that the other loops use.
		int iCnt = 0;
	
		for(int i = MAX_PARTICLES-1;i >= 0;i--)
		{
			if(afpPartX[i] != INT_NULL)
			{
				iCnt++;
			}
		}
		
		return iCnt;
	}
	
	//=============================================
	//STANDARD EFFECTS
	//=============================================
	
	/**
	 * Create a SPLASH effect on (x,y) position with Col color
	 * @param iPosX - X
	 * @param iPosY - Y
	 * @param iCol - Color
	 */
	public void createSplash(int iPosX, int iPosY, int iCol)
	{
		// Five particles share one random size and start near the point with negative Y velocity
		// and positive Y acceleration, so they go up and come back. X acceleration starts against
		// X velocity, or is positive when X velocity is zero, which slows the sideways spread.
		int iParticlesCount = 5;
		
		int iSize = Common.getRandomUInt(5)+3;
		
		for(int i = iParticlesCount-1; i>=0;i--)
		{
			int FP_tmpX = Fixed.intToFixed(Common.getRandomInt(100))/2;
			int FP_tmpY = (-Fixed.intToFixed((Common.getRandomInt(50)+50))/10)*6;
			
			createParticle(4, iPosX+Common.getRandomInt(iSize), iPosY+Common.getRandomInt(iSize), 
					FP_tmpX, FP_tmpY, FP_tmpX <= 0 ? 655 : -655, 
					209712, iCol, iSize);
		}
	}
	
	//---------------------------------------------
	//Create exhaust smoke
	//---------------------------------------------
	void createExhaustSmoke(int iPosX, int iPosY, int iCol)
	{
		//Do nothing. image is not loaded
		if(Resources.pSprGameExhaust == null) return;
		
		// Y acceleration is 0, so while a puff moves up the update loop also takes one life per
		// tick.
		int iParticlesCount = 3;
		
		int iSize = Common.getRandomUInt(3)+2;
		
		for(int i = iParticlesCount-1; i>=0;i--)
		{
			int FP_tmpX = Fixed.intToFixed(Common.getRandomInt(100))/30;
			int FP_tmpY = (-Fixed.intToFixed((Common.getRandomInt(50)+50))/10)*8;
			
			int iIdx = createParticle(1,iPosX+Common.getRandomInt(iSize),iPosY+Common.getRandomInt(iSize),
					FP_tmpX, FP_tmpY, 
					FP_tmpX <= 0 ? 655 : -655, 
					0, iCol, iSize);
			
			if(iIdx > -1)
			{
				// Life is replaced after creation, and the frame is one of four chosen from a
				// random number.
				aiPartLife[iIdx] = Common.getRandomUInt(4)+13; //Inc. the life -- greater
				apPartSprite[iIdx] = Resources.pSprGameExhaust;
				aiPartFrame[iIdx] = Common.getRandomInt(1000)%4;
			}
		}
	}
	
	//---------------------------------------------
	//Create flowers
	//---------------------------------------------
	public void createFlowers(int iCol)
	{
		int iParticlesCount = 2;
		
		int iSize = Common.getRandomUInt(5)+3;
		
		for(int i = iParticlesCount-1; i>=0;i--)
		{
			// Start points cover a region twice the screen size on each axis, shifted back by one
			// screen; for example, on a 480-high screen Y lies roughly between -480 and 480.
			int iPosX = Common.getRandomUInt(Resources.iScreenW*2) - Resources.iScreenW;
			int iPosY = Common.getRandomUInt(Resources.iScreenH*2) - Resources.iScreenH;
			int FP_tmpX = Fixed.intToFixed(Common.getRandomUInt(100));
			int FP_tmpY = (Fixed.intToFixed(Common.getRandomUInt(20)+50))/10;
			
			int iIdx = createParticle(5,iPosX+Common.getRandomInt(iSize),
					iPosY+Common.getRandomInt(iSize), FP_tmpX, FP_tmpY, 0,0,iCol, iSize);
			
			if(iIdx>=0)
			{
				apPartSprite[iIdx] = Resources.pSprGameFlower;
				aiPartFrame[iIdx] = 0;
				// Flowers get a shorter life than the default, and aiPartLifeInit is updated to
				// match.
				aiPartLife[iIdx] = Common.getRandomUInt(3)+8;
				aiPartLifeInit[iIdx] = aiPartLife[iIdx];
			}
		}
	}
	
	//---------------------------------------------
	//Create leafes
	//---------------------------------------------
	public void createLeafes(int iCol)
	{
		int iParticlesCount = 2;
		
		int iSize = Common.getRandomUInt(5)+3;
		
		for(int i = iParticlesCount-1; i>=0;i--)
		{
			int iPosX = Common.getRandomUInt(Resources.iScreenW*2);
			// Leaves start up to a seventh of the screen height above iLayerTopDspY. With base
			// width 240 they start below it instead, between a fifth and a fifth plus a third of
			// the screen height.
			int iPosY = MyApplication.pScrGame.iLayerTopDspY - Common.getRandomInt(Resources.iScreenH/7);
			
			if(Resources.iBaseWidth == 240)
			{
				iPosY = MyApplication.pScrGame.iLayerTopDspY + Resources.iScreenH/5 + Common.getRandomUInt(Resources.iScreenH/3);
			}
			
			int FP_tmpX = Fixed.intToFixed(Common.getRandomUInt(100))/2;
			// With no acceleration, leaves keep their starting velocity until they reach fpBottom
			// or their life runs out.
			int FP_tmpY = (Fixed.intToFixed(Common.getRandomUInt(20)+50))/4;
			
			int iIdx = createParticle(5,iPosX+Common.getRandomInt(iSize),
					iPosY+Common.getRandomInt(iSize), FP_tmpX, FP_tmpY, 0,0,iCol,iSize);
			
			if(iIdx>=0)
			{
				apPartSprite[iIdx] = Resources.pSprGameFlower;
				aiPartFrame[iIdx] = 0;
				aiPartLife[iIdx] = Common.getRandomUInt(3)+6;
				aiPartLifeInit[iIdx] = aiPartLife[iIdx];
			}
		}
	}
}
