package sk.minotra.angrysoldiers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import at.emini.physics2D.Body;
import at.emini.physics2D.util.FXUtil;
import at.emini.physics2D.util.FXVector;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Playing levels of act 1 from the start: shots, special shots and the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayTest
{
	static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;

	/**
	 * A field of the game's objects, private ones too.
	 */
	static Object field(Object pObject, String strName) throws Exception
	{
		Field pField = pObject.getClass().getDeclaredField(strName);
		pField.setAccessible(true);
		return pField.get(pObject);
	}

	static int data(ScreenGame pGame, Body pBody, String strName) throws Exception
	{
		return ((Number) field(pGame.hashObjectsData.get(pBody), strName)).intValue();
	}

	/**
	 * Ticks until the condition holds (at most 400 ticks).
	 */
	static void until(Host pHost, BooleanSupplier pCondition)
	{
		for (int i = 0; i < 400 && !pCondition.getAsBoolean(); i++)
			pHost.tick(1);
		assertTrue(pCondition.getAsBoolean());
	}

	/**
	 * The bodies of the given shot type in the world.
	 */
	static int count(ScreenGame pGame, int iType) throws Exception
	{
		int iCount = 0;
		for (Body pBody : pGame.pEminiWorld.getBodies())
			if (pGame.hashObjectsData.get(pBody) != null && data(pGame, pBody, "bType") == iType)
				iCount++;
		return iCount;
	}

	/**
	 * From the start (language, logo, splash) through Play, act 1 and the level select to the
	 * level's ready text; the levels before it get a star so it is open.
	 */
	static ScreenGame startLevel(Host pHost, int iLevel)
	{
		MyApplication.pActiveScreen = null;
		until(pHost, () -> MyApplication.pActiveScreen instanceof ScreenSplash && ((ScreenSplash) MyApplication.pActiveScreen).iMode == 2);
		while (!(MyApplication.pActiveScreen instanceof ScreenMenu))
			pHost.key(FIRE);
		for (int i = 0; i < 19; i++)
			Profile.aisLevelStars[0][i] = 1;
		ScreenMenu pMenu = (ScreenMenu) MyApplication.pActiveScreen;
		for (int iMode : new int[] { 2, 7, 8 })
		{
			until(pHost, () -> pMenu.iMode == iMode && MenuAnimation.iState == 0);
			for (int i = 1; iMode == 8 && i < iLevel; i++)
				pHost.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			pHost.key(FIRE);
		}
		return readyLevel(pHost);
	}

	/**
	 * Waits for the game's ready text, then starts playing.
	 */
	static ScreenGame readyLevel(Host pHost)
	{
		ScreenGame pGame = (ScreenGame) MyApplication.pActiveScreen;
		until(pHost, () -> pGame.iMode == pGame.MODE_READY && MenuAnimation.iState == 0);
		assertNotNull(pGame.strLevelText);
		pHost.key(FIRE);
		assertEquals(pGame.MODE_GAME, pGame.iMode);
		return pGame;
	}

	/**
	 * Holds fire for the given ticks, then releases it: the new shot.
	 */
	static Body shoot(Host pHost, ScreenGame pGame, int iTicks)
	{
		pHost.keyDown(FIRE);
		pHost.tick(iTicks - 1);
		pHost.keyUp(FIRE);
		assertNotNull(pGame.pShot);
		return pGame.pShot;
	}

	/**
	 * Level 1 loads, the cannon aims by touch button and keys, a charged shot flies
	 * under gravity onto the enemy, which is destroyed: score, particles and sounds follow.
	 */
	@Test
	public void playShotDestroysEnemy() throws Exception
	{
		Host pHost = new Host();
		ScreenGame pGame = startLevel(pHost, 1);
		assertEquals(4, pGame.pEminiWorld.getBodyCount());
		assertEquals(1, pGame.vectEnemies.size());
		assertEquals(6500, field(pGame, "iMaxLevelScore"));
		assertArrayEquals(new byte[] { 5, 5, 5, 5, 5, 0, 0, 0, 0, 0 }, (byte[]) field(pGame, "abLevelShots"));
		assertFalse(((Vector) field(pGame, "vecStageSpritesTop")).isEmpty());
		assertFalse(((Vector) field(pGame, "vecStageSpritesMiddle")).isEmpty());

		// Aim up with the touch button (bottom left), back down with the key.
		int iButton = Resources.pSprMenuTouchButtons.getHeight();
		pHost.touch(MotionEvent.ACTION_DOWN, iButton / 2, 480 - iButton / 2);
		pHost.tick(4);
		pHost.touch(MotionEvent.ACTION_UP, iButton / 2, 480 - iButton / 2);
		assertEquals(-50, field(pGame, "iPlayerAngle"));
		assertEquals(-50, FXUtil.angleInDegrees2FX(pGame.pCanonBody.rotation2FX()));
		pHost.keyDown(KeyEvent.KEYCODE_DPAD_DOWN);
		pHost.tick(4);
		pHost.keyUp(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(-45, field(pGame, "iPlayerAngle"));

		// Charge while fire is held, shoot on release.
		pHost.keyDown(FIRE);
		pHost.tick(31);
		assertEquals(8000, field(pGame, "iShotPower"));
		assertNull(pGame.pShot);
		ShadowSoundPool pSounds = Shadow.extract(Sounds.pSoundPool);
		pSounds.clearPlayed();
		pHost.keyUp(FIRE);
		Body pShot = pGame.pShot;
		assertNotNull(pShot);
		assertEquals(0, field(pGame, "iShotPower"));
		assertEquals(0, ((byte[]) field(pGame, "abLevelShots"))[4]);

		// The shot rises, falls and hits the enemy; the camera follows it.
		int iStartX = pShot.positionFX().xAsInt();
		int iStartY = pShot.positionFX().yAsInt();
		int iTopY = iStartY;
		while (pGame.pShot == pShot && pGame.vectEnemies.size() == 1)
		{
			pHost.tick(1);
			iTopY = Math.min(iTopY, pShot.positionFX().yAsInt());
		}
		assertTrue(iTopY < iStartY - 50);
		assertTrue(pShot.positionFX().yAsInt() > iTopY + 50);
		assertTrue(pShot.positionFX().xAsInt() > iStartX + 300);
		assertTrue(pGame.iSceneOffsetXFX > 0);
		assertEquals(0, pGame.vectEnemies.size());
		int iScore = (Integer) field(pGame, "iLevelScore");
		assertTrue(iScore > 5000);
		// Three stars in the score bar.
		assertEquals(3, Common.barValueL(iScore, 6500, 3));
		// The shot (concrete) splashes particles.
		Particles pParticles = Particles.getInstance();
		boolean bSplash = false;
		for (int i = 0; i < pParticles.aiPartCol.length; i++)
			bSplash |= pParticles.aiPartCol[i] == 0x787776 && pParticles.afpPartX[i] != -1979;
		assertTrue(bSplash);
		// Sounds of the shot and the explosion, at rates from 0.8 up.
		assertTrue(((List) field(pSounds, "playedSounds")).size() >= 2);
		for (ShadowSoundPool.Playback pPlayback : (List<ShadowSoundPool.Playback>) field(pSounds, "playedSounds"))
			assertTrue(pPlayback.rate >= 0.8f);
	}

	/**
	 * The heading of a velocity in degrees, clockwise on screen.
	 */
	static double heading(FXVector pVelocity)
	{
		return Math.toDegrees(Math.atan2(pVelocity.yFX, pVelocity.xFX));
	}

	/**
	 * From the game back to the level select through the pause menu, on to a later level.
	 */
	static ScreenGame nextLevel(Host pHost, int iSteps)
	{
		pHost.key(KeyEvent.KEYCODE_BACK);
		until(pHost, () -> MenuAnimation.iState == 0);
		pHost.key(KeyEvent.KEYCODE_DPAD_UP);
		pHost.key(FIRE);
		until(pHost, () -> MyApplication.pActiveScreen instanceof ScreenMenu && ((ScreenMenu) MyApplication.pActiveScreen).iMode == 8 && MenuAnimation.iState == 0);
		for (int i = 0; i < iSteps; i++)
			pHost.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		pHost.key(FIRE);
		return readyLevel(pHost);
	}

	/**
	 * Fire in flight splits a cluster shot into three parts (level 6), bursts an
	 * exploding shot into a ring of parts (level 9) and turns an angle shot's path (level 13);
	 * a second fire in the same flight does nothing.
	 */
	@Test
	public void specialShotsOncePerShot() throws Exception
	{
		Host pHost = new Host();
		ScreenGame pGame = startLevel(pHost, 6);
		Body pShot = shoot(pHost, pGame, 32);
		assertEquals(pGame.OBJ_SHOT_CLUSTER, data(pGame, pShot, "bType"));
		pHost.tick(15);
		pHost.key(FIRE);
		assertEquals(0, count(pGame, pGame.OBJ_SHOT_CLUSTER));
		assertEquals(3, count(pGame, pGame.OBJ_SHOT_CLUSTER_PART));
		int iBodies = pGame.pEminiWorld.getBodyCount();
		pHost.key(FIRE);
		assertEquals(3, count(pGame, pGame.OBJ_SHOT_CLUSTER_PART));
		assertEquals(iBodies, pGame.pEminiWorld.getBodyCount());

		pGame = nextLevel(pHost, 3);
		pShot = shoot(pHost, pGame, 32);
		assertEquals(pGame.OBJ_SHOT_EXPLODING, data(pGame, pShot, "bType"));
		pHost.tick(15);
		pHost.key(FIRE);
		// The shot itself blows up; its parts take over.
		assertNull(pGame.pShot);
		assertTrue(data(pGame, pShot, "iEnergy") < 0);
		assertTrue(count(pGame, pGame.OBJ_SHOT_EXPLODING_PART) >= 16);
		// The parts fly out to all sides.
		int iSides = 0;
		for (Body pBody : pGame.pEminiWorld.getBodies())
		{
			if (data(pGame, pBody, "bType") == pGame.OBJ_SHOT_EXPLODING_PART)
			{
				double dHeading = heading(pBody.velocityFX());
				iSides |= 1 << (int) Math.floor((dHeading + 180) / 90);
			}
		}
		assertEquals(15, iSides);
		iBodies = pGame.pEminiWorld.getBodyCount();
		pHost.key(FIRE);
		assertTrue(pGame.pEminiWorld.getBodyCount() <= iBodies);

		pGame = nextLevel(pHost, 4);
		pShot = shoot(pHost, pGame, 32);
		assertEquals(pGame.OBJ_SHOT_PIERCING, data(pGame, pShot, "bType"));
		pHost.tick(15);
		double dHeading = heading(pShot.velocityFX());
		pHost.key(FIRE);
		Body pTurned = pGame.pShot;
		assertNotSame(pShot, pTurned);
		assertEquals(1, count(pGame, pGame.OBJ_SHOT_BASIC));
		assertEquals(0, count(pGame, pGame.OBJ_SHOT_PIERCING));
		assertEquals(dHeading + 45, heading(pTurned.velocityFX()), 4);
		dHeading = heading(pTurned.velocityFX());
		pHost.key(FIRE);
		assertSame(pTurned, pGame.pShot);
		assertEquals(dHeading, heading(pTurned.velocityFX()), 4);
	}

	/**
	 * Scroll keys with their run-out, drag and fling, the enemy locator arrow, zoom
	 * ('#' and its button), camera return ('*' and its button), the view following the shot.
	 */
	@Test
	public void cameraMovesAndFollowsShot() throws Exception
	{
		Host pHost = new Host();
		ScreenGame pGame = startLevel(pHost, 1);
		int iMin = pGame.iSceneOffsetXFXMin;
		assertEquals(iMin, pGame.iSceneOffsetXFX);

		// Held right scrolls faster and faster, then runs out after release.
		pHost.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		pHost.tick(50);
		pHost.keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		int iOffset = pGame.iSceneOffsetXFX;
		assertTrue(iOffset > iMin + 8000);
		pHost.tick(20);
		assertTrue(pGame.iSceneOffsetXFX > iOffset);
		assertEquals(0, pGame.iSceneOffsetIncXFX);
		// The enemy is off screen on the left: its red arrow at the left edge.
		Body pEnemy = (Body) pGame.vectEnemies.get(0);
		int iEnemyY = pGame.getInScale(pEnemy.positionFX().yAsInt()) - (pGame.iSceneOffsetYFX >> 4);
		assertEquals(0xFF0000, Host.screenshot(pHost.pActivity, 800, 480).getPixel(6, iEnemyY) & 0xFFFFFF);

		// The camera button (left of the middle, bottom row) returns the camera to the start.
		int iW = Resources.pSprMenuFncIcons.getWidth();
		int iY = 480 - Resources.pSprMenuTouchButtons.getHeight() / 2;
		pHost.tap(400 - iW / 2, iY);
		assertTrue(pGame.bReturnCamera);
		until(pHost, () -> !pGame.bReturnCamera);
		assertEquals(iMin, pGame.iSceneOffsetXFX);

		// A drag moves the scene with the finger, the release flings it on; '*' returns it.
		pHost.touch(MotionEvent.ACTION_DOWN, 400, 240);
		pHost.touch(MotionEvent.ACTION_MOVE, 300, 240);
		assertEquals(iMin + (100 << 4), pGame.iSceneOffsetXFX);
		pHost.touch(MotionEvent.ACTION_UP, 300, 240);
		pHost.tick(5);
		assertTrue(pGame.iSceneOffsetXFX > iMin + (200 << 4));
		pHost.key(KeyEvent.KEYCODE_STAR);
		until(pHost, () -> !pGame.bReturnCamera);
		assertEquals(iMin, pGame.iSceneOffsetXFX);

		// Zoom out with its button (right of the middle), back in with '#'.
		pHost.tap(400 + iW / 2, iY);
		assertFalse(pGame.bFullScale);
		assertEquals(875, pGame.iScaleFactor);
		pHost.key(KeyEvent.KEYCODE_POUND);
		assertTrue(pGame.bFullScale);
		assertEquals(1750, pGame.iScaleFactor);

		// The view follows the shot: it stays at the middle of the screen.
		Body pBall = shoot(pHost, pGame, 32);
		pHost.tick(50);
		assertSame(pBall, pGame.pShot);
		assertEquals(pGame.getInScale(pBall.positionFX().xAsInt()) - 400, pGame.iSceneOffsetXFX >> 4, 1);
	}

	/**
	 * Aim stops at -60 and -13 degrees, the charge at 15000; fire while a basic shot flies
	 * neither charges nor shoots.
	 */
	@Test
	public void aimAndChargeLimits() throws Exception
	{
		Host pHost = new Host();
		ScreenGame pGame = startLevel(pHost, 1);
		pHost.keyDown(KeyEvent.KEYCODE_DPAD_UP);
		pHost.tick(20);
		pHost.keyUp(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(-60, field(pGame, "iPlayerAngle"));
		pHost.keyDown(KeyEvent.KEYCODE_DPAD_DOWN);
		pHost.tick(50);
		pHost.keyUp(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(-13, field(pGame, "iPlayerAngle"));
		pHost.keyDown(FIRE);
		pHost.tick(70);
		assertEquals(15000, field(pGame, "iShotPower"));
		pHost.keyUp(FIRE);
		Body pShot = pGame.pShot;
		pHost.keyDown(FIRE);
		pHost.tick(5);
		assertEquals(0, field(pGame, "iShotPower"));
		pHost.keyUp(FIRE);
		assertSame(pShot, pGame.pShot);
		assertArrayEquals(new byte[] { 5, 5, 5, 5, 0, 0, 0, 0, 0, 0 }, (byte[]) field(pGame, "abLevelShots"));
	}
}
