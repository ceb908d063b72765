/*
 * Silent listener that GarminUploader swaps in on shutDown, so later status and completion
 * callbacks are dropped.
 */
package com.jaltetix.sportablet.upload;

final class NoOpProgressListener implements ProgressListener
{
	final GarminUploader owner;

	NoOpProgressListener(GarminUploader owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onSuccess()
	{
	}

	@Override
	public void onStatus(String message)
	{
	}

	@Override
	public void onFinish()
	{
	}
}
