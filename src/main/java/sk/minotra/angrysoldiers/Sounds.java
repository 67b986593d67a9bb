/*
 * Plays background music through one MediaPlayer per track and short effects through a shared
 * SoundPool, loading both lists from the app's assets when the class is first used. Tracks are
 * addressed by their index in asMusicFiles and effects by file name, and an effect missing from
 * the map is loaded on first request. Both music and effects are gated by Profile.bMusic, and
 * switching music stops every track before starting one. Stop re-prepares a player so that Play
 * can restart it from the beginning.
 */
package sk.minotra.angrysoldiers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import inlogic.android.app.InlogicSimpleActivity;

import java.util.HashMap;

/**
 * Music and sound effect playback.
 *
 */
public class Sounds
{
    private static boolean [] abPaused;

    /**
     * One player per entry of the last loaded playlist. A slot stays null when the name is not mid
     * or mp3 or its load failed, and callers check for that.
     */
    private static MediaPlayer [] apPlayers;
    /** Maximum possible volume. */
    private static final int MAX_VOLUME = 100;

    /**
     * Index 0 is the menu track; playGameMusic indexes this array with Resources.iActiveAct.
     */
    static String[] asMusicFiles = {
          "menu.mp3",
          "game1.mp3",
          "game2.mp3",
          "game3.mp3"
    };

    static String asSfxFiles[] = {
    	"cannonDown.ogg",
    	"cannonUp.ogg",
    	"cluster.ogg",
    	"scared.ogg",
    	"explosion.ogg",
    	"gameLost.ogg",
    	"gameWin.ogg",
    	"hitConcrete.ogg",
    	"hitMetal.ogg",
    	"hitWood.ogg",
    	"laugh.ogg",
    	"menuClick.ogg",
    	"menuClose.ogg",
    	"menuOpen.ogg",
    	"piercing.ogg",
    	"shot.ogg",
    	"shrapnels.ogg"
    };

    static HashMap<String, Integer> mapSfxPlayers = new HashMap<String, Integer>();
    /**
     * Allows up to 10 simultaneous effect streams, played on the music stream.
     */
    static SoundPool pSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

    /**
     * Runs on first use of the class; each file that cannot be opened is printed and skipped.
     */
    static
    {
        LoadPlayList(asMusicFiles);
        LoadSfxList(asSfxFiles);
    }

    /**
     * Load playlist from the given sound file names.
     * @param asSoundNames Sound file names.
     */
    public static void LoadPlayList(
            String[] asSoundNames)
    {
        // Destroy all previously loaded players
        apPlayers = null;
        System.gc();

        // Rebuild players array
        apPlayers = new MediaPlayer[asSoundNames.length];
        abPaused = new boolean[asSoundNames.length];

        // For each path load
        for (int i = 0; i < asSoundNames.length; i++)
        {
            // New, not paused
            abPaused[i] = false;

            // Only names ending in mid or mp3 get a player; other entries keep a null slot.
            if (asSoundNames[i].endsWith("mid") ||
                asSoundNames[i].endsWith("mp3"))
            {
                try
                {
                    // Create player
                    String sAudioFile = asSoundNames[i];
                    apPlayers[i] = new MediaPlayer();
                    // Asset paths are relative, so a leading slash is removed.
                    if ( sAudioFile.startsWith("/") )
                    	sAudioFile = sAudioFile.substring(1);
                    AssetFileDescriptor afd = InlogicSimpleActivity.DEFAULT_ACTIVITY.getAssets().openFd(sAudioFile);
                    apPlayers[i].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // Prepared at once: the menu plays its music right after the list loads.
                    // Load errors are printed and leave the slot null, so that track stays silent.
                    apPlayers[i].prepare();
                    afd.close();
                }
                catch (Exception e)
                {
                    // Mark as null
                    apPlayers[i] = null;
                    e.printStackTrace();
                }
            }
        }
    }

    public static void pauseAll()
    {
    	if ( apPlayers == null )
    		return;
    	for ( int i = 0; i < apPlayers.length; i++ )
    		if ( apPlayers[i] != null && apPlayers[i].isPlaying() )
    		{
    			abPaused[i] = true;
    			// This uses Stop(), which prepares the player again, not pause(). Restarting goes
    			// through Play(), which seeks to 0.
    			Stop(i);
    		}
    }

	/**
	 * @return true if sound is on.
	 */
	public static boolean IsSoundOn(){
		// Effects and music share the single Profile.bMusic flag.
		return Profile.bMusic;
	}

	/**
	 * @return true if music is on.
	 */
	public static boolean IsMusicOn(){
		return Profile.bMusic;
	}

