/*
 * Posts to the Facebook stream. onCreate takes the token, expiry, message, url and details from
 * the launching intent and builds a session. It asks for the publish_stream permission when the
 * session is not valid, and otherwise runs a WallPostTask at once. The static fields share the
 * token, expiry, status and a weak listener with other classes. cancel() raises a static flag that
 * is checked before authorizing and before posting; once seen, it sets status to "cancelled",
 * calls the listener's onFinish and closes the activity.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.ProgressListener;

import java.lang.ref.WeakReference;

public class FacebookStreamActivity extends Activity {
	
	private static String appId = "YOUR_FACEBOOK_APP_ID";
	private static boolean cancelled;
	
	static String token;
	static long expiry;
	/**
	 * Cast to ProgressListener when a cancel is seen, so setListener must have been given a live
	 * listener first.
	 */
	static WeakReference listener;
    static String status;
    
	Facebook session;
	String message, url, details;
	

    //get upload status
    public static String getStatus() {
    	return status;
    }
    
	public static void setListener(WeakReference activityRef) {
		listener = activityRef;
	}
	
    public static String getToken() {
    	return token;
    }
    
    public static long getExpiry() {
    	return expiry;
    }
	
    public static void cancel() {
    	cancelled = true;
    }
    
    private boolean finishIfCancelled() {
    	if(cancelled==true) {
    		status = "cancelled";
			((ProgressListener)FacebookStreamActivity.listener.get()).onFinish();
    		finish();
    	}
    	return cancelled;
    }
    
    final void publishStream() {
    			
		if(finishIfCancelled()==false) {
	    	final WallPostTask wallPostTask = new WallPostTask(this);
	    	wallPostTask.execute();			
		}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login screen's result to the session so that the authorize callback can run.
		session.authorizeCallback(requestCode, resultCode, data);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on each creation, so a cancel from an earlier run does not end this one.
        cancelled = false;
        
        //parse activity params for fb posting vars
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        expiry = intent.getLongExtra("expire", 0);
        
        String tmpStr = intent.getStringExtra("msg");
        message = tmpStr;
        
        url = intent.getStringExtra("url");

        tmpStr = intent.getStringExtra("details");
        // The details extra is required here; line breaks become two spaces, so "a\r\nb" becomes
        // "a  b".
        tmpStr = tmpStr.replace("\r\n", "  ");
        details = tmpStr;

        session = new Facebook(appId);
        if(token!=null) {
        	session.setAccessToken(token);       	
        }
        if(expiry!=0) {
        	session.setAccessExpires(expiry);        	
        }
        boolean authOk = session.isSessionValid();
        // isValid is true when the session is not valid, meaning the user must authorize first.
        boolean isValid = !authOk;
        
        if(finishIfCancelled()==false) {
	
	        if (isValid) {
	        	AppLog.debug("fb session not valid, must authorize");
	    	
	        	// must log user in to publish the stream
	        	session.authorize(this, new String[]{"publish_stream"}, new FacebookPublishCallback(this));
	        }
	        else {
	        	AppLog.debug("fb session valid, no need to authorize");
				publishStream();
	        }
        }
    }
        
    @Override
    public void onResume() {
    	super.onResume();
    	// Passes no listener, so a refreshed token is not reported back here.
    	session.extendAccessTokenIfNeeded(this, null);
    }

}
