package com.jaltetix.sportablet.upload;

/**
 * Endomondo: signs in with the user's email and password and sends the file through the
 * workout import form.
 */
public final class EndomondoUploader extends FormUploadTask
{
	public EndomondoUploader(Credentials credentials, String filePath)
	{
		super(credentials, filePath, "https://www.endomondo.com/login", "https://www.endomondo.com/workouts/import");
	}
}
