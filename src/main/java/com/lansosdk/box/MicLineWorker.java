/*
 * Drains the owner's queue while owner.running is true, passing each item's data to
 * MicLine.writeAudio when a sink is set, first scaled through LanSongAudio.audio1 when volume is
 * not 1. Items taken while sink is null are dropped, and an empty queue sleeps 1 ms per check.
 */
package com.lansosdk.box;

final class MicLineWorker extends Thread
{
	private MicLine owner;
	private MicLineWorker(MicLine owner) 
	{
		this.owner = owner;
	}

	// entry point used by MicLine; the byte argument carries nothing
	MicLineWorker(MicLine owner, byte tag)
	{
		this(owner);
	}

	public final void run() 
	{
		while(owner.running) 
		{
			if(!owner.queue.isEmpty()) 
			{
				TimestampedData mfd = (TimestampedData)owner.queue.poll();

				if(owner.sink != null) 
				{
					if (mfd.data != null && owner.volume != 1) 
					{
						byte[] secBuffer = mfd.data;
						byte[] newSecBuffer = new byte[secBuffer.length];
						LanSongAudio.audio1(2, secBuffer, owner.volume, newSecBuffer);
						MicLine.writeAudio(owner, newSecBuffer);
					}else
					{
						MicLine.writeAudio(owner,mfd.data);
					}
				}
			}
			else 
			{
				try 
				{
					Thread.sleep(1);
				} 
				catch(InterruptedException err) 
				{
					err.printStackTrace();
				}
			}
		}
	}
}
