/*
 * Shuts down the uploader's connection manager, then clears its client field.
 */
package com.jaltetix.sportablet.upload;

final class ShutdownTask implements Runnable
{
	final GarminUploader owner;

	ShutdownTask(GarminUploader owner) 
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.client.getConnectionManager().shutdown();
		owner.client = null;		
	}
}
