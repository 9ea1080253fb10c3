/*
 * An entity-enclosing HTTP request for the given URI whose method is always POST.
 */
package com.QuanoTra.MNStd;

import java.net.URI;

public class PostRequest extends EntityEnclosingRequestBase {
	
	public PostRequest(final URI uri) {
        super();
        setURI(uri);
    }

	@Override
	public String getMethod() {
		return "POST";
	}
}
