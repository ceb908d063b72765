/*
 * Redirect handler that keeps the default redirect resolution but logs, at verbose level, each raw
 * Location header and the URI resolved from it.
 */
package com.jaltetix.sportablet.upload;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

import com.jaltetix.log.AppLog;

final class RedirectLogger extends DefaultRedirectHandler 
{
	final GarminUploader owner;
	Integer redirectCount = 0;
	
	RedirectLogger(GarminUploader owner) 
	{											
		this.owner = owner;
	}

	/**
	 * Logs "---" when no location header is present; whatever the superclass returns or throws
	 * passes through unchanged.
	 */
	@Override
	public URI getLocationURI( HttpResponse response, HttpContext context ) throws ProtocolException
	{
		Header locationHeader = response.getFirstHeader("location");
		AppLog.verbose("location: " + (locationHeader == null ? "---" : locationHeader.getValue()));
		URI res = super.getLocationURI(response, context);
		AppLog.verbose("URI: " + res.toASCIIString());
		return res;
	}
}
