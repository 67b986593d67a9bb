package sk.minotra.angrysoldiers;

import java.util.Random;

/**
 * Random numbers and proportional bar lengths.
 */
public class Common
{
	static Random pRandom = new Random();
	
	/**
	 * @return a random number in 0..iMax-1
	 */
	public static int getRandomUInt( int iMax )
	{
		return pRandom.nextInt( iMax );
	}
	
	/**
	 * @return a random number in -(iMax-1)..iMax-1
	 */
	public static int getRandomInt( int iMax )
	{
		return pRandom.nextInt( iMax * 2 - 1 ) - ( iMax - 1 );
	}
	
	/**
	 * @return the part of iSize that iValue is of iMax
	 */
	public static int barValue( int iValue , int iMax , int iSize )
	{
		return iValue * iSize / iMax;
	}
	
	/**
	 * barValue in long arithmetic, for values whose product overflows an int
	 */
	public static int barValueL( long lValue , long lMax , long lSize )
	{
		return (int)( lValue * lSize / lMax );
	}
}
