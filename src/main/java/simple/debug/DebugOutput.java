/*
 * Prints tagged trace lines to standard output, filtered by a global level, and indents nested
 * calls: traceIn prints ">>" and deepens the indent, traceOut reduces it and prints "<<", trace
 * prints "><" at the current depth and traceNoIndent prints the message without indent. Each
 * traceIn needs a matching traceOut to keep the depth right. Every printing method is synchronized
 * on the class, so lines from different threads do not interleave.
 */
package simple.debug;

public class DebugOutput
{
	public static final int DEBUG_LEVEL_SYSTEM = 0;
	public static final int DEBUG_LEVEL_SIMPLE_PLATFORM_CALL = 1;
	public static final int DEBUG_LEVEL_SIMPLE_CALL = 2;

	/**
	 * Scratch buffer for the line being built; it is only touched inside the class-locked methods.
	 */
	private static String strOutput;
	/**
	 * The default of 10 lets only level 0 and below pass until setDebugLevel lowers it.
	 */
	private static int iDebugLevel = 10;
	private static int iIndentLevel = 0;
	private static volatile boolean bAlreadyInTrace = false;
	
	/**
	 * Example: depth 2 gives " ------ " and depth 0 gives just " ".
	 */
	private static String getIndentString()
	{
		String sIndentString = " ";

		for (int i = 0; i < iIndentLevel; ++i)
		{
			sIndentString += "---";
		}
		
		if (iIndentLevel > 0)
		{
			sIndentString += " ";
		}
		
		return sIndentString;
	}
	
	public static void setDebugLevel(int iDebugLevel)
	{
		DebugOutput.iDebugLevel = iDebugLevel;
	}

	public static int getDebugLevel()
	{
		return iDebugLevel;
	}

	public static synchronized void trace(int iDebugLevel, String strTag, String strMessage)
	{
		// A message passes when its level is 0 or below, or at least the global level; with the
		// global level at 2, level 1 is dropped and level 2 passes.
		if ((iDebugLevel <= 0) || (iDebugLevel >= DebugOutput.iDebugLevel))
		{
			// The methods are synchronized, so the flag is clear here and the spin ends at once.
			while (bAlreadyInTrace)
			{
			}
			
			bAlreadyInTrace = true;
			strOutput = getIndentString() + ">< " + strMessage;

			if (strTag.length() > 0)
			{
				strOutput = "[" + strTag + "] " + strOutput;
			}

			System.out.println(strOutput);

			bAlreadyInTrace = false;
		}
	}

	public static synchronized void traceNoIndent(int iDebugLevel, String strTag, String strMessage)
	{
		if ((iDebugLevel <= 0) || (iDebugLevel >= DebugOutput.iDebugLevel))
		{
			while (bAlreadyInTrace)
			{
			}
			
			bAlreadyInTrace = true;
			strOutput = strMessage;

			if (strTag.length() > 0)
			{
				strOutput = "[" + strTag + "] " + strOutput;
			}

			System.out.println(strOutput);

			bAlreadyInTrace = false;
		}
	}

	public static synchronized void traceIn(int iDebugLevel, String strTag, String strMessage)
	{
		if ((iDebugLevel <= 0) || (iDebugLevel >= DebugOutput.iDebugLevel))
		{
			while (bAlreadyInTrace)
			{
			}
			
			bAlreadyInTrace = true;
			strOutput = getIndentString() + ">> " + strMessage;

			if (strTag.length() > 0)
			{
				strOutput = "[" + strTag + "] " + strOutput;
			}

			System.out.println(strOutput);
			iIndentLevel++;

			bAlreadyInTrace = false;
		}
	}

	public static synchronized void traceOut(int iDebugLevel, String strTag, String strMessage)
	{
		// The depth is lowered before printing, so the closing line lines up with its opening
		// line, which traceIn printed before raising the depth.
		iIndentLevel--;

		if ((iDebugLevel <= 0) || (iDebugLevel >= DebugOutput.iDebugLevel))
		{
			while (bAlreadyInTrace)
			{
			}

			bAlreadyInTrace = true;
			strOutput = getIndentString() + "<< " + strMessage;

			if (strTag.length() > 0)
			{
				strOutput = "[" + strTag + "] " + strOutput;
			}

			System.out.println(strOutput);

            bAlreadyInTrace = false;
		}
	}
}
