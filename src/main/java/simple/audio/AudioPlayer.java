package simple.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import inlogic.android.app.InlogicSimpleActivity;

/**
 * Plays one audio asset through a MediaPlayer.
 */
public class AudioPlayer
{
	public String strResourceName = "";
	private MediaPlayer pMediaPlayer = new MediaPlayer();

	public AudioPlayer(AudioSystem pAudioSystem)
	{
	}

	/**
	 * Prepares the player on the asset of that name (a leading "/" dropped); a failure is printed
	 * and leaves the player silent.
	 */
	public void loadAudioData(String strResourceName)
	{
		this.strResourceName = strResourceName;
		try
		{
			AssetFileDescriptor pAFD = InlogicSimpleActivity.DEFAULT_ACTIVITY.getAssets().openFd(strResourceName.startsWith("/") ? strResourceName.substring(1) : strResourceName);
			pMediaPlayer.setDataSource(pAFD.getFileDescriptor(), pAFD.getStartOffset(), pAFD.getLength());
			pMediaPlayer.prepare();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void mute()
	{
		pMediaPlayer.setVolume(0, 0);
	}

	public void unmute()
	{
		pMediaPlayer.setVolume(1, 1);
	}

	public void stop()
	{
		if (pMediaPlayer.isPlaying())
			pMediaPlayer.stop();
	}
}
