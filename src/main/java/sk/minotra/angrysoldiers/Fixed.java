/*
 * Each method takes and gives ints in 16.16; mul and div widen to long so the intermediate product
 * or shifted dividend does not overflow.
 */
package sk.minotra.angrysoldiers;

/**
 * 16.16 fixed point arithmetic: 65536 is 1.
 */
public class Fixed
{
	public static int intToFixed( int i )
	{
		return i << 16;
	}
	
	public static int fixedToInt( int fp )
	{
		// The arithmetic shift rounds down, so -1.5 (-98304) gives -2.
		return fp >> 16;
	}
	
	public static int mul( int fpA , int fpB )
	{
		return (int)( ( (long)fpA * fpB ) >> 16 );
	}
	
	public static int div( int fpA , int fpB )
	{
		return (int)( ( (long)fpA << 16 ) / fpB );
	}
	
	public static int sqrt( int fp )
	{
		// sqrt(fp * 65536) is sqrt(value) * 65536: 4.0 (262144) gives 131072, which is 2.0.
		return (int)Math.sqrt( (double)fp * 65536 );
	}
}
