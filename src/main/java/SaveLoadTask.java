/*
 * Loads or saves either the two option flags or the eight-entry high-score table on a thread of
 * its own, moving values between a record store and fields of TopGunCanvas.instance. The two
 * constructor flags pick one of four branches; each opens its store, uses record 1 and closes the
 * store. Options live in "Options" as two bytes, scores in "tgstore" as 48 bytes, and any
 * exception ends the task without a report.
 */
import javax.microedition.rms.RecordStore;

final class SaveLoadTask implements Runnable
{
	boolean	save;
	boolean options;
	
	/**
	 * The thread starts inside the constructor, so creating the object is the whole call and
	 * loaded values reach the canvas some time later.
	 */
	SaveLoadTask(boolean save, boolean options)
	{
		this.save = save;
		this.options = options;
		(new Thread(this)).start();
	}
	
	public final void run()
	{
		RecordStore rs = null;
			
		// Loading opens stores with create set to false, so a store that does not exist yet throws
		// and the canvas keeps its current values.
		if (!save)
		{
			if (options)
			{
				try
				{
					if ((rs = RecordStore.openRecordStore("Options", false)) != null)
					{
						if (rs.getNumRecords() > 0)
						{
							// Record 1 holds two bytes, auto-fire then sound, and any nonzero byte
							// means on.
							byte[] data = rs.getRecord(1);
							TopGunCanvas.instance.autoFire = data[0] != 0;
							TopGunCanvas.instance.soundOn = data[1] != 0;
						}

					}
					
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
					return;
				}
			}
			else
			{			
				try
				{
					if ((rs = RecordStore.openRecordStore("tgstore", false)) != null)
					{
						if (rs.getNumRecords() > 0)
						{
							byte[] data = rs.getRecord(1);
	
							int offset = 0;
		
							// Each of the eight entries spans six bytes: three name bytes, one
							// level byte, then the score high byte first.
							for (int i = 0; i < 8; ++i)
							{
								TopGunCanvas.instance.highScoreNames[i][0] = data[offset++];
								TopGunCanvas.instance.highScoreNames[i][1] = data[offset++];
								TopGunCanvas.instance.highScoreNames[i][2] = data[offset++];
								
								TopGunCanvas.instance.highScoreLevels[i] = data[offset++];

								// The 0xff masks stop sign extension; bytes 0x01 and 0xF4 give 256
								// + 244 = 500.
								int most = (data[offset] & 0xff) << 8;
								int least = data[offset + 1] & 0xff;
								
								TopGunCanvas.instance.highScores[i] = (short) (most | least);
							
								offset += 2;
							}
						}
					}
					
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
					return;
				}
			}
		}
		else
		{
			if (options)
			{
				try
				{
					if ((rs = RecordStore.openRecordStore("Options", true)) != null)
					{
						byte[] data = new byte[2];
						data[0] = (TopGunCanvas.instance.autoFire) ? (byte) 1 : (byte) 0;
						data[1] = (TopGunCanvas.instance.soundOn) ? (byte) 1 : (byte) 0;
												
						// The first save adds the record, which becomes record 1; later saves
						// overwrite it, so loads always read record 1.
						if (rs.getNumRecords() == 0)
						{
							rs.addRecord(data, 0, data.length);
						}
						else
						{
							rs.setRecord(1, data, 0, data.length);
						}						
					}
					
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
					// A failed write still closes the store.
					try
					{
						rs.closeRecordStore();
					}
					catch (Exception closeFailure)
					{
					}
					return;
				}
			}
			else
			{
				try
				{
					if ((rs = RecordStore.openRecordStore("tgstore", true)) != null)
					{
						// Eight entries of six bytes each give 48, the layout the load loop reads
						// back.
						byte[] data = new byte[48];
						
						int offset = 0;
		
						for (int i = 0; i < 8; ++i)
						{
							data[offset++] = TopGunCanvas.instance.highScoreNames[i][0];
							data[offset++] = TopGunCanvas.instance.highScoreNames[i][1];
							data[offset++] = TopGunCanvas.instance.highScoreNames[i][2];
							
							data[offset++] = TopGunCanvas.instance.highScoreLevels[i];
							
							data[offset++] = (byte) ((TopGunCanvas.instance.highScores[i] >> 8) & 0xff);
							data[offset++] = (byte) (TopGunCanvas.instance.highScores[i] & 0xff);
						}
		
					 	if (rs.getNumRecords() == 0)
						{
							rs.addRecord(data, 0, data.length);
						}
						else
						{
							rs.setRecord(1, data, 0, data.length);
						}
					}
					
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
					// A failed write still closes the store.
					try
					{
						rs.closeRecordStore();
					}
					catch (Exception closeFailure)
					{
					}
					return;
				}
			}
		}
	}
}
