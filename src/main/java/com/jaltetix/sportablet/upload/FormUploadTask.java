package com.jaltetix.sportablet.upload;

import com.jaltetix.log.Pair;

import java.net.URI;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Upload through a site's own web forms, as a browser does: the sign-in form with the user's
 * email and password, then the import form with the file. Each form is posted, with its hidden
 * fields, to its action; the page the upload redirects to is the result.
 */
abstract class FormUploadTask extends ServiceUploadTask
{
	private Credentials credentials;
	private String filePath;
	private String signInUrl;
	private String importUrl;
	private String result;

	FormUploadTask(Credentials credentials, String filePath, String signInUrl, String importUrl)
	{
		this.credentials = credentials;
		this.filePath = filePath;
		this.signInUrl = ServiceUrls.map(signInUrl);
		this.importUrl = ServiceUrls.map(importUrl);
	}

	/**
	 * The page of the uploaded activity.
	 */
	public String getResult()
	{
		return result;
	}

	/**
	 * Where the page's first form posts to; a form without an action posts to its page.
	 */
	private static String formAction(String pageUrl, String page)
	{
		Tag form = new TextScanner(page).findElement("<form");
		String action = form == null ? null : form.getAttribute("action");
		return action == null ? pageUrl : URI.create(pageUrl).resolve(action).toString();
	}

	@Override
	boolean upload() throws Exception
	{
		publishProgress("Signing in");
		Pair page = session.get(signInUrl, "can't contact");
		if (!(Boolean) page.first)	return false;
		List fields = HttpSession.parseHiddenFields((String) page.second);
		fields.add(new BasicNameValuePair("email", credentials.email));
		fields.add(new BasicNameValuePair("password", credentials.password));
		if (!(Boolean) session.postForm(formAction(signInUrl, (String) page.second), fields).first)
		{
			session.setErrorMessage("authentication error");
			return false;
		}
		if (!notCancelled())	return false;

		publishProgress("Sending file");
		page = session.get(importUrl, "import page error");
		if (!(Boolean) page.first)	return false;
		String target = formAction(importUrl, (String) page.second);
		if (!(Boolean) session.postMultipart(target, filePath, "file", HttpSession.parseHiddenFields((String) page.second)).first)
			return false;
		result = session.getLastUrl();
		return true;
	}
}
