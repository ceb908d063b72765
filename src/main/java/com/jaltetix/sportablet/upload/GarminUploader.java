/*
 * Uploads an activity file to the Garmin Connect web service on a background task, acting like a
 * browser session. runUpload builds one HTTP client whose cookie store carries the session, then
 * signs in, loads the import page, posts the file and, when asked, makes the activity public,
 * checking for cancellation between steps. Progress strings go through publishProgress to
 * onProgressUpdate and on to the listener, and the final Boolean picks onSuccess or onFinish while
 * errorMessage keeps the text of the latest failure. shutDown swaps in a silent listener and
 * closes the client on another thread.
 */
package com.jaltetix.sportablet.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import com.jaltetix.log.AppLog;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task parameters are the listeners passed to execute, String progress messages and a Boolean
 * result.
 */
public final class GarminUploader extends AsyncTask<ProgressListener, String, Boolean>
{
	private Credentials credentials;
	/**
	 * Set by uploadFile from the server's internalId, then read by unlockActivity and
	 * getActivityUrl.
	 */
	private String activityId;
	/**
	 * Browser-like headers built in runUpload and added to every request.
	 */
	private ArrayList<BasicHeader> headers;
	private ProgressListener noOpListener;
	private boolean makePublic;
	private String filePath;
	private Context context;
	/**
	 * First argument given to execute; replaced by noOpListener on shutDown.
	 */
	private ProgressListener listener;
	/**
	 * Overwritten by each failing step, so it holds the most recent cause; runUpload's catch
	 * replaces it with "communication error".
	 */
	private String errorMessage;
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	/**
	 * Only meaningful after uploadFile has set activityId; before that, the argument passed to map
	 * ends in "null".
	 */
	public String getActivityUrl()
	{
		return ServiceUrls.map("http://connect.garmin.com/activity/" + activityId);
	}
	
	/**
	 * Callbacks that arrive after this reach the silent listener. The connection manager is shut
	 * down on a new thread through ShutdownTask, which also sets client to null.
	 */
	public void shutDown()
	{
		AppLog.debug("gc.shutDown");
		listener = noOpListener;
		if (client != null)
			new Thread(new ShutdownTask(this)).start();
	}
	
	 @Override
     protected void onPostExecute(Boolean success) 
	 {
		 // onSuccess is called on success and onFinish on failure.
		 if (success)	listener.onSuccess();
         else			listener.onFinish();
     }
     
	 @Override
	 protected Boolean doInBackground(ProgressListener... l) 
     {
		return runUpload(l);
     }
	
	@Override
    protected void onProgressUpdate(String... message) {
        // Runs on the main thread; each message is logged and forwarded to whichever listener is
        // current, so after shutDown it is dropped.
        for (String m : message) {
        	AppLog.debug(m);
        	listener.onStatus(m);
        }
    }

	/**
	 * When makePublic is true, the activity is made public after the
	 * upload. errorMessage starts as "unknown error" so that a failure with no specific cause
	 * still has text.
	 */
	public GarminUploader(Credentials credentials, String filename, boolean makePublic, Context ctx) 
	{
		errorMessage = "unknown error";		
		// Created now so shutDown has a listener to swap in even before execute runs.
		noOpListener = new NoOpProgressListener(this);
		this.credentials = credentials;
		this.makePublic = makePublic;
		filePath = filename;
		context = ctx;
	}	
	
