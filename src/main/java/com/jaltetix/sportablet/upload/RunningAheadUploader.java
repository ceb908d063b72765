package com.jaltetix.sportablet.upload;

import com.jaltetix.log.Pair;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

/**
 * RunningAHEAD: with the code the out-of-band sign-in shows as its page title it gets an access
 * token; with a token and a file it adds the file as a workout to the user's log.
 */
public final class RunningAheadUploader extends ServiceUploadTask
{
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	/**
	 * The ids the log gave the workouts of the last upload, kept until the share panel has
	 * reported it (reset).
	 */
	private static String lastWorkoutIds;

	private String code;
	private String token;
	private String filePath;

	public RunningAheadUploader(String code)
	{
		this.code = code;
	}

	public RunningAheadUploader(String token, String filePath)
	{
		this.token = token;
		this.filePath = filePath;
	}

	/**
	 * A code is one word of letters, digits and -._~; the sign-in pages' own titles are not.
	 */
	public static boolean isValidToken(String pageTitle)
	{
		return pageTitle != null && pageTitle.matches("[\\w\\-.~]+");
	}

	public static void reset()
	{
		lastWorkoutIds = null;
	}

	public String getAccessToken()
	{
		return token;
	}

	@Override
	boolean upload() throws Exception
	{
		if (filePath == null)
		{
			JSONObject reply = requestToken("https://api.runningahead.com/oauth2/token", "grant_type", "authorization_code",
					"code", code, "client_id", CLIENT_ID, "client_secret", CLIENT_SECRET,
					"redirect_uri", "urn:ietf:wg:oauth:2.0:oob");
			if (reply == null)	return false;
			token = reply.getString("access_token");
			return true;
		}

		publishProgress("Sending file");
		Pair reply = session.postEntity(ServiceUrls.map("https://api.runningahead.com/rest/logs/me/workouts/"
				+ fileType(filePath) + "?access_token=" + URLEncoder.encode(token)),
				new FileEntity(new File(filePath), ContentType.APPLICATION_OCTET_STREAM));
		if (!(Boolean) reply.first)	return false;
		// code 0 is success; any other code comes with a message saying why
		JSONObject result = new JSONObject((String) reply.second);
		if (result.getInt("code") != 0)
		{
			session.setErrorMessage(result.optString("message", "upload error"));
			return false;
		}
		lastWorkoutIds = result.getJSONObject("data").getJSONArray("ids").toString();
		publishProgress("Workouts " + lastWorkoutIds + " added");
		return true;
	}
}
