/*
 * Runs, under Robolectric on an 800x480 landscape display, the engine calls reachable from the
 * Device that a Host-built activity sets up. It covers file round trips and asset reads, the audio
 * system's per-name players and volume controls, how pointer events are queued and later fired in
 * order, the format and indentation of trace lines (including two threads at once), and clipping
 * by a negative-height region. Four of the five tests build a Host first. Tests that check what
 * the engine prints read System.out through capture.
 */
package simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import simple.audio.AudioPlayer;
import simple.audio.AudioSystem;
import simple.debug.DebugOutput;
import simple.input.Pointers;
import simple.output.File;
import simple.output.FileSystem;
import simple.video.Graphics;
import simple.video.Image;
import sk.minotra.angrysoldiers.Host;
import sk.minotra.angrysoldiers.MyApplication;

/**
 * The engine's public calls on the Device the activity builds, and the clip the menus draw under.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EngineTest
{
	/**
	 * What the body prints to System.out.
	 */
	static String capture(Runnable pBody)
	{
		// Keeps the old stream so the finally can put it back even if the body throws; otherwise
		// later output would keep landing in this test's buffer.
		PrintStream pOld = System.out;
		ByteArrayOutputStream pBytes = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer as it is written.
		System.setOut(new PrintStream(pBytes, true));
		try
		{
			pBody.run();
		}
		finally
		{
			System.setOut(pOld);
		}
		return pBytes.toString();
	}

	@Test
	public void fileSystem()
	{
		FileSystem pFileSystem = new Host().pApp.getDevice().getFileSystem();
		assertFalse(pFileSystem.fileExistsAtPath("t.dat"));
		File pFile = pFileSystem.createFileAtPath("t.dat");
		// Written as int, string, bool; the reads below take them back in that same order.
		pFile.writeInt(258);
		pFile.writeString("abc");
		pFile.writeBool(true);
		pFile.close();
		assertTrue(pFileSystem.fileExistsAtPath("t.dat"));
		// Creating an existing file returns null instead of overwriting it.
		assertNull(pFileSystem.createFileAtPath("t.dat"));

		// Opening keeps the content (read and write)
		pFile = pFileSystem.openFileAtPath("t.dat");
		assertEquals(258, pFile.readInt());
		assertEquals("abc", pFile.readString());
		// One bool is still unread, so the end is not reached until it is read.
		assertFalse(pFile.endOfFile());
		assertTrue(pFile.readBool());
		assertTrue(pFile.endOfFile());
		pFile.close();
		pFile = pFileSystem.openFileAtPathForReadingOnly("t.dat");
		assertEquals(258, pFile.readInt());
		pFile.close();

		// Once the file is deleted, a read-only open returns null rather than creating the file.
		assertTrue(pFileSystem.deleteFileAtPath("t.dat"));
		assertFalse(pFileSystem.fileExistsAtPath("t.dat"));
		assertNull(pFileSystem.openFileAtPathForReadingOnly("t.dat"));

		// A level file among the assets: its body count, then the end
		assertFalse(pFileSystem.fileExistsAtPath("/assets/none.dat"));
		pFile = pFileSystem.openFileAtPathForReadingOnly("/assets/s1l1.dat");
		assertTrue(pFile.readByte() > 0);
		assertFalse(pFile.endOfFile());
		// Skipping far past the end leaves the file at its end without failing.
		pFile.skip(1000000);
		assertTrue(pFile.endOfFile());
		pFile.close();
	}

	@Test
	public void audioSystem() throws Exception
	{
		new Host();
		AudioSystem pAudioSystem = AudioSystem.getSingleton();
		// Players are kept per file name: the same name gives back the same player, and a
		// different name gives a different one.
		AudioPlayer pPlayer = pAudioSystem.getAudioPlayer("menu.mp3");
		assertSame(pPlayer, pAudioSystem.getAudioPlayer("menu.mp3"));
		assertNotSame(pPlayer, pAudioSystem.getAudioPlayer("game1.mp3"));
		// The player's MediaPlayer is reached by reflection so that Robolectric's shadow can
		// report its volume and playing state.
		Field pField = AudioPlayer.class.getDeclaredField("pMediaPlayer");
		pField.setAccessible(true);
		MediaPlayer pMediaPlayer = (MediaPlayer) pField.get(pPlayer);
		// Started by hand so that stopAll has something playing to stop.
		pMediaPlayer.start();
		pAudioSystem.muteAll();
		assertEquals(0f, shadowOf(pMediaPlayer).getLeftVolume(), 0);
		pAudioSystem.unmuteAll();
		assertEquals(1f, shadowOf(pMediaPlayer).getLeftVolume(), 0);
		pAudioSystem.stopAll();
		assertFalse(pMediaPlayer.isPlaying());
	}

	/**
	 * Pointer calls are tracked per pointer and queued; the Device's update fires them in order
	 * to the application (which traces each); a move is tracked but not handed on.
	 */
	@Test
	public void pointers()
	{
		Host pHost = new Host();
		MyApplication.pActiveScreen = null;
		Pointers pPointers = Pointers.getSingleton();
		// Nothing reaches the application while calls are only queued, so the output must hold no
		// MyApplication trace.
		String strQueued = capture(() ->
		{
			pPointers.pressPointer(0, 10, 20, 0, 0);
			pPointers.pressPointer(1, 30, 40, 0, 0);
			pPointers.dragPointer(1, 35, 45, 0, 0);
			pPointers.releasePointer(0, 11, 21, 0, 0);
			pPointers.movePointer(2, 50, 60, 0, 0);
		});
		assertFalse(strQueued.contains("MyApplication"));
		assertEquals(2, pPointers.getActivePointersCount());
		String strFired = capture(() -> pHost.pApp.getDevice().update());
		// The chain below needs every index to be found (iPress0 at least 0, each later one
		// larger) and in call order across both pointers.
		int iPress0 = strFired.indexOf("pointerPressed(10, 20)");
		int iPress1 = strFired.indexOf("pointerPressed(30, 40)");
		int iDrag1 = strFired.indexOf("pointerDragged(35, 45)");
		int iRelease0 = strFired.indexOf("pointerReleased(11, 21)");
		assertTrue(strFired, 0 <= iPress0 && iPress0 < iPress1 && iPress1 < iDrag1 && iDrag1 < iRelease0);
		assertFalse(strFired.contains("50, 60"));
		// The first update emptied the queue, so a second update fires nothing.
		assertTrue(capture(() -> pHost.pApp.getDevice().update()).isEmpty());

		// Orientation 1: (x, y) turns to (y, height - x), the height being 800 then
		pHost.pApp.getDevice().getScreen().setOrientation(1);
		pPointers.pressPointer(3, 100, 30, 0, 0);
		assertTrue(capture(() -> pHost.pApp.getDevice().update()).contains("pointerPressed(30, 700)"));
	}

	static int dashes(String strLine)
	{
		// Counts '-' by comparing lengths with and without them, e.g. "[T] -- >>" gives 9 - 7 = 2.
		return strLine.length() - strLine.replace("-", "").length();
	}

	/**
	 * Traces in and out, the tag and message its own.
	 */
	static void traceInAndOut(String strTag)
	{
		// 100000 in/out pairs make 200000 lines per call, 400000 for both threads.
		for (int i = 0; i < 100000; i++)
		{
			DebugOutput.traceIn(7, strTag, strTag);
			DebugOutput.traceOut(7, strTag, strTag);
		}
	}

	@Test
	public void debugOutput()
	{
		new Host();
		// Of the six calls below, only the level-3 trace prints nothing; the other five give the
		// lines checked here.
		DebugOutput.setDebugLevel(5);
		String[] astrLines = capture(() ->
		{
			DebugOutput.trace(3, "T", "low");
			DebugOutput.trace(0, "T", "system");
			DebugOutput.traceIn(7, "T", "in");
			DebugOutput.trace(7, "", "inside");
			DebugOutput.traceOut(7, "T", "out");
			DebugOutput.traceNoIndent(9, "T", "plain");
		}).split("\\R");
		// Reset before the asserts, so a failing assert still does not leave level 5 for later
		// tests.
		DebugOutput.setDebugLevel(0);
		assertEquals(5, astrLines.length);
		// Format: "[tag] ", an indent of spaces and dashes, then "><" for a plain trace, ">>" for
		// in and "<<" for out.
		assertTrue(astrLines[0], astrLines[0].matches("\\[T\\] [ -]*>< system"));
		assertTrue(astrLines[1], astrLines[1].matches("\\[T\\] [ -]*>> in"));
		// An empty tag drops the bracketed part and leaves only the leading space.
		assertTrue(astrLines[2], astrLines[2].matches(" [ -]*>< inside"));
		assertTrue(astrLines[3], astrLines[3].matches("\\[T\\] [ -]*<< out"));
		assertEquals("[T] plain", astrLines[4]);
		// traceIn deepens the indent by three dashes for the lines after it, and traceOut's line
		// is back at traceIn's depth: with d on the first line, the lines read d, d, d + 3, d.
		assertEquals(dashes(astrLines[0]), dashes(astrLines[1]));
		assertEquals(dashes(astrLines[0]) + 3, dashes(astrLines[2]));
		assertEquals(dashes(astrLines[0]), dashes(astrLines[3]));

		// Two threads at once, as the loop and the input: every line whole, the indent kept
		String[] astrBoth = capture(() ->
		{
			Thread pOther = new Thread(() -> traceInAndOut("B"));
			pOther.start();
			traceInAndOut("A");
			try
			{
				pOther.join();
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
			DebugOutput.trace(0, "T", "system");
		}).split("\\R");
		assertEquals(400001, astrBoth.length);
		for (int i = 0; i < 400000; i++)
			assertTrue(astrBoth[i], astrBoth[i].matches("\\[(A|B)\\] [ -]*(>>|<<) \\1"));
		// With every in matched by an out, the final trace is back at the starting depth.
		assertEquals(dashes(astrLines[0]), dashes(astrBoth[400000]));
	}

	/**
	 * A clip of negative height, set or intersected, is empty, as a menu table's while it opens:
	 * drawing under it changes no pixel.
	 */
	@Test
	public void negativeClipDrawsNothing()
	{
		Image pImage = new Image(20, 20);
		Graphics g = pImage.getGraphics();
		g.setColor(0xFFFFFF);
		// Height -5 makes the clip empty, so the full-image fill must leave every pixel untouched.
		g.setClipRegion(0, 10, 20, -5);
		g.fillRect(0, 0, 20, 20);
		g.setClipRegion(0, 0, 20, 20);
		// Intersecting a full clip with the negative region must empty it too.
		g.clipRegion(0, 10, 20, -5);
		g.fillRect(0, 0, 20, 20);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++)
				assertEquals(0, pImage.getPixelColor(x, y));
	}
}