	private Boolean runUpload(ProgressListener... l)
	{
		AppLog.logEnvironment(context, true);
		// execute must be passed at least one listener; only the first is used.
		listener = l[0];
		try {
			// A fresh client for each run; its cookie store carries the session from sign-in
			// through upload and unlock, and shutDown reads this field from another thread.
			client = new DefaultHttpClient();
			client.getConnectionManager().getSchemeRegistry().register( new Scheme( "https", SSLSocketFactory.getSocketFactory(), 443 ) );	// use our own socket factory for https
			// Both the connect timeout and the socket read timeout are 60000 ms, that is 60
			// seconds.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
			
			// Lets a redirect chain that revisits a URL be followed instead of failing with a
			// circular-redirect error.
			client.getParams().setParameter("http.protocol.allow-circular-redirects", true);		
			// log redirects
			client.setRedirectHandler(new RedirectLogger(this));
			
			// browser-like headers, sent with every request
			headers = new ArrayList<BasicHeader>(); 
			headers.add(new BasicHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));
	        headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:48.0) Gecko/20100101 Firefox/48.0"));
	        headers.add(new BasicHeader("Accept-Encoding", "gzip"));
	        headers.add(new BasicHeader("Accept-Language", "en-US"));
			headers.add(new BasicHeader("Connection", "keep-alive"));
	        
