/*
 * Background task that posts to the user's Facebook feed through the activity's session, then
 * reports the outcome on the UI thread. doInBackground builds the post from the activity's
 * message, details and url and returns the raw response text. onPostExecute classifies that text,
 * updates the activity's static status and token fields, notifies the progress listener, and
 * finishes the activity in every case.
 */
package com.jaltetix.sportablet.ui;

import android.os.AsyncTask;
import android.os.Bundle;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.ProgressListener;

final class WallPostTask extends AsyncTask {

	final FacebookStreamActivity activity;

	WallPostTask(FacebookStreamActivity activity) { 
		this.activity = activity;
	}

	private String postToWall() {  
        Bundle parameters = new Bundle();
        
        try {  
            parameters.putString("message", activity.message);
            parameters.putString("description", "");
            parameters.putString("name", activity.details);
            parameters.putString("link", activity.url);
            parameters.putString("caption", "posted from my Android tablet using Sportablet");
            parameters.putString("picture", "http://www.fitnessapp.example/files/theme/logoFbp.png");
            // The response text from the "me/feed" POST is returned unchanged for onPostExecute to
            // classify.
            return this.activity.session.request("me/feed", parameters, "POST");
        } catch (Exception ex) {  
            AppLog.debug(ex.toString());
            // An exception becomes a string containing "error", so it takes the error branch
            // instead of failing the task.
            return "error " + ex.toString();
        }         
    }  
      
    @Override  
    protected Object doInBackground(Object... params) {  
        return postToWall();  
    }  

    @Override  
    protected void onPostExecute(Object object) {  
        String response = (String)object;
        AppLog.debug("got response: " + response);
        // A null, empty or literal "false" response counts as no answer.
        if (response == null || response.equals("") || response.equals("false")) {
        	AppLog.debug("Blank response");
        	FacebookStreamActivity.status = "no response from facebook";
        	((ProgressListener) FacebookStreamActivity.listener.get()).onFinish();
        } else if (response.contains("error")) {
        	AppLog.debug("error");
        	FacebookStreamActivity.status = "authorization error" + response; 
            FacebookStreamActivity.token = null;
            FacebookStreamActivity.expiry = 0;
            ((ProgressListener) FacebookStreamActivity.listener.get()).onFinish();
        } else {
        	((ProgressListener) FacebookStreamActivity.listener.get()).onSuccess(); 
        }
        // The activity is finished after each of the three outcomes.
        activity.finish();  
    }  
}