	public static void setVolume(MediaPlayer pPlayer, int iVolume)
	{
		// Maps 0 to 99 onto a logarithmic curve: 0 gives 0, 50 gives 1 - ln50/ln100 ≈ 0.15, and 90
		// gives 1 - ln10/ln100 = 0.5.
		float fVolume = (float) (1 - (Math.log(MAX_VOLUME - iVolume) / Math.log(MAX_VOLUME)));
    	pPlayer.setVolume(fVolume, fVolume);
	}

    /**
     * Play created sound by its ID.
     * @param iSoundID Sound ID to play.
     * @param bLoop True if looping should be used.
     */
    public static void Play(
            int iSoundID,
            boolean bLoop)
    {
        // Nothing plays while Profile.bMusic is false or the track's slot is null.
        if (!IsMusicOn())
            return;

        // If exists
        if (apPlayers != null && apPlayers[iSoundID] != null)
        {
            // Play
            try
            {
                // Seek to start
                apPlayers[iSoundID].seekTo(0);

                // Loop or not
                apPlayers[iSoundID].setLooping(bLoop);

                // Play
                apPlayers[iSoundID].start();
                // The volume is set after start to a fixed 50, about 0.15 per channel.
                setVolume(apPlayers[iSoundID], 50);

                // Not paused
                abPaused[iSoundID] = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void LoadSfxList(String asSoundNames[])
    {
    	mapSfxPlayers.clear();
    	for ( int i = 0; i < asSoundNames.length; i++ )
		{
			AssetFileDescriptor pAFD = null;
			try {
				pAFD = InlogicSimpleActivity.DEFAULT_ACTIVITY.getAssets().openFd(asSoundNames[i]);
				// Each SoundPool id is stored under its file name, which is the key playSfx later
				// uses.
				Integer pID = pSoundPool.load(pAFD, 1);
				mapSfxPlayers.put(asSoundNames[i], pID);
				pAFD.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    public static void playSfx(String strFileName)
    {
    	// Defaults to rate 1 and, through the next overload, volume 0.6.
    	playSfx(strFileName, 1);
    }

    public static void playSfx(String strFileName, float fRate)
    {
    	playSfx(strFileName, fRate, 0.6f);
    }

    public static void playSfx(String strFileName, float fRate, float fVolume)
    {
    	// An unknown name is loaded from assets and cached; a failed load leaves pID null, so
    	// nothing plays.
    	if ( Profile.bMusic ) {
	    	Integer pID = null;
	    	if ( mapSfxPlayers.containsKey(strFileName) )
				pID = mapSfxPlayers.get(strFileName);
	    	else
	    	{
				try {
					AssetFileDescriptor pAFD = InlogicSimpleActivity.DEFAULT_ACTIVITY.getAssets().openFd(strFileName);
					pID = pSoundPool.load(pAFD, 1);
					mapSfxPlayers.put(strFileName, pID);
					pAFD.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	// Played with priority 1, no loop, and fRate as the playback rate.
	    	if ( pID != null )
	    		pSoundPool.play(pID, fVolume, fVolume, 1, 0, fRate);
    	}
    }

    public static void playGameMusic()
    {
    	stopMusic();
    	// The active act is used directly as a looping track index.
    	Play(Resources.iActiveAct,true);
    }

    public static boolean musicPlaying()
    {
    	// Returns true as soon as any track is playing.
    	if ( apPlayers != null )
	    	for ( int i = 0; i < apPlayers.length; i++ )
	    		if ( apPlayers[i] != null && apPlayers[i].isPlaying() )
	    			return true;
    	return false;
    }

    /**
     * Play menu music
     */
    public static void playMenuMusic(){
    	stopMusic();
        Play(
               0,
                true);
    }


    public static void Stop(int iPlayerID)
    {
    	// Only a playing player is stopped; the prepare afterwards puts it back in a state where
    	// Play can seek and start it.
    	if ( apPlayers != null && null != apPlayers[iPlayerID] && apPlayers[iPlayerID].isPlaying() )
    	{
    		apPlayers[iPlayerID].stop();
    		try
			{
				apPlayers[iPlayerID].prepare();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

    public static void stopMusic()
    {
    	if ( apPlayers != null )
    		for ( int i = 0; i < apPlayers.length; i++ )
    			Stop(i);
    }

    public static void vibrate(int iTime)
    {
    	if ( MyApplication.bNoVibrations == false )
    	{
    		// Vibrates for a quarter of iTime, capped at 600: 1000 gives 250 and 4000 gives 600.
    		// Any failure getting or using the vibrator is ignored.
    		int iQuarterTime = iTime/4;
    		int iDuration = iQuarterTime > 600 ? 600 : iQuarterTime;
    		try {
    			Vibrator pVibrator = (Vibrator) InlogicSimpleActivity.DEFAULT_ACTIVITY.getSystemService(Context.VIBRATOR_SERVICE);
    			pVibrator.vibrate(iDuration);
    		} catch (Exception pEx) {}
    	}
    }
}
