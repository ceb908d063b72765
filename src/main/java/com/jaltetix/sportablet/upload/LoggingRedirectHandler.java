/*
 * Follows redirects exactly as the default handler does and only logs each target at verbose
 * level; the upload task installs it on its client.
 */
package com.jaltetix.sportablet.upload;

import java.net.URI;

import com.jaltetix.log.AppLog;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

final class LoggingRedirectHandler extends DefaultRedirectHandler {
	final RuntasticUploadTask owner;

    LoggingRedirectHandler(RuntasticUploadTask task) {
		owner = task; 
	}

	@Override
	public final URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
         // The base handler resolves the Location header, and the same URI is returned unchanged.
         URI location = super.getLocationURI(response, context);
         AppLog.verbose("URI: " + location.toASCIIString());
         return location;
     }
}
