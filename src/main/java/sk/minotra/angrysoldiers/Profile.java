package sk.minotra.angrysoldiers;

import simple.debug.DebugOutput;
import simple.output.File;
import simple.output.FileSystem;

/**
 * Static settings and progress, stored as one file; nothing here is per instance.
 */
public class Profile 
{
	/**
	 * Filename of the Profile
	 */
	final static String FILENAME = "as_profile";
	

	//Music is ON or OFF
	/**
	 * Music ON
	 */
	public static boolean bMusic = false;
	/**
	 * Vibrations ON
	 */
	public static boolean bVibrations = true;

	/**
	 * Number of acts = 3
	 */
	static final int MAX_ACT = 3;
	/**
	 * Number of levels per acts = 20
	 */
	static final int MAX_LEV = 20;
	
	/**
	 * Current total scores = ACTS
	 */
	public static int aiActScores[] = new int[MAX_ACT];
	/**
	 * Current total stars = ACTS
	 */
	public static short aisActStars[] = new short[MAX_ACT];
	
	/**
	 * Scores for each level
	 */
	public static int aiLevelScores[][] = new int[MAX_ACT][MAX_LEV];
	/**
	 * Stars for each level
	 */
	public static short aisLevelStars[][] = new short[MAX_ACT][MAX_LEV];

	/**
	 * Total current stars
	 */
	public static short sTotalStars;
	
	/** Total stars in the previous step */
	public static short sPrevTotalStars;
	
	/**
	 * Set all scores to 0
	 */
	
	static
	{
		// Loop bounds use aiLevelScores, so act arrays and level arrays must keep the same MAX_ACT
		// length.
		for(int i = aiLevelScores.length-1; i>=0; i--)
		{
			aiActScores[i] = 0;
			aisActStars[i] = 0;
			
			for(int j = aiLevelScores[i].length-1;j>=0;j--)
			{
				aiLevelScores[i][j] = 0;
				aisLevelStars[i][j] = 0;
			}
		}
		
		sTotalStars = 0;
		sPrevTotalStars = 0;
	}
	
	/**
	 * Recalculate the stage scores
	 */
	public static void recalcStageScores()
	{
		// Rebuilds act totals and the overall star total from the per-level values; act and total
		// stars are held in shorts.
		sTotalStars = 0;
		
		for(int i = aiLevelScores.length-1; i>=0; i--)
		{
			aiActScores[i] = 0;
			aisActStars[i] = 0;
			
			for(int j = aiLevelScores[i].length-1;j>=0;j--)
			{
				aiActScores[i] += aiLevelScores[i][j];
				aisActStars[i] += aisLevelStars[i][j];
			}
			
			sTotalStars += aisActStars[i];
		}
	}
	
	/**
	 * Compare strings ignoring the upper an lower case
	 * Applied to case where the string literal is known to be in lower case
	 * @param sText - string
	 * @param sOther - string literal - known case
	 * @return boolean - true if equals
	 */
	public static boolean equalsIgnoreCase(String sText, String sOther)
	{
		//convert sText to lower case (because the sOther should be in the same case)
		return sText.toLowerCase().compareTo(sOther) == 0;
	}
	
	//##############################################
	//##############################################
	//FILE OPERATIONS
	//##############################################
	//##############################################
	
	
	//-------------------------------------------------
	// SAVE the profile
	//-------------------------------------------------
	public static void save()
	{
		DebugOutput.traceIn(50, "Profile", "save()");

		//get the fileSystem
    	FileSystem pFileSystem = FileSystem.getSingleton();
    	
    	//delete the old version
    	pFileSystem.deleteFileAtPath(FILENAME);
    	
    	//save the record
    	File pFile = pFileSystem.createFileAtPath(FILENAME);
    	
    	//------------------------------------
    	// WRITE
    	//------------------------------------
    	pFile.writeBool(bMusic);
    	// Field order and types must match load() exactly: acts and levels go from last to first.
    	// Changing MAX_ACT or MAX_LEV makes older files unreadable in this layout.
    	pFile.writeBool(bVibrations);

    	for(int i = aiLevelScores.length-1; i>=0; i--)
		{	
    		//Scores
    		pFile.writeInt(aiActScores[i]);
    		pFile.writeShort(aisActStars[i]);
    		
			for(int j = aiLevelScores[i].length-1;j>=0;j--)
			{
				pFile.writeInt(aiLevelScores[i][j]);
				pFile.writeShort(aisLevelStars[i][j]);
			}
		}
    	
    	pFile.writeShort(sTotalStars);
    	pFile.writeShort(sPrevTotalStars);
    	
    	pFile.close();
		
		DebugOutput.traceOut(50, "Profile", "save()");
	}	
	
	//-------------------------------------------------
	//LOAD the profile, if it exists
	//-------------------------------------------------
	public static void load()
	{
		DebugOutput.traceIn(50, "Profile", "load()");
				
		File pFile;
    	
    	//get the fileSystem
    	FileSystem pFileSystem = FileSystem.getSingleton();		
    	
    	//try to open it for reading
    	pFile = pFileSystem.openFileAtPathForReadingOnly(FILENAME);
    	
    	// Without a file every value keeps its static default: zero scores, music off, vibrations
    	// on.
    	if(pFile != null)
    	{		
	    	//------------------------------------
	    	// READ
	    	//------------------------------------
    		bMusic = pFile.readBool();
    		bVibrations = pFile.readBool();
        	
        	for(int i = aiLevelScores.length-1; i>=0; i--)
    		{	
        		//Scores
        		aiActScores[i] = pFile.readInt();
        		aisActStars[i] = pFile.readShort();
        		
    			for(int j = aiLevelScores[i].length-1;j>=0;j--)
    			{
    				aiLevelScores[i][j] = pFile.readInt();
    				aisLevelStars[i][j] = pFile.readShort();
    			}
    		}
        	
        	sTotalStars = pFile.readShort();
        	sPrevTotalStars = pFile.readShort();
        	
	    	pFile.close();
	    	
    		DebugOutput.traceOut(50, "Profile", "save()");
    	}
	}	
}
