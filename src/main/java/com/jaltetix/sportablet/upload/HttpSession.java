/*
 * Keeps one HTTP client and a list of default headers for a sequence of requests, such as reading
 * a form page and then uploading a file. init must run first: it creates the header list and the
 * client, sets the timeouts and installs a RedirectTracker. Each get or post copies every stored
 * header onto the request, clears lastUrl, executes the request and passes the response to
 * handleResponse. handleResponse returns a Pair of a success flag and the body text, and records
 * an error message on failure.
 */
package com.jaltetix.sportablet.upload;

import com.jaltetix.log.AppLog;
import com.jaltetix.log.Pair;
import com.jaltetix.log.Pairs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpSession {
    DefaultHttpClient httpClient;
    private ArrayList headers;
    /**
     * Cleared before each request and set by RedirectTracker on every redirect. After a request it
     * holds the last redirect target, or stays empty when there was no redirect.
     */
    String lastUrl;
    /**
     * Success never resets it, so it keeps the latest failure's message.
     */
    private String errorMessage = "unknown error";

    private Pair handleResponse(HttpResponse response, String failureMessage) throws IOException {
        int statusCode = 0;
        byte[] resultAsBytes = null;
        // The whole body is read into memory before the status is checked, so error bodies are
        // logged too.
        resultAsBytes = EntityUtils.toByteArray(response.getEntity());
        boolean gzip = false;
        Header[] headers = response.getHeaders("Content-Encoding");
        // The body is gunzipped if any Content-Encoding header value is exactly gzip.
        for (Header header : headers) {
            gzip |= header.getValue().equals("gzip");
        }
        String result;
        if (gzip) {
            ByteArrayInputStream is = new ByteArrayInputStream(resultAsBytes);
            GZIPInputStream gis = new GZIPInputStream(is);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int val = 0;
            while (val != -1) {
                val = gis.read();
                if (val != -1) {
                    bos.write(val);
                }
            }
            gis.close();
            bos.close();
            resultAsBytes = bos.toByteArray();

            result = new String(resultAsBytes, HTTP.UTF_8);
        } else {
            result = new String(resultAsBytes, HTTP.UTF_8);
        }

        AppLog.verbose(result);
        AppLog.debug("status line: " + response.getStatusLine().toString());

        statusCode = response.getStatusLine().getStatusCode();
        boolean ok = true;
        // Only 2xx codes count as success: 204 / 100 gives 2 and passes, while 404 gives 4 and
        // fails.
        if (statusCode / 100 != 2) {
            AppLog.error("status code: " + response.getStatusLine().getStatusCode());
            ok = false;
            // This generic message is overwritten by failureMessage when one is given.
            this.errorMessage = "connection error";
        }
        if (!ok) {
            AppLog.error(failureMessage);
            if (failureMessage != null) {
                this.errorMessage = failureMessage;
            }
            // On failure the body is dropped and the Pair carries false with a null value.
            return Pairs.of(false, null);
        }
        return Pairs.of(true, result);
    }

    /**
     * Collects the name and value pairs of hidden inputs by plain text search between the first
     * <form and the first </form. For example, input type="hidden" name="tok" value="abc" gives
     * tok=abc. The scan returns what it has at the first hidden that lacks a following name, value
     * or closing quote. A body without both form markers gives an empty list.
     */
    public static List parseHiddenFields(String body) {
        AppLog.verbose("--- fields ");
        List<NameValuePair> hidden = new ArrayList<NameValuePair>();
        int formTagPos = body.indexOf("<form");
        if (formTagPos >= 0) {
            int end = body.indexOf("</form");
            if (end >= 0) {
                String form = body.substring(formTagPos, end);
                int pos = 0;
                while (true) {
                    pos = form.indexOf("hidden", pos);
                    if (pos < 0) {
                        return hidden;
                    }

                    int namePos = form.indexOf("name=", pos);
                    if (namePos < 0) {
                        return hidden;
                    }

                    // The 6 skips name=" and the 7 below skips value=", so both offsets assume a
                    // double quote right after the equals sign.
                    int endName = form.indexOf("\"", namePos + 6);
                    if (endName < 0) {
                        return hidden;
                    }

                    String name = form.substring(namePos + 6, endName);

                    int valuePos = form.indexOf("value=", endName);
                    if (valuePos < 0) {
                        return hidden;
                    }

                    pos = form.indexOf("\"", valuePos + 7);
                    if (pos < 0) {
                        return hidden;
                    }

                    String value = form.substring(valuePos + 7, pos);

                    hidden.add(new BasicNameValuePair(name, value));

                    AppLog.verbose("|" + name + "|" + value + "|");
                }
            }
        }
        return hidden;
    }

    public final Pair get(String url, String errorMessage) throws IOException {
        AppLog.debug(url);

        HttpGet get = new HttpGet(url);
        
        Iterator iterator = headers.iterator();
        while (iterator.hasNext()) {
            BasicHeader header = (BasicHeader) iterator.next();
            get.addHeader(header);
        }

        lastUrl = "";
        HttpResponse response = httpClient.execute(get);

        return handleResponse(response, errorMessage);
    }

    public final Pair postMultipart(String url, String path, String fieldName, 
            List hiddenFields) throws IOException {
        HttpPost post = new HttpPost(url);
    
        Iterator iterator = headers.iterator();
        while (iterator.hasNext()) {
            BasicHeader header = (BasicHeader) iterator.next();
            post.addHeader(header);
        }
        post.addHeader(new BasicHeader("Referer", url));
    
        File file = new File(path);
        MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The file is sent as a binary part under fieldName with its own file name, and each
        // hidden field follows as a plain text part.
        multipart.addPart(new FormBodyPart(fieldName, new FileBody(file, ContentType.DEFAULT_BINARY, file.getName())));
        Iterator fieldIterator =  hiddenFields.iterator();
        while(fieldIterator.hasNext()) {
            NameValuePair pair = (NameValuePair)fieldIterator.next();
            multipart.addPart(new FormBodyPart(pair.getName(), new StringBody(pair.getValue(), ContentType.TEXT_PLAIN)));
        }
        
        
        post.setEntity(multipart);    
        
    
        AppLog.debug("multipart file post");
        lastUrl = "";
        HttpResponse response = httpClient.execute(post);
        
        // No failure message is passed, so a failed upload leaves the generic connection error
        // message.
        return handleResponse(response, null);
    
    }

    public final Pair postForm(String url, List fields) throws IOException {
        AppLog.debug(url);
    
        HttpPost post = new HttpPost(url);
        
        Iterator iterator = headers.iterator();
        while (iterator.hasNext()) {
            BasicHeader header = (BasicHeader) iterator.next();
            post.addHeader(header);
        }
        post.addHeader(new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"));
        post.setEntity(new UrlEncodedFormEntity(fields));
        
        lastUrl = "";
        HttpResponse response = httpClient.execute(post);
        return handleResponse(response, null);
    }

    /**
     * Posts the entity as it is (a JSON text, a file), with the session's headers.
     */
    public final Pair postEntity(String url, HttpEntity entity) throws IOException {
        AppLog.debug(url);

        HttpPost post = new HttpPost(url);

        Iterator iterator = headers.iterator();
        while (iterator.hasNext()) {
            BasicHeader header = (BasicHeader) iterator.next();
            post.addHeader(header);
        }
        post.setEntity(entity);

        lastUrl = "";
        HttpResponse response = httpClient.execute(post);
        return handleResponse(response, null);
    }

    public final String getLastUrl() {
        return lastUrl;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }
    
    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final void addHeader(String name, String value) {    
        BasicHeader header = new BasicHeader(name, value);
        headers.add(header);
    }
    
    public final void init() {
        headers = new ArrayList();
        httpClient = new DefaultHttpClient();
        // 60000 ms, that is 60 seconds, is used both for establishing the connection and for
        // waiting for data.
        final int TIMEOUT_MS = 60000;
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT_MS);
        RedirectTracker tracker = new RedirectTracker(this);
        httpClient.setRedirectHandler(tracker);
    }
    
    public final void shutdown() {
        if(httpClient != null) {
            // HttpSessionShutdownTask shuts down the connection manager and sets httpClient to
            // null on the new thread, so this call returns at once. init must run again before
            // further requests.
            new Thread(new HttpSessionShutdownTask(this)).start();
        }
    }
}
