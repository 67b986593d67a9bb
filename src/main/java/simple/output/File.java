/*
 * Wraps one open file as layered Java streams and reads or writes big-endian primitives and
 * modified-UTF-8 strings through DataInputStream and DataOutputStream. FileSystem builds the full
 * name and then calls create, open or openForReadingOnly, which choose between an app-private
 * file, reached through the default activity, and a read-only class-path resource for names
 * beginning with /assets. The read, write and skip methods use the stream fields those calls set.
 * When the stream they need is null they do nothing or return a zero-like default, and they print
 * errors rather than throw them.
 */
package simple.output;

import android.content.Context;

import inlogic.android.app.InlogicSimpleActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class File
{
	private ByteArrayOutputStream pDataArray = null;
	private InputStream pInputStream = null;
	private DataOutputStream pDataOutputStream = null;
	private DataInputStream pDataInputStream = null;
	private FileInputStream pFileInputStream = null;
	private FileOutputStream pFileOutputStream = null;
	private BufferedInputStream pBufferedInputStream = null;
	private BufferedOutputStream pBufferedOutputStream = null;
	byte aRecord[] = null;

	File(FileSystem pFileSystemI)
	{ 
		pFileInputStream = null;
		pDataInputStream = null;
		pFileOutputStream = null;
		pDataOutputStream = null;
	}

	/**
	 * Runs close when the collector reclaims the object, so streams left open are still flushed,
	 * though the timing is not guaranteed.
	 */
	@Override
	protected void finalize() 
			throws Throwable
	{
		close();
	}

	/**
	 * Opens the file for writing from its start; MODE_PRIVATE replaces any existing content. Asset
	 * names are refused with false because resources cannot be written, and on any failure the
	 * partly built chain is closed.
	 */
	boolean create(String sFileNameI) 
	{
		System.out.println("> File.create(" + sFileNameI + ")");  
		boolean bRetVal;

		try
		{
			if (FileSystem.isFromAssets(sFileNameI))
				bRetVal = false;
			else
			{
				pFileOutputStream = InlogicSimpleActivity.DEFAULT_ACTIVITY.openFileOutput(sFileNameI, Context.MODE_PRIVATE);
				pBufferedOutputStream = new BufferedOutputStream(pFileOutputStream);
				// Written bytes wait in the buffer until it fills or close flushes it.
				pDataOutputStream = new DataOutputStream(pBufferedOutputStream);

				bRetVal = true;
			}
		}
		catch (Throwable t) 
		{
			bRetVal = false;
			t.printStackTrace();
			close();
		}

		System.out.println("< File.create(" + sFileNameI + ") = " + ((bRetVal) ? "TRUE" : "FALSE")); 
		return bRetVal;
	}

	/**
	 * Pairs an output stream in append mode with an input stream on the same app file, so writes
	 * land at the end while reads start at the beginning. The output side is opened first because
	 * MODE_APPEND creates a missing file, which the later openFileInput then finds. Asset names
	 * get only an input stream, so writes on the result are skipped.
	 */
	boolean open(String sFileNameI)
	{
		System.out.println("> File.open(" + sFileNameI + ")");   
		boolean bRetVal;

		try 
		{
            //if the filename starts with "/assets" then prepare to read from assets
        	if (FileSystem.isFromAssets(sFileNameI))
            {
                pInputStream = InlogicSimpleActivity.class.getResourceAsStream(sFileNameI);
        		pDataInputStream = new DataInputStream(pInputStream);

				bRetVal = true;            
            }
			else
			{
				pFileOutputStream = InlogicSimpleActivity.DEFAULT_ACTIVITY.openFileOutput(sFileNameI, Context.MODE_APPEND);
				pBufferedOutputStream = new BufferedOutputStream(pFileOutputStream);
				pDataOutputStream = new DataOutputStream(pBufferedOutputStream);

				pFileInputStream = InlogicSimpleActivity.DEFAULT_ACTIVITY.openFileInput(sFileNameI);
				pBufferedInputStream = new BufferedInputStream(pFileInputStream);
				pDataInputStream = new DataInputStream(pBufferedInputStream);

				bRetVal = true;
			}
        } 
        catch (Throwable e) 
        {
        	bRetVal = false;
			close();
        }

        System.out.println("< File.open(" + sFileNameI + ") = " + ((bRetVal) ? "TRUE" : "FALSE"));   
        return bRetVal;
	}

	/**
	 * Like open but with no output side, so a missing app file makes openFileInput throw and the
	 * method return false.
	 */
	boolean openForReadingOnly(String sFileNameI)
	{
		System.out.println("> openForReadingOnly(" + sFileNameI + ")");   
		boolean bRetVal;

		try 
		{
            if (FileSystem.isFromAssets(sFileNameI))
            {
                pInputStream = InlogicSimpleActivity.class.getResourceAsStream(sFileNameI);
        		pDataInputStream = new DataInputStream(pInputStream);

				bRetVal = true;            
            }
			else
			{
				pFileInputStream = InlogicSimpleActivity.DEFAULT_ACTIVITY.openFileInput(sFileNameI);
				pBufferedInputStream = new BufferedInputStream(pFileInputStream);
				pDataInputStream = new DataInputStream(pBufferedInputStream);

				bRetVal = true;
			}
        } 
        catch (Throwable e) 
        {
        	bRetVal = false;
			close();
        }

        System.out.println("< openForReadingOnly(" + sFileNameI + ") = " + ((bRetVal) ? "TRUE" : "FALSE"));   
        return bRetVal;
	}

	/**
	 * The read methods return 0, false or an empty string both for real data and for failures;
	 * this check is how a caller tells the two apart.
	 */
	public boolean endOfFile()
	{
		try
		{
			return pDataInputStream == null || pDataInputStream.available() == 0;
		}
		catch (Exception e)
		{
			return true;
		}
	}

	/**
	 * Each output layer is flushed before it is closed so buffered bytes reach the file, and every
	 * layer has its own try so one failure does not stop the rest from closing.
	 */
	public void close()
	{
		System.out.println("> File.close()");   

		if (pDataInputStream != null)
		{
			try 
			{
				pDataInputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		if (pBufferedInputStream != null)
		{
			try 
			{
				pBufferedInputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		if (pFileInputStream != null)
		{
			try 
			{
				pFileInputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		if (pInputStream != null)
		{
			try 
			{
				pInputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		if (pDataOutputStream != null)
		{
			try 
			{
				pDataOutputStream.flush();
				pDataOutputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		if (pBufferedOutputStream != null)
		{
			try 
			{
				pBufferedOutputStream.flush();
				pBufferedOutputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		if (pFileOutputStream != null)
		{
			try 
			{
				pFileOutputStream.flush();
				pFileOutputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		pFileInputStream = null;
		pDataInputStream = null;
		pFileOutputStream = null;
		pDataOutputStream = null;
		
		System.out.println("< File.close()");   
	}

	/**
	 * The number of bytes actually skipped, which can be fewer near the end, is not reported back.
	 */
	public void skip(long lBytesI)
	{
		if (pDataInputStream != null)
			try 
			{
				pDataInputStream.skip(lBytesI);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	}

	public void writeChar(char cValI)
	{
		if (pDataOutputStream != null)
			try 
			{
				pDataOutputStream.writeChar(cValI);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	}

	/**
	 * Unlike writeChar(char), which writes two bytes, this overload writes one: (byte)65 gives
	 * 0x41 while 'A' gives 0x00 0x41. Read it back with readByte.
	 */
	public void writeChar(byte bValI)
	{
		if (pDataOutputStream != null)
			try 
			{
				pDataOutputStream.writeByte(bValI);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	}

	/**
	 * Most significant byte first: 258 is written as 00 00 01 02.
	 */
	public void writeInt(int iValI)
	{
		if (pDataOutputStream != null)
			try 
			{
				pDataOutputStream.writeInt(iValI);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	}

	public void writeShort(short sValI)
	{
		if (pDataOutputStream != null)
			try 
			{
				pDataOutputStream.writeShort(sValI);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	}

	public void writeLong(long lValI)
	{
		if (pDataOutputStream != null)
			try 
			{
				pDataOutputStream.writeLong(lValI);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	}

	public void writeBool(boolean bValI)
	{
		if (pDataOutputStream != null)
			try 
			{
				pDataOutputStream.writeBoolean(bValI);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	}

	/**
	 * writeUTF stores a two-byte length and then modified UTF-8, so "Hi" takes four bytes; an
	 * encoding longer than 65535 bytes throws, and that exception is only printed.
	 */
	public void writeString(String sValI)
	{
		if (pDataOutputStream != null)
			try 
			{
				pDataOutputStream.writeUTF(sValI);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	}

	/**
	 * End of file also lands in the catch, so a 0 here may mean nothing was read.
	 */
	public char readChar()
	{
		char cVal = 0;
		
		if (pDataInputStream == null)
			return cVal;
		
		try
		{
			cVal = pDataInputStream.readChar();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return cVal;
	}

	public byte readByte()
	{
		byte bVal = 0;
		
		if (pDataInputStream == null)
			return bVal;
		
		try
		{
			bVal = pDataInputStream.readByte();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return bVal;
	}

	public int readInt()
	{
		int iVal = 0;
		
		if (pDataInputStream == null)
			return iVal;
		
		try
		{
			iVal = pDataInputStream.readInt();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return iVal;
	}

	public short readShort()
	{
		short sVal = 0;
		
		if (pDataInputStream == null)
			return sVal;
		
		try
		{
			sVal = pDataInputStream.readShort();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return sVal;
	}

	public long readLong()
	{
		long lVal = 0;
		
		if (pDataInputStream == null)
			return lVal;
		
		try
		{
			lVal = pDataInputStream.readLong();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return lVal;
	}

	public boolean readBool()
	{
		boolean bVal = false;
		
		if (pDataInputStream == null)
			return bVal;
		
		try
		{
			bVal = pDataInputStream.readBoolean();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return bVal;
	}

	/**
	 * Expects the length-prefixed form that writeString produces.
	 */
	public String readString()
	{
		String sVal = "";

		if (pDataInputStream == null)
			return sVal;

		try
		{
			sVal = pDataInputStream.readUTF();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return sVal;
	}
	
}
