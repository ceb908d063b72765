package com.jaltetix.sportablet.upload;

/**
 * SportTracks: signs in with the user's email and password and sends the file through the
 * workout import form; the result is the new workout's page.
 */
public final class SporttracksUploadTask extends FormUploadTask
{
	public SporttracksUploadTask(Credentials credentials, String filePath)
	{
		super(credentials, filePath, "https://sporttracks.mobi/login", "https://sporttracks.mobi/workouts/import");
	}
}
