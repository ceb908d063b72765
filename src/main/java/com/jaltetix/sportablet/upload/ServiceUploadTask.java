package com.jaltetix.sportablet.upload;

import android.os.AsyncTask;

import com.jaltetix.log.AppLog;
import com.jaltetix.log.Pair;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * What the uploaders written after GarminUploader share (Strava, TrainingPeaks, RunningAHEAD,
 * Endomondo, SportTracks): the outcome goes to the first ProgressListener passed to execute,
 * onSuccess or onFinish with getErrorMessage telling why, and progress to its onStatus; shutDown
 * silences the listener and closes the connections off the calling thread. The requests go
 * through one HttpSession, whose text for the last failure is the error message.
 */
abstract class ServiceUploadTask extends AsyncTask<ProgressListener, String, Boolean>
{
	final HttpSession session = new HttpSession();
	DefaultHttpClient client;
	private ProgressListener listener;
	private ProgressListener noOpListener = new SilentProgressListener();

	ServiceUploadTask()
	{
		session.init();
		client = session.httpClient;
	}

	/**
	 * The steps of the job, run in the background; false stops it with the session's error
	 * message set.
	 */
	abstract boolean upload() throws Exception;

	public String getErrorMessage()
	{
		return session.getErrorMessage();
	}

	public void shutDown()
	{
		AppLog.debug("shutDown");
		listener = noOpListener;
		if (client != null)
			new Thread(new SessionShutdownTask(this)).start();
	}

	@Override
	protected Boolean doInBackground(ProgressListener... l)
	{
		listener = l[0];
		try {
			return notCancelled() && upload();
		}
		catch (Exception e)
		{
			AppLog.error("top level: " + e.toString());
			AppLog.logStackTrace(e.getStackTrace());
			session.setErrorMessage("communication error");
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success)
	{
		if (success)	listener.onSuccess();
		else			listener.onFinish();
	}

	@Override
	protected void onProgressUpdate(String... message)
	{
		for (String m : message) {
			AppLog.debug(m);
			listener.onStatus(m);
		}
	}

	/**
	 * Cancellation is checked between steps, so a request already in progress runs to its end.
	 */
	final boolean notCancelled()
	{
		if (isCancelled())
		{
			AppLog.debug("isCancelled");
			session.setErrorMessage("operation cancelled");
			return false;
		}
		return true;
	}

	/**
	 * Posts name, value, name, value... as a form to an OAuth token endpoint and returns the JSON
	 * reply, or null with "authorization error" when the code or token is refused.
	 */
	final JSONObject requestToken(String url, String... nameValues) throws Exception
	{
		publishProgress("Requesting token");
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValues.length; i += 2)
			fields.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		Pair reply = session.postForm(ServiceUrls.map(url), fields);
		if (!(Boolean) reply.first)
		{
			session.setErrorMessage("authorization error");
			return null;
		}
		return new JSONObject((String) reply.second);
	}

	/**
	 * The value of a query parameter of a redirect URL, or null when it has none.
	 */
	static String queryValue(String url, String name)
	{
		int query = url.indexOf('?');
		if (query < 0)
			return null;
		for (String pair : url.substring(query + 1).split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1));
		return null;
	}

	/**
	 * fit, tcx or gpx: the file type the services ask for, from the exported file's extension.
	 */
	static String fileType(String path)
	{
		return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}
}
