import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements Runnable, PlayerListener
{
	protected boolean			running;
	protected boolean  		playing;
	protected byte[][] 			midiData;        

	protected Player[]			players;
	protected Player			currentPlayer;
	protected int				currentTrack;
	protected int				pendingTrack;
	
	// a playing track is only replaced by one of equal or higher priority
	int[] priorities = { 1,  5,  8,  8,  10,  9, 0,  20,  20 };
	
	public MusicPlayer()
	{
		currentTrack = -1;
		pendingTrack = -1;		
		running = true;
		
		// All nine MIDI files stay in memory so closed players can be rebuilt without rereading
		// resources.
		midiData = new byte[9][];
		
		players = new Player[midiData.length];
		
		for (int i = 0; i < midiData.length; ++i)
		{
			midiData[i] = readResource("/" + i + ".mid");
			try 
			{
				// A failure leaves the slot null.
				players[i] = Manager.createPlayer(new ByteArrayInputStream(midiData[i]), "audio/midi");
				players[i].realize();
			}
			catch (Exception e) 
			{
				System.out.println("create player: " + e);
			}
		}

		(new Thread(this)).start();		
	}
	
	public final void run() 
	{		
		while (running) 
		{	
			try 
			{
				// Polls every 50 ms. requestTrack only sets pendingTrack, so every player switch
				// happens on this thread.
				Thread.sleep(50);
			}
			catch(Exception e) {} 
			
			final int track = pendingTrack;
			
			if (track != -1 && players[track] != null)
			{				
				try
				{
					// stop old track				
					if (currentPlayer != null)
					{
						// A closed player cannot restart, which is why each track's player is
						// taken out of the array and rebuilt.
						currentPlayer.close();
						currentPlayer = null;
					}
					
					currentTrack = track;
					currentPlayer = players[track];
					
					// the player is used up; it is recreated on a later pass
					players[track] = null;
					
					currentPlayer.addPlayerListener(this);
					
					currentPlayer.prefetch();
					currentPlayer.start();				
					
					playing = true;
					
	       			// Cleared only after start succeeds, so on an exception the request stays
	       			// pending and is tried again once its player is rebuilt. A newer request stays.
	       			synchronized (this)
	       			{
	       				if (pendingTrack == track)
	       				{
	       					pendingTrack = -1;
	       				}
	       			}
				}
				catch (Exception e) 
				{
				} 
			}
			else
			{
				// Rebuilding happens only while no request is pending or the pending track has no
				// player, so realize does not delay a switch.
				for (int i = 0; i < midiData.length; ++i)
				{
					if (players[i] == null)
					{
						try 
						{
							players[i] = Manager.createPlayer(new ByteArrayInputStream(midiData[i]), "audio/midi");
							players[i].realize();
						}
						catch (Exception e) 
						{
							System.out.println("second create player: " + e);
						}
					}
				}
			}
		}
	}
	
	public final void stop()
	{
		running = false;
	}
	
	public final synchronized void requestTrack(final int track) 
	{   				
		if (track < 0)
		{
			return;
		}
		
		if (playing)
		{					
			if (currentTrack == track)
			{
				return; // the same track
			}
			
			// currentTrack is -1 when nothing plays. Track 7 (priority 20) replaces track 4 (10),
			// track 0 (1) is dropped while 4 plays, and equal priorities replace.
			if (currentTrack >= 0)
			{
				if (priorities[currentTrack] > priorities[track])
				{				
					return;	
				}
			}
		}
		
		pendingTrack = track;
	}
	
	public final void stopPlayback()
	{
		try
		{
			if (currentPlayer != null)
			{
				currentPlayer.close();
				currentPlayer = null;
			}

			currentTrack = -1;
			
			playing = false;
		}
		catch (Exception e)
		{
		}
	}
	
	public final void playerUpdate(final Player player, final String event,	Object data)
	{
		// A late event from a player already replaced or closed says nothing of the current track.
		if (player != currentPlayer)
		{
			return;
		}
		
		// These are the PlayerListener event names STOPPED, CLOSED and END_OF_MEDIA.
		if (event.equals("stopped") || event.equals("closed"))
		{
			playing = false;
		}
		else if (event.equals("endOfMedia"))
		{
			//stop/close first
			if (currentPlayer != null)
			{
				// The finished player is closed here so it is not left as currentPlayer.
				currentPlayer.close();
				currentPlayer = null;
			}
			
			playing = false;
		}
	}
	
	/**
	 * Returns null when the resource is missing or unreadable. Closing a null stream throws inside
	 * finally, and that is ignored.
	 */
	private byte[] readResource(final String name)
	{
		InputStream is = null;
		ByteArrayOutputStream os = null;
	
		byte[] data = null;
		
		try 
		{			 
			is = getClass().getResourceAsStream(name);
			os = new ByteArrayOutputStream();
			
			int value;
			while ((value = is.read()) >= 0)
            {
				os.write(value);
            }
			
			data = os.toByteArray();
		}
		catch (Exception e) 
		{
			System.out.println("openFile " + name + ": " + e);
		}
		finally
		{
			try
			{
				is.close();
				os.close();
			}
			catch (Exception e) 
			{
			}
		}
		
		return data;
	}
}
