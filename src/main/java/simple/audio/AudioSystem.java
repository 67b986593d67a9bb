/*
 * Keeps one AudioPlayer per resource name and applies mute, unmute and stop to every registered
 * player. getAudioPlayer first looks for an existing player by exact name and only creates and
 * loads a new one on a miss, so repeated requests for one name share one instance until
 * deleteAudioPlayer drops it from the list. The constructor stores the newest instance as the
 * static singleton, so getSingleton returns null until one is built.
 */
package simple.audio;

import java.util.Vector;

import simple.core.Device;

public class AudioSystem
{
	private static AudioSystem pSingleton;
	Vector vecExistingAudioPlayers = new Vector();
	
	
	/**
	 * Scans from the newest entry backwards and returns the first exact name match, or null when
	 * no player has that name.
	 */
	AudioPlayer getPlayerByResourceName(String strResourceName)
	{
		AudioPlayer pAudioPlayer;
		
		for (int i = vecExistingAudioPlayers.size() - 1; i >= 0; --i)
		{
			pAudioPlayer = (AudioPlayer) vecExistingAudioPlayers.elementAt(i);
			if (pAudioPlayer.strResourceName.compareTo(strResourceName) == 0)
			{
				return pAudioPlayer;
			}
		}

		return null;
	}
	
	
	public AudioSystem(Device pDevice)
	{
		pSingleton = this;
	}
	
	protected void finalize() throws Throwable
	{
	}
	
	public static AudioSystem getSingleton()
	{
		return pSingleton;
	}

	public AudioPlayer getAudioPlayer(String strResourceName)
	{
		AudioPlayer pAudioPlayer = getPlayerByResourceName(strResourceName);

		if (pAudioPlayer != null)
		{
			return pAudioPlayer;
		}
		else
		{
			// The player is loaded before it is added, so if loadAudioData throws, nothing is
			// added to the list.
			pAudioPlayer = new AudioPlayer(this);
			pAudioPlayer.loadAudioData(strResourceName);
			vecExistingAudioPlayers.addElement(pAudioPlayer);

			return pAudioPlayer;
		}
	}
	
	public void deleteAudioPlayer(AudioPlayer pAudioPlayer)
	{
		for (int i = vecExistingAudioPlayers.size() - 1; i >= 0; --i)
		{
			if (pAudioPlayer == vecExistingAudioPlayers.elementAt(i))
			{
				vecExistingAudioPlayers.removeElement(pAudioPlayer);
				pAudioPlayer = null;
			}
		}
	}
	
	public void muteAll()
	{
		for (int i = vecExistingAudioPlayers.size() - 1; i >= 0; --i)
		{
			AudioPlayer pAudioPlayer = (AudioPlayer) vecExistingAudioPlayers.elementAt(i);
			pAudioPlayer.mute();
		}
	}
	
	public void unmuteAll()
	{
		for (int i = vecExistingAudioPlayers.size() - 1; i >= 0; --i)
		{
			AudioPlayer pAudioPlayer = (AudioPlayer) vecExistingAudioPlayers.elementAt(i);
			pAudioPlayer.unmute();
		}
	}
	
	public void stopAll()
	{
		for (int i = vecExistingAudioPlayers.size() - 1; i >= 0; --i)
		{
			AudioPlayer pAudioPlayer = (AudioPlayer) vecExistingAudioPlayers.elementAt(i);
			pAudioPlayer.stop();
		}
	}
}