			// The steps run in this order and each request reuses the cookies left by the earlier
			// ones. The import page's status does not stop the run, and unlock runs only when
			// makePublic is set.
			if (!checkNotCancelled())	return false;			
			if (!signIn())				return false;   	
			if (!checkNotCancelled())	return false;
			fetchImportPage();
			if (!uploadFile())			return false;
			if (!checkNotCancelled())	return false;
			if (makePublic && !unlockActivity()) return false;
		} 
		catch (Exception e) 
		{
			AppLog.error("top level: " + e.toString());
			AppLog.logStackTrace(e.getStackTrace());
			errorMessage = "communication error";
			return false;
		}
		return true;
	}

    
    /**
     * Integer division groups codes by class: 200/100 and 204/100 give 2 and pass, while 302/100
     * gives 3 and 409/100 gives 4 and fail. A failure also sets errorMessage even when the caller
     * ignores the result.
     */
    private boolean checkStatus(HttpResponse response)
    {
    	boolean ok = true;
    	if (response.getStatusLine().getStatusCode()/100 != 2)
		{
			AppLog.error("status code: " + response.getStatusLine().getStatusCode());
			errorMessage = "connection error";
			ok = false;
		}
    	return ok;
    }
    
    /**
     * Reads the whole entity into memory, which also consumes it so the client's connection can
     * serve the next request. A missing entity yields an empty string.
     */
    private static String readBody (HttpResponse response) throws IOException
	{
		HttpEntity entity = response.getEntity();
		String bodyString;
		if (entity != null)
		{
			byte[] bytes = EntityUtils.toByteArray(entity);
	        boolean gzipped = false;
	        for (Header h : response.getHeaders("Content-Encoding")) 
            	gzipped |= h.getValue().equals("gzip");
	        if (gzipped)
	        {
		        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		        GZIPInputStream gis = new GZIPInputStream(bais);
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        int c = 0;
		        // Inflates one byte per read until read returns -1 at the end of the stream.
		        while (c != -1)
		        {
		        	c = gis.read();
		        	if (c != -1)
		        		baos.write(c);
		        }
		        gis.close();
		        baos.close();
		        bytes = baos.toByteArray();
		        // Both branches decode the bytes as UTF-8, whatever charset the response declares.
		        bodyString = new String(bytes, "UTF-8");
	        } else
	        	bodyString = new String(bytes, "UTF-8");	
	        AppLog.verbose(bodyString);
		} else
		{
			bodyString = "";
			AppLog.verbose("null response");
		}
		return bodyString;
	}

	/**
	 * Makes the uploaded activity public in two requests: a GET of the activity page, whose status
	 * is only logged, then a JSON POST marked as a PUT that sets the access rule to public. Only
	 * the POST's status decides the result.
	 */
	private boolean unlockActivity() throws IOException
    {
    	String urlString = ServiceUrls.map("https://connect.garmin.com/modern/activity/" + activityId);
    	HttpGet getRequest = new HttpGet(urlString);
    	for (BasicHeader h : headers) getRequest.addHeader(h);    	
        HttpResponse response = client.execute(getRequest);    
        AppLog.debug("status line: " + response.getStatusLine().toString());
        // The result is ignored here, though a non-2xx status still sets errorMessage.
        checkStatus(response);
        // Consumes the body so the connection is free for the POST.
        readBody(response);
    	
    	publishProgress("unlocking file");
    	// Logs cookie names only, never their values.
    	for(Cookie c: client.getCookieStore().getCookies())
    		AppLog.verbose("ck " + c.getName());
    	
    	
        urlString = ServiceUrls.map("https://connect.garmin.com/modern/proxy/activity-service/activity/" + activityId);
    	HttpPost postRequest = new HttpPost(urlString);
    	for (BasicHeader h : headers) postRequest.addHeader(h);
        postRequest.addHeader(new BasicHeader("referer", "https://connect.garmin.com/activity/" + activityId));
    	postRequest.addHeader(new BasicHeader("origin", "https://connect.garmin.com"));
        postRequest.addHeader(new BasicHeader("content-type", "application/json"));
        // Asks the server to treat this POST as a PUT.
        postRequest.addHeader(new BasicHeader("x-http-method-override", "PUT"));
        postRequest.addHeader(new BasicHeader("x-requested-with", "XMLHttpRequest"));
        // accept
        postRequest.addHeader(new BasicHeader("accept", "application/json, text/javascript, */*; q=0.01"));
        postRequest.addHeader(new BasicHeader("dnt", "1"));
        postRequest.addHeader(new BasicHeader("nk", "NT"));
        
        // activityId is spliced in unquoted, so it must be numeric text: an id of 123 gives
        // {"accessControlRuleDTO":{"typeKey":"public"},"activityId":123}.
        String requestBody =     	
    			"{\"accessControlRuleDTO\":{\"typeKey\":\"public\"},"
    			+ "\"activityId\":" + this.activityId + "}";
        StringEntity se = new StringEntity(requestBody);
        se.setContentEncoding("UTF-8");
        se.setContentType("application/json");
        postRequest.setEntity(se);
        
        AppLog.debug("posting unlock");
        response = client.execute(postRequest);
        AppLog.debug("status line: " + response.getStatusLine().toString());
        boolean ok = checkStatus(response);
        readBody(response);
        if (!ok)
		{
			AppLog.error("response not ok");
			return false;
		}
        return true;
    }

    /**
     * Posts the file as multipart form data and reads activityId from the JSON reply. A reply
     * listing a failure with an internalId counts as already uploaded; otherwise the first success
     * with an internalId wins. Any other outcome returns false.
     */
    private boolean uploadFile() throws IOException
    {
    	publishProgress("Sending file");
    	
    	// The last four characters pick the endpoint: "/sdcard/a.fit" gives ".fit", so the path
    	// must end in a dot and a three-letter extension, and a path shorter than four characters
    	// throws.
    	String fileSuffix = filePath.substring(filePath.length()-4);
    	String urlString = ServiceUrls.map("https://connect.garmin.com/modern/proxy/upload-service/upload/" + fileSuffix);
    	HttpPost postRequest = new HttpPost(urlString);
    	
    	for (BasicHeader h : headers) postRequest.addHeader(h);    	    	    
    	// Referer: https://connect.garmin.com/modern/import-data
        postRequest.addHeader(new BasicHeader("Referer", "https://connect.garmin.com/modern/import-data"));
        // Origin: https://connect.garmin.com
        postRequest.addHeader(new BasicHeader("Origin", "https://connect.garmin.com"));
        //Host: connect.garmin.com
        postRequest.addHeader(new BasicHeader("Host", "connect.garmin.com"));
        //accept-encoding: gzip, the one encoding readBody decodes
        postRequest.addHeader(new BasicHeader("accept-encoding", "gzip"));
        // accept
        postRequest.addHeader(new BasicHeader("accept", "*/*"));
        postRequest.addHeader(new BasicHeader("dnt", "1"));
        postRequest.addHeader(new BasicHeader("nk", "NT"));
        
        File file = new File(filePath);
        
        // Browser-compatible mode; the file goes in a single part named "file".
        MultipartEntity mb = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        
        mb.addPart(new FormBodyPart("file", new FileBody(file)));
        postRequest.setEntity(mb);
        AppLog.debug("multipart post");    
        
    	HttpResponse response = client.execute(postRequest);
    	AppLog.debug("status line: " + response.getStatusLine().toString());
        // The body is read before the status check so that it can still be parsed after a 409.
        String body = readBody(response);
        AppLog.verbose(body);
		if (!checkStatus(response)) 
		{	
			// A 409 conflict is let through to the JSON check, which can still report success,
			// although checkStatus has already set errorMessage.
			if (response.getStatusLine().getStatusCode() != 409)
			{
				AppLog.error("response not ok");
				return false;
			}				
		}
		
		try 
		{
			// a failure that carries an internalId means the activity is already there
			JSONObject theObj = new JSONObject(body);
			JSONObject alldata = theObj.getJSONObject("detailedImportResult");
				
			// optJSONArray gives null when the key is absent, which sends the code to the
			// successes branch.
			JSONArray failures = alldata.optJSONArray("failures");
					
			if (failures != null && failures.length() > 0)
			{
				int l = failures.length();
				for (int i=0; i<l; i++)
				{
					JSONObject failure = failures.getJSONObject(i);
					// The first failure entry's internalId is taken as the existing activity;
					// returning here skips later entries.
					activityId = failure.getString("internalId");
					if (activityId != null)
					{
						publishProgress("File already uploaded");
						return true;
					}
					AppLog.error("failure: " + failure.toString());
				}
				AppLog.verbose(theObj.toString(2));
				publishProgress("Upload failed");
				return false; 
			} else
			{				
				JSONArray arr = alldata.optJSONArray("successes");
				// With no successes array, or none that yields an id, the upload counts as failed.
				if (arr != null)
				{
					int l = arr.length();
					for (int i=0; i<l; i++)
					{
						JSONObject succ = arr.getJSONObject(i);
						activityId = succ.getString("internalId");
						if (activityId != null)
						{
							publishProgress("File uploaded");
							return true;
						}
						AppLog.debug("unknown succ: " + succ.toString());
					}
				}  
				AppLog.verbose(theObj.toString(2));
				publishProgress("Upload failed");
				return false;
			}
		} catch (Exception e)	
		{			
			AppLog.error("parsing postfile json: " + e.toString());			
			AppLog.logStackTrace(e.getStackTrace());
			errorMessage = "unexpected response";
			return false;
		}
    }

	/**
	 * Loads the import page with the shared headers; its body is logged only when logging is on
	 * and is otherwise discarded to release the connection.
	 */
	private boolean fetchImportPage() throws IOException
    {
    	String urlString = ServiceUrls.map("https://connect.garmin.com/modern/import-data");
    	HttpGet getRequest = new HttpGet(urlString);
    	for (BasicHeader h : headers) getRequest.addHeader(h);    	
        HttpResponse response = client.execute(getRequest);    
        AppLog.debug("status line: " + response.getStatusLine().toString());
        boolean ok = checkStatus(response); 
        if (AppLog.isLogging())
        	readBody(response);
        else
        	response.getEntity().consumeContent();   
        return ok;
    }
	
	/**
	 * Logs only each cookie's domain and name, never its value.
	 */
	private void logCookies()
	{
		AppLog.verbose("cookies start");
		for(Cookie c: client.getCookieStore().getCookies())
			AppLog.verbose(c.getDomain() + ">" + c.getName());
		AppLog.verbose("cookies end");		
	}
	
	/**
	 * Signs in through a browser-like chain: the home page, the sign-in page, the auth hostname
	 * call, the single sign-on login form (GET, then POST with the credentials), and finally the
	 * ticket URL found in the POST reply. A non-2xx status at any of these requests stops the
	 * sign-in; success means the last page mentions displayName.
	 */
	private boolean signIn() throws IOException
	{
		publishProgress("Signing in");		

		// Starts from an empty cookie store apart from the locale cookie added next for the
		// sign-on domain.
		client.getCookieStore().clear();  
		BasicClientCookie cok = new BasicClientCookie("PrimaryGarminUserLocalePref", "en");
		cok.setDomain("sso.garmin.com");
		cok.setPath("/");
		client.getCookieStore().addCookie(cok);
				
		String urlString = ServiceUrls.map("https://connect.garmin.com");
		AppLog.debug("signin get(2017-0)");
		HttpGet getRequest = new HttpGet(urlString);    
    	for (BasicHeader h : headers) getRequest.addHeader(h);
    	getRequest.addHeader(new BasicHeader("Host", "connect.garmin.com"));
        HttpResponse response = client.execute(getRequest);
        boolean ok = checkStatus(response); 		
        AppLog.debug("status line: " + response.getStatusLine().toString());
        readBody(response);
        
        if (!ok)
        {
			AppLog.error("response not ok (0)");
			return false;
		}
        
    	AppLog.debug("cookies after " + urlString);
    	logCookies();        
        	     
    	String lang = "en-US";
        urlString = ServiceUrls.map("https://connect.garmin.com/" + lang + "/") +
        		"signin";
        AppLog.debug("signin get(2017-0b)");
        getRequest = new HttpGet(urlString);    
    	for (BasicHeader h : headers) getRequest.addHeader(h);   
    	getRequest.addHeader(new BasicHeader("Referer", "https://connect.garmin.com/en-US/"));
    	
        response = client.execute(getRequest);
        ok = checkStatus(response); 
        AppLog.debug("status line: " + response.getStatusLine().toString());        
        readBody(response);
        
        if (!ok)
        {
			AppLog.error("response not ok (0b)");
			return false;
		}
        
    	AppLog.debug("cookies after " + urlString);
    	logCookies();     	
    	
    	

    	AppLog.debug("signin get(2017-0c)");
        urlString = ServiceUrls.map("https://connect.garmin.com/modern/auth/hostname");
        getRequest = new HttpGet(urlString);    
    	for (BasicHeader h : headers) getRequest.addHeader(h);   
    	getRequest.addHeader(new BasicHeader("Referer", "https://connect.garmin.com/en-US/signin"));
    	getRequest.addHeader(new BasicHeader("x-requested-with", "XMLHttpRequest"));
    	
        response = client.execute(getRequest);
        ok = checkStatus(response); 
        AppLog.debug("status line: " + response.getStatusLine().toString());        
        String respBody = readBody(response);
        
        if (!ok)
        {
			AppLog.error("response not ok (0b)");
			return false;
		}
        
        // Fallback host, used when the reply does not split into enough pieces.
        String webHost = "olaxpw-my16.garmin.com";
        // Splitting on double quotes takes the fourth piece: {"host":"abc"} splits into {, host,
        // :, abc and } (five pieces), so parts[3] is abc.
        String[] parts = respBody.split("\"");
        if (parts.length > 4)
        	webHost = parts[3];
        
    	AppLog.debug("cookies after " + urlString);
    	logCookies();     	
    	
        AppLog.debug("signin get(2017-1)");
        // Only the base URL passes through ServiceUrls.map; webHost and the query options are
        // appended after it.
        urlString = ServiceUrls.map("https://sso.garmin.com/sso/login?service=https://connect.garmin.com/modern/&webhost=") + 
        		webHost;
        
        urlString += "&source=https://connect.garmin.com/en-US/signin";
        urlString += "&redirectAfterAccountLoginUrl=https://connect.garmin.com/modern/&redirectAfterAccountCreationUrl=https://connect.garmin.com/modern/&gauthHost=https://sso.garmin.com/sso&locale=en_US&id=gauth-widget&cssUrl=https://static.garmincdn.com/com.garmin.connect/ui/css/gauth-custom-v1.2-min.css&clientId=GarminConnect&rememberMeShown=true&rememberMeChecked=false&createAccountShown=true&openCreateAccount=false&usernameShown=false&displayNameShown=false&consumeServiceTicket=false&initialFocus=true&embedWidget=false&generateExtraServiceTicket=false&globalOptInShown=false&globalOptInChecked=false";          
        getRequest = new HttpGet(urlString);    
    	for (BasicHeader h : headers) getRequest.addHeader(h);     
    	getRequest.addHeader(new BasicHeader("Referer", "https://connect.garmin.com/en-US/signin"));

    	response = client.execute(getRequest);
        ok = checkStatus(response); 
        AppLog.debug("status line: " + response.getStatusLine().toString());        
        readBody(response);
        
        if (!ok)
        {
			AppLog.error("response not ok (1)");
			return false;
		}
        
        // second part: POST the credentials to the same login url
        
    	AppLog.debug("cookies after " + urlString);
    	logCookies(); 
        
        AppLog.debug("signin post(1)");
        // The credentials go to the same URL, query string included, with that URL as the Referer.
        HttpPost postRequest = new HttpPost(urlString);    
    	for (BasicHeader h : headers) postRequest.addHeader(h);  

        postRequest.addHeader(new BasicHeader("Referer", urlString));
        postRequest.addHeader(new BasicHeader("Host", "sso.garmin.com"));

        // Form-encoded fields, with the email and password taken from credentials unchanged.
        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("username", credentials.email));
        postData.add(new BasicNameValuePair("password", credentials.password));
        postData.add(new BasicNameValuePair("embed", "false"));
        // no rememberme

        AppLog.debug("signin post");
        postRequest.setEntity(new UrlEncodedFormEntity(postData));
        
        response = client.execute(postRequest);
        ok = checkStatus(response); 
        AppLog.debug("status line: " + response.getStatusLine().toString());       
        String body = readBody(response);        
        if (!ok)
        {
			AppLog.error("response not ok");
			return false;
		}
        
    	AppLog.debug("cookies after post to " + urlString);
    	logCookies();
    	
    	// Any occurrence of "sitedown" in the reply is read as an outage and gets its own error
    	// text.
    	if (body.contains("sitedown"))
    	{
    		errorMessage = "site might be down"; 
    		return false;
    	}
    	
    	// extract the quoted value following "response_url"
    	String response_url = null;
    	// keyIndex > 0 skips a match at index 0. The value is the text between the first two double
    	// quotes after the key.
    	int keyIndex = body.indexOf("response_url");
    	if (keyIndex > 0)
    	{
    		int quoteStart = body.indexOf("\"", keyIndex);
    		if (quoteStart > 0) 
    		{
    			int quoteEnd = body.indexOf("\"", quoteStart+1);
    			if (quoteEnd > 0)
    			{
    				response_url = body.substring(quoteStart+1, quoteEnd);
    			}
    					
    		}
    	}
    	
    	if (response_url == null)
    	{
    		AppLog.error("no resp url");
    		return false;
    	}
        
    	urlString = response_url.replace("http:", "https:");
    	urlString = ServiceUrls.map(urlString.replace("\\/", "/"));
    	AppLog.debug("signin get(2017-2)");
        getRequest = new HttpGet(urlString);    
    	for (BasicHeader h : headers) getRequest.addHeader(h);     
        // Redirects from this request are followed and logged by RedirectLogger.
        response = client.execute(getRequest);    
        ok = checkStatus(response); 
        AppLog.debug("status line: " + response.getStatusLine().toString());        
        body = readBody(response);
        if (!ok)
        {
			AppLog.error("response not ok (2)");
			return false;
		}
        
		// Sign-in counts as done only when this final page contains "displayName"; otherwise false
		// is returned with no new errorMessage.
		return body.contains("displayName");
	}


	/**
	 * isCancelled turns true after cancel is called on the task; the run then stops at the next
	 * check.
	 */
	private boolean checkNotCancelled()
	{
		if (isCancelled())
		{
			AppLog.debug("isCancelled");
			errorMessage = "operation cancelled";
			return false;
		}
		return true;
	}
	
	/**
	 * Package-visible so that ShutdownTask can shut down its connection manager and set it to null
	 * from another thread.
	 */
	DefaultHttpClient client;
	
	
}
