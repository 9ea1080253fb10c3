/*
 * Contract for HTTP authentication: decide whether a response asks for credentials, parse its
 * challenge headers into a map, choose a queue of AuthChoice options, and report whether the
 * chosen Authenticator succeeded or failed for a host.
 */
package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.Map;
import java.util.Queue;

public interface HttpResponseHandler {
	Map<String, HttpHeader> parseAuthChallenges(HttpHost host,
                                               HttpResponse response,
                                               HttpContext context)
			throws TextException;

	Queue<AuthChoice> selectAuthOptions(Map<String, HttpHeader> challenges,
			HttpHost host,
			HttpResponse response,
			HttpContext context) throws TextException;

	void onAuthSucceeded(HttpHost host, Authenticator authenticator,
			HttpContext context);

	void onAuthFailed(HttpHost host, Authenticator authenticator, HttpContext context);

	boolean isAuthRequested(HttpHost host, HttpResponse response, HttpContext context);
}
