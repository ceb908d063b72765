/*
 * Uploads an activity file to the Runtastic website on a background thread in three requests that
 * must run in order. First it fetches the home page to read its csrf-token. Then it posts email
 * and password with that token to the sign-in endpoint. Last it posts the file bytes to the import
 * endpoint, with the token and a derived file name in the query. All requests share one
 * DefaultHttpClient and a common header list built in doInBackground. Each failing step sets
 * errorMessage for getErrorMessage, and shutDown swaps in a no-op listener and closes connections
 * on another thread.
 */
package com.jaltetix.sportablet.upload;

import android.os.AsyncTask;

import com.jaltetix.log.AppLog;
import com.jaltetix.log.Pair;
import com.jaltetix.log.Pairs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class RuntasticUploadTask extends AsyncTask<ProgressListener, String, Boolean> {
    /**
     * Package-visible so UploadShutdownTask can close its connections and set it to null.
     */
    DefaultHttpClient client;
    /**
     * Headers sent on every request, before any request-specific extras.
     */
    private ArrayList<BasicHeader> headers;
    private String filePath;
    private ProgressListener listener;
    private ProgressListener idleListener = new NoOpUploadListener(this);
    /**
     * Holds the message of the latest failing step; a later assignment overrides an earlier one,
     * for example "connection error" from isStatusOk becomes "authentication error".
     */
    private String errorMessage = "unknown error";
    /**
     * Read from the home page and reused in the sign-in form and the upload query.
     */
    private String csrfToken;
    private Credentials credentials;

    public RuntasticUploadTask(Credentials credentials, String filePath) {
        this.credentials = credentials;
        this.filePath = filePath;
    }

    /**
     * Sends a GET with the common headers. On a non-2xx status it discards the body and returns
     * (false, null) with errorMessage set to the given text, which replaces the one from
     * isStatusOk. Otherwise it returns (true, body text).
     */
    private Pair<Boolean, String> fetch(String url, String error) throws IOException {
    	String message = null;
    	HttpGet getRequest;
    	HttpResponse response;
    	
        AppLog.debug(url);
        getRequest = new HttpGet(url);
        
        for (BasicHeader x : headers) {
        	getRequest.addHeader(x);
        }
        
        response = client.execute(getRequest);
        AppLog.debug("status line: " + response.getStatusLine().toString());
        if (!isStatusOk(response)) {
        	// Consuming the body releases the connection so the shared client can reuse it.
        	response.getEntity().consumeContent();
        	AppLog.error(error);
        	errorMessage = error;
        	return Pairs.of(false, null);
        }

        byte[] bytes = EntityUtils.toByteArray(response.getEntity());
        // 31 and 139 are the two gzip magic bytes; this GET decides by the bytes, while the two
        // POSTs decide by the Content-Encoding header, and a mismatch is only logged.
        boolean gzipped = bytes.length > 2 && bytes[0] == (byte) 31 && bytes[1] == (byte) 139;
        if (gzipped != isGzipped(response)) {
        	AppLog.warn("gzip detection mismatch");
        }
        if (gzipped) {
        	message = gunzip(bytes);
        } else {
        	message = new String(bytes, "UTF-8");
        }
        AppLog.verbose(message);
        return Pairs.of(true, message);
    }

    @Override
    protected final Boolean doInBackground(ProgressListener... params) {
        // Only the first listener is used, so execute must be given at least one.
        listener = params[0];
        client = new DefaultHttpClient();
        // 60000 ms is 60 seconds, for both connecting and waiting on a socket read.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        client.setRedirectHandler(new LoggingRedirectHandler(this));
        headers = new ArrayList<BasicHeader>();
        headers.add(new BasicHeader("Accept", "text/html, application/xhtml+xml, */*"));
        headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.0; Trident/5.0)"));
        // Asking for gzip means any body may arrive compressed, which is why each response is
        // checked for gzip before decoding.
        headers.add(new BasicHeader("Accept-Encoding", "gzip"));
        headers.add(new BasicHeader("Accept-Language", "en-US"));
        headers.add(new BasicHeader("Connection", "keep-alive"));
        try {
        	// Cancellation is checked before each step and once more at the end; each check sets
        	// errorMessage when it stops the task.
        	if (!isNotCancelled()) return false;
            String url = ServiceUrls.map("http://www.runtastic.com/");
        	publishProgress("Contacting");
        	HttpResponse response;
        	
        	Pair<Boolean, String> fetchResult = fetch(url, "can't contact");
        	if (fetchResult.first) {
    			// Captures the text after "content=" and one quote character, up to the next
    			// quote; for <meta name="csrf-token" content="abc123"> the group is abc123. The
    			// greedy .* takes the last "content=" on the same line.
    			Pattern inputPattern = Pattern.compile("name=.csrf-token.*content=.([^\"']*)");
    			Matcher m = inputPattern.matcher(fetchResult.second);
    			if (m.find()) {
    				csrfToken = m.group(1);
    			} else {
    				errorMessage = "contact protocol error";
    				fetchResult = Pairs.of(false, null);
    			}
        	}
            if (!fetchResult.first) return false;
            
            if (!isNotCancelled()) return false;
            publishProgress("Signing in");
            String target;
            ArrayList<BasicNameValuePair> pairs;
            HttpPost postRequest;
            String message = null;
            boolean status;
            
        	// Extra headers for sign-in that make the request look like an XMLHttpRequest sent
        	// from the site itself.
        	ArrayList<BasicHeader> extras = new ArrayList<BasicHeader>();
        	extras.add(new BasicHeader("Host", "www.runtastic.com"));
        	extras.add(new BasicHeader("Origin", "https://www.runtastic.com"));
        	extras.add(new BasicHeader("Referer", "https://www.runtastic.com"));
        	extras.add(new BasicHeader("X-Requested-With", "XMLHttpRequest"));

        	pairs = new ArrayList<BasicNameValuePair>();
        	pairs.add(new BasicNameValuePair("authenticity_token", csrfToken));
          	pairs.add(new BasicNameValuePair("user[email]", credentials.email));
        	pairs.add(new BasicNameValuePair("user[password]", credentials.password));
        	target = ServiceUrls.map("https://www.runtastic.com/en/d/users/sign_in.json");
        	AppLog.debug(target);
        	postRequest = new HttpPost(target);
        	addHeaders(postRequest, extras);
        	postRequest.addHeader(new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"));
        	// The form body is encoded as UTF-8, matching the charset in the Content-Type header
        	// above.
        	postRequest.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

        	response = client.execute(postRequest);
        	AppLog.debug("status line: " + response.getStatusLine().toString());
        	if (!isStatusOk(response)) {
        		AppLog.error("response not ok");
        		response.getEntity().consumeContent();
        		fetchResult = Pairs.of(false, null);
        	} else {
        		byte[] bytes = EntityUtils.toByteArray(response.getEntity());
        		boolean gzipped = bytes.length > 2 && bytes[0] == (byte) 31 && bytes[1] == (byte) 139;
        		boolean gzipHeader = isGzipped(response);
            	if (gzipped != gzipHeader) {
                	AppLog.warn("gzip detection mismatch");
                }
        		if (gzipHeader) {
        			message = gunzip(bytes);
        		} else {
        			message = new String(bytes, "UTF-8");
        		}
        		AppLog.verbose(message);
        		// Sign-in counts as successful on any 2xx status; the body is logged but not
        		// checked.
        		fetchResult = Pairs.of(true, message);
        	}
        	if (!fetchResult.first) {
        		errorMessage = "authentication error";
        	}
            if (!fetchResult.first) return false;

            if (!isNotCancelled()) return false;
	        	
			publishProgress("Sending file");
			// The last four characters are taken as the extension: "run.tcx" gives "run" and
			// ".tcx", so the sent name is "run[1].tcx". A name shorter than four characters
			// throws, and the catch below reports "communication error".
			File f = new File(filePath);
			String forig = f.getName();
			String fbase = forig.substring(0, forig.length()-4);
			String fname = forig.substring(forig.length()-4);
			String fsinglepart = fbase + "[1]" + fname;
		
			extras = new ArrayList<BasicHeader>();
			extras.add(new BasicHeader("Host", "www.runtastic.com"));
        	extras.add(new BasicHeader("Origin", "https://www.runtastic.com"));
        	extras.add(new BasicHeader("Referer", "https://www.runtastic.com"));
            extras.add(new BasicHeader("X-Requested-With", "XMLHttpRequest"));
            extras.add(new BasicHeader("X-File-Name", fsinglepart));
    		// The token and name are URL-encoded for the query, for example "run[1].tcx" becomes
    		// "run%5B1%5D.tcx".
    		target = ServiceUrls.map("https://www.runtastic.com/import/upload_session?authenticity_token=" + URLEncoder.encode(csrfToken) + "&qqfile=" + URLEncoder.encode(fsinglepart));
    		postRequest = new HttpPost(target);
    		addHeaders(postRequest, extras);
    		postRequest.setEntity(new FileEntity(f, "application/octet-stream"));
    		AppLog.debug("singlepart post");
    		message = null;
    		response = client.execute(postRequest);
    		AppLog.debug("status line: " + response.getStatusLine().toString());
    		status = isStatusOk(response);
    		if (!status) {
    			AppLog.error("response not ok");
    			response.getEntity().consumeContent();
    			fetchResult = Pairs.of(false, null);
    		} else {
    			byte[] bytes = EntityUtils.toByteArray(response.getEntity());
    			boolean gzipped = bytes.length > 2 && bytes[0] == (byte) 31 && bytes[1] == (byte) 139;
    			boolean gzipHeader = isGzipped(response);
            	if (gzipped != gzipHeader) {
                	AppLog.warn("gzip detection mismatch");
                }
    			if (gzipHeader) {
        			message = gunzip(bytes);
    			} else {
    	        	message = new String(bytes, "UTF-8");
    			}
    			AppLog.verbose("----");
    			AppLog.verbose(message);
    			AppLog.verbose("----");
    			// Even with a 2xx status, a body containing "error" in any letter case counts as a
    			// failed upload.
    			if (message.toLowerCase().contains("error")) {
        			errorMessage = "error uploading file";
    				fetchResult = Pairs.of(false, "");
    			} else {
    				fetchResult = Pairs.of(true, message);
    			}
    		}
            if (!fetchResult.first) return false;

            if (!isNotCancelled()) return false;
        } catch (Exception ex) {
            AppLog.error("top level: "+ex.toString());
            AppLog.logStackTrace(ex.getStackTrace());
			errorMessage = "communication error";
			return false;
        }
        // Reached only after all three requests succeed and the last cancellation check passes.
        return true;
    }
    
    /**
     * Decompresses the whole body one byte at a time until end of stream and decodes the result as
     * UTF-8; bytes that aren't gzip throw IOException.
     */
    private static String gunzip(byte[] bytes) throws IOException {
    	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    	GZIPInputStream gz = new GZIPInputStream(bais);
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	int ch = 0;
    	while (ch != -1) {
    		ch = gz.read();
    		if (ch != -1) {
    			baos.write(ch);
    		}
    	}
    	gz.close();
    	baos.close();
    	return new String(baos.toByteArray(), "UTF-8");
    }

    /**
     * The common headers are added first, then extras, which may be null.
     */
    private void addHeaders(HttpPost post, ArrayList<BasicHeader> extras) {
        for (BasicHeader x : headers) {
        	post.addHeader(x);
		}
        if (extras != null) {
	        for (BasicHeader x : extras) {
				post.addHeader(x);
			}
        }
    }
    
    /**
     * True if any Content-Encoding header equals "gzip" exactly; a value such as "GZIP" doesn't
     * match.
     */
    private static boolean isGzipped(HttpResponse response) {
    	Header[] xenc = response.getHeaders("Content-Encoding");
    	boolean gzipped = false;
    	for (Header e: xenc) {
    		gzipped |= e.getValue().equals("gzip");
    	}
    	return gzipped;
    }
    
    private boolean isStatusOk(final HttpResponse response) {
        // Integer division keeps the hundreds digit: 204/100 is 2 and passes, while 302/100 is 3
        // and fails.
        if (response.getStatusLine().getStatusCode()/100 != 2) {
            AppLog.error("status code: "+response.getStatusLine().getStatusCode());
            errorMessage = "connection error";
            return false;
        }
        return true;
    }

    private boolean isNotCancelled() {
        if (isCancelled()) {
            AppLog.debug("isCancelled");
            errorMessage = "operation cancelled";
            return false;
        }
        return true;
    }
    
    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The listener is replaced first, so no callback reaches the caller after this. Connections
     * are closed on a new thread, and only when a client exists, meaning after doInBackground has
     * started and before an earlier shutdown has cleared it.
     */
    public final void shutDown() {
        AppLog.debug("rt.shutDown");
        listener = idleListener;
        if (client != null) {
            new Thread(new UploadShutdownTask(this)).start();
        }
    }
    
    @Override
    protected final void onPostExecute(Boolean result) {
    	// A successful result calls onSuccess and a failed one calls onFinish.
    	if (result) {
    		listener.onSuccess();
    	} else {
    		listener.onFinish();
    	}
    }

    @Override
    protected final void onProgressUpdate(String... values) {
        for (String s : values) {
            AppLog.debug(s);
            listener.onStatus(s);
        }
    }
}
