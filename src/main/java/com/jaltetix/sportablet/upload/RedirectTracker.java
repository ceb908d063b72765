/*
 * Follows redirects as the default handler does and records each resolved target in the owning
 * session's lastUrl. After a chain from A to B to C, the session therefore reports C.
 */
package com.jaltetix.sportablet.upload;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

import com.jaltetix.log.AppLog;

final class RedirectTracker extends DefaultRedirectHandler {

    final HttpSession owner;
    
    RedirectTracker(HttpSession owner) {
        super();
        this.owner = owner;
    }
    

    @Override
    public final URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        URI uri = super.getLocationURI(response, context);
        AppLog.verbose("URI: " + uri.toASCIIString());
        owner.lastUrl = uri.toASCIIString();
        return uri;
    }
}
