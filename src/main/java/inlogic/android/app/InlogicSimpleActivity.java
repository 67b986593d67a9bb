package inlogic.android.app;

import java.util.Vector;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import simple.core.Application;
import simple.input.Keys;
import simple.input.Pointers;
import simple.video.Screen;

/**
 * The program's start: creates the application, runs it while the activity shows, and feeds it
 * the touches and keys.
 */
public class InlogicSimpleActivity extends Activity
{
	/** The running activity. */
	public static InlogicSimpleActivity DEFAULT_ACTIVITY = null;
	/** false: the screen is kept on while the activity shows. */
	public static boolean bDisableWakeLock = false;
	/** Landscape sizes (width, height) the application has art for. */
	public static Vector<int[]> vecSupportedResolutions = new Vector<int[]>();

	private boolean bStarted = false;

	public static void addSupportedResolution(int iWidth, int iHeight)
	{
		vecSupportedResolutions.addElement(new int[] { iWidth, iHeight });
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		DEFAULT_ACTIVITY = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		new sk.minotra.angrysoldiers.MyApplication();
	}

	/**
	 * The first resume starts the application's loop, later ones resume it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (!bDisableWakeLock)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (bStarted)
			Application.getSingleton().resume();
		else
		{
			bStarted = true;
			Application.getSingleton().start();
		}
	}

	@Override
	protected void onPause()
	{
		Application.getSingleton().pause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onPause();
	}

	/**
	 * Each pointer goes to Pointers by its id, in the screen's logical pixels (unrotated frame).
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent)
	{
		Screen pScreen = Application.getSingleton().getDevice().getScreen();
		Pointers pPointers = Pointers.getSingleton();
		int iIndex = pEvent.getActionIndex();
		switch (pEvent.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				pPointers.pressPointer(pEvent.getPointerId(iIndex), pScreen.getLogicalX(pEvent.getX(iIndex)), pScreen.getLogicalY(pEvent.getY(iIndex)), 0, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				pPointers.releasePointer(pEvent.getPointerId(iIndex), pScreen.getLogicalX(pEvent.getX(iIndex)), pScreen.getLogicalY(pEvent.getY(iIndex)), 0, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < pEvent.getPointerCount(); i++)
					pPointers.dragPointer(pEvent.getPointerId(i), pScreen.getLogicalX(pEvent.getX(i)), pScreen.getLogicalY(pEvent.getY(i)), 0, 0);
				break;
		}
		return true;
	}

	/**
	 * A pointer moving without a press (hover).
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent pEvent)
	{
		if (pEvent.getActionMasked() != MotionEvent.ACTION_HOVER_MOVE)
			return false;
		Screen pScreen = Application.getSingleton().getDevice().getScreen();
		Pointers.getSingleton().movePointer(pEvent.getPointerId(0), pScreen.getLogicalX(pEvent.getX()), pScreen.getLogicalY(pEvent.getY()), 0, 0);
		return true;
	}

	/**
	 * The key's char when it has one, else its key code (BACK stays 4); MENU is the left soft key.
	 */
	private static int getKeyValue(int iKeyCode, KeyEvent pEvent)
	{
		if (iKeyCode == KeyEvent.KEYCODE_MENU)
			return Keys.KEY_FNLEFT;
		int iChar = pEvent.getUnicodeChar();
		return (iChar != 0) ? iChar : iKeyCode;
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent pEvent)
	{
		if (pEvent.getRepeatCount() == 0)
			Keys.getSingleton().pressKey(getKeyValue(iKeyCode, pEvent));
		return true;
	}

	@Override
	public boolean onKeyUp(int iKeyCode, KeyEvent pEvent)
	{
		Keys.getSingleton().releaseKey(getKeyValue(iKeyCode, pEvent));
		return true;
	}
}
