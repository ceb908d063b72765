package com.jaltetix.sportablet.upload;

import android.util.Base64;

import com.jaltetix.log.Pair;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * TrainingPeaks: with the code from the OAuth sign-in it gets a refresh token; with a refresh
 * token and a file it gets an access token (and the next refresh token, kept by the caller) and
 * uploads the file.
 */
public final class TrainingPeaksUploader extends ServiceUploadTask
{
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private static final String TOKEN_URL = "https://oauth.trainingpeaks.com/oauth/token";

	private String code;
	private String refreshToken;
	private String filePath;

	public TrainingPeaksUploader(String code)
	{
		this.code = code;
	}

	public TrainingPeaksUploader(String refreshToken, String filePath)
	{
		this.refreshToken = refreshToken;
		this.filePath = filePath;
	}

	/**
	 * The authorization code of the redirect the sign-in page makes, or null when it carries none.
	 */
	public static String extractCode(String url)
	{
		return queryValue(url, "code");
	}

	/**
	 * The refresh token to keep for the next upload; each token request gives a new one.
	 */
	public String getRefreshToken()
	{
		return refreshToken;
	}

	@Override
	boolean upload() throws Exception
	{
		JSONObject tokens = filePath == null
				? requestToken(TOKEN_URL, "client_id", CLIENT_ID, "client_secret", CLIENT_SECRET, "grant_type",
						"authorization_code", "code", code, "redirect_uri", ServiceUrls.OAUTH_REDIRECT)
				: requestToken(TOKEN_URL, "client_id", CLIENT_ID, "client_secret", CLIENT_SECRET, "grant_type",
						"refresh_token", "refresh_token", refreshToken);
		if (tokens == null)	return false;
		refreshToken = tokens.optString("refresh_token", refreshToken);
		if (filePath == null)	return true;
		if (!notCancelled())	return false;

		publishProgress("Sending file");
		File file = new File(filePath);
		JSONObject request = new JSONObject();
		request.put("UploadClient", "Sportablet");
		request.put("Filename", file.getName());
		request.put("Data", Base64.encodeToString(
				EntityUtils.toByteArray(new FileEntity(file, ContentType.DEFAULT_BINARY)), Base64.NO_WRAP));
		session.addHeader("Authorization", "Bearer " + tokens.getString("access_token"));
		Pair reply = session.postEntity(ServiceUrls.map("https://api.trainingpeaks.com/v3/file"),
				new StringEntity(request.toString(), ContentType.APPLICATION_JSON));
		return (Boolean) reply.first;
	}
}
