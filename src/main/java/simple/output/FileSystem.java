/*
 * Maps names to app-private files or, for names starting with /assets, to read-only class-path
 * resources, and hands out File objects opened on them. Each create or open helper first calls
 * fileExistsAtPath: create needs the name absent and both open variants need it present, otherwise
 * they return null. Names are prefixed with the current directory string before they reach File or
 * deleteFile.
 */
package simple.output;

import inlogic.android.app.InlogicSimpleActivity;

import java.io.FileInputStream;
import java.io.InputStream;

import simple.core.Application;
import simple.core.Device;
import simple.debug.DebugOutput;
import simple.events.Event;

/**
 * Implements Simple's file system utilities
 */
public class FileSystem
{
	/*================================
		Events
	================================*/
	public static final int EVENT_FILE_CREATION_FAILED					= 1200;
	public static final int EVENT_FILE_OPEN_FAILED						= 1201;
	public static final int EVENT_FILE_DELETE_FAILED					= 1202;
	public static final int EVENT_DIR_SET_FAILED						= 1203;

	/*================================
		Members
	================================*/
	/** Singleton pointer */
	private static FileSystem pSingleton;
	/**
	 * Prepended verbatim: "data/" and "save.dat" give "data/save.dat".
	 */
	private String sCurrentDirectory;

	Device pDevice;

	public FileSystem(Device pDeviceI)
	{
		/* Keep device */
		pDevice = pDeviceI;
		pSingleton = this;
		sCurrentDirectory = "";
	}

	@Override
	protected void finalize() 
			throws Throwable
	{
	}

	public String getCurrentDirectory()
	{ return sCurrentDirectory; }

	public boolean setCurrentDirectory(String sDirectoryPathI)
	{
		sCurrentDirectory = sDirectoryPathI;
		return true;
	}

	public String getApplicationRoot()
	{ 
		return "";
	}

	/**
	 * Case-insensitive prefix test, so "/Assets/x" and "/ASSETSfoo" both count.
	 */
	static boolean isFromAssets(String sFileNameI)
	{
		return sFileNameI.toLowerCase().startsWith("/assets");
	}

	/**
	 * Existence is proved by opening the target. A null resource stream means no asset, and
	 * openFileInput throws for a missing app file, which the catch turns into false. Asset names
	 * are checked without the directory prefix.
	 */
	public boolean fileExistsAtPath(String sPathI)
	{
		boolean bRetVal;
		InputStream pInputStream = null;
		boolean bInputStreamOpened = false;
		FileInputStream pFileInputStream = null;
		boolean bFileInputStreamOpened = false;

		try
		{
            //if the filename starts with "/assets" then prepare to read from assets
			if (isFromAssets(sPathI))
			{
				pInputStream = Application.class.getResourceAsStream(sPathI);
	            bInputStreamOpened = true;

	            if (pInputStream != null)
	            	bRetVal = true;
	            else
	            	bRetVal = false;
			}
			else
			{
				sPathI = sCurrentDirectory + sPathI;
				
				pFileInputStream = InlogicSimpleActivity.DEFAULT_ACTIVITY.openFileInput(sPathI);
				bFileInputStreamOpened = true;

				if (pFileInputStream != null)
	            	bRetVal = true;
	            else
	            	bRetVal = false;
			}
		}
		catch (Throwable t)
		{
			bRetVal = false;
		}
		finally
		{
			if (bInputStreamOpened)
				try 
				{ 
					pInputStream.close(); 
				} 
				catch (Exception e) {}

			if (bFileInputStreamOpened)
				try 
				{ 
					pFileInputStream.close(); 
				} 
				catch (Exception e) {}
		}

		System.out.println("FileSystem.fileExistsAtPath(" + sPathI + ") = " + ((bRetVal) ? "TRUE" : "FALSE"));  

		return bRetVal;
	}

  	/**
  	 * The File is returned whatever create reports; if create failed it holds no output stream and
  	 * its writes are skipped.
  	 */
  	public File createFileAtPath(String sPathI)
	{
		File pFile;

		System.out.println("FileSystem.createFileAtPath(" + sPathI + ")");  

		if (fileExistsAtPath(sPathI))
		{
			pFile = null;
		}
		else
		{
			String sFullPath = sCurrentDirectory + sPathI;
			pFile = new File(this);						
			pFile.create(sFullPath);
		}

		return pFile;	
	}

	public File openFileAtPath(String sPathI)
	{
		System.out.println("FileSystem.openFileAtPath(" + sPathI + ")");  

		File pFile;

		if (!fileExistsAtPath(sPathI))
		{
			pFile = null;
		}
		else
		{
			String sFullPath = sCurrentDirectory + sPathI;
			pFile = new File(this);
			pFile.open(sFullPath);
		}

		return pFile;	
	}

	public File openFileAtPathForReadingOnly(String sPathI)
	{
		System.out.println("FileSystem.openFileAtPathForReadingOnly(" + sPathI + ")");  

		File pFile;

		if (!fileExistsAtPath(sPathI))
		{
			pFile = null;
		}
		else
		{
			String sFullPath = sCurrentDirectory + sPathI;
			pFile = new File(this);
			pFile.openForReadingOnly(sFullPath);
		}

		return pFile;	
	}

	/**
	 * deleteFile returns false when the file is absent or cannot be removed.
	 */
	public boolean deleteFileAtPath(String sPathI)
	{
		boolean bRetVal;
		
		String sFullPath = sCurrentDirectory + sPathI;
		bRetVal = InlogicSimpleActivity.DEFAULT_ACTIVITY.deleteFile(sFullPath);
		
		System.out.println("FileSystem.deleteFileAtPath(" + sFullPath + ") = " + ((bRetVal) ? "TRUE" : "FALSE")); 
		
		return bRetVal;
	}

	/**
	 * The most recently constructed instance, or null before any exists.
	 */
	public static FileSystem getSingleton()
	{ return pSingleton; }

	/**
	 * Compares against the class's qualified name as a literal, so moving or renaming the class
	 * means changing it.
	 */
	public static boolean isEventSender(Event eventI)
	{ 
		DebugOutput.trace(DebugOutput.DEBUG_LEVEL_SIMPLE_CALL, "SIMPLE", "FileSystem.isEventSender()");
		return (eventI.getModuleName().compareTo("simple.output.FileSystem") == 0);
	}

}
