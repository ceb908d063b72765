package com.jaltetix.sportablet.upload;

import com.jaltetix.log.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Strava: with the code from the OAuth sign-in it gets an access token (getAccessToken); with a
 * token and a file it uploads the file, then polls the upload until Strava has made an activity of
 * it, whose page is the result.
 */
public final class StravaUploadTask extends ServiceUploadTask
{
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private static final long POLL_MS = 1000;

	private String code;
	private String token;
	private String filePath;
	private String result;

	public StravaUploadTask(String code)
	{
		this.code = code;
	}

	public StravaUploadTask(String token, String filePath)
	{
		this.token = token;
		this.filePath = filePath;
	}

	/**
	 * The authorization code of the redirect the sign-in page makes, or null when it carries none
	 * (sign-in refused).
	 */
	public static String parseAuthCode(String url)
	{
		return queryValue(url, "code");
	}

	public String getAccessToken()
	{
		return token;
	}

	public String getResult()
	{
		return result;
	}

	@Override
	boolean upload() throws Exception
	{
		if (filePath == null)
		{
			JSONObject reply = requestToken("https://www.strava.com/oauth/token", "client_id", CLIENT_ID,
					"client_secret", CLIENT_SECRET, "code", code, "grant_type", "authorization_code");
			if (reply == null)	return false;
			token = reply.getString("access_token");
			return true;
		}

		publishProgress("Sending file");
		session.addHeader("Authorization", "Bearer " + token);
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		fields.add(new BasicNameValuePair("data_type", fileType(filePath)));
		Pair reply = session.postMultipart(ServiceUrls.map("https://www.strava.com/api/v3/uploads"), filePath, "file", fields);
		if (!(Boolean) reply.first)	return false;
		JSONObject upload = new JSONObject((String) reply.second);

		// Strava makes the activity after the upload has been answered; the upload's status tells
		// when it is there, or why it was refused (such as a duplicate of an activity).
		while (upload.isNull("activity_id") && upload.isNull("error"))
		{
			if (!notCancelled())	return false;
			Thread.sleep(POLL_MS);
			publishProgress(upload.optString("status"));
			reply = session.get(ServiceUrls.map("https://www.strava.com/api/v3/uploads/" + upload.getLong("id")), "upload status error");
			if (!(Boolean) reply.first)	return false;
			upload = new JSONObject((String) reply.second);
		}
		if (!upload.isNull("error"))
		{
			session.setErrorMessage(upload.getString("error"));
			return false;
		}
		result = ServiceUrls.map("https://www.strava.com/activities/" + upload.getLong("activity_id"));
		return true;
	}
}
