/*
 * Checks one HTTP response for an authentication challenge and moves the shared AuthState along.
 * When the handler reports a challenge, the method returns true and first reports onAuthFailed if
 * the state was SUCCESS. Otherwise it switches on the state's ordinal: some states become SUCCESS
 * and trigger onAuthSucceeded, one is kept, the rest reset to UNCHALLENGED, and it returns false.
 */
package com.QuanoTra.MNStd;

import android.util.Log;

import cz.msebera.android.httpclient.HttpResponse;

public class AuthenticationHandler {
	public TaggedLogger logger;
	
	/**
	 * A null logger is replaced by one tagged with this class, so logger.tag and
	 * logger.debugEnabled can be read without null checks.
	 */
	public AuthenticationHandler(final TaggedLogger logger) {
		this.logger = logger;
		if (logger == null)
			this.logger = new TaggedLogger(getClass());
	}

	public boolean processAuthentication(final HttpHost host, final HttpResponse response,
			final HttpResponseHandler authHandler, final AuthState authState, final HttpContext context) {

		if (authHandler.isAuthRequested(host, response, context)) {
			if (logger.debugEnabled)
				Log.d(logger.tag, LOG_REQUIRED);

			// A scheme that had already succeeded is reported through onAuthFailed when a new
			// challenge arrives.
			if (authState.state == AuthStatus.SUCCESS)
				authHandler.onAuthFailed(host, authState.authScheme, context);
			return true;
		} else {
			// states 1 and 2 complete the exchange, state 4 is left as it is
			switch (authState.state.ordinal()) {
			case 1:
			case 2:
				if (logger.debugEnabled)
					Log.d(logger.tag, LOG_SUCCESS);

				authState.setState(AuthStatus.SUCCESS);
				authHandler.onAuthSucceeded(host, authState.authScheme, context);
				break;
			case 4:
				break;
			// Any ordinal not listed above, such as 0, resets the state to UNCHALLENGED.
			default:
				authState.setState(AuthStatus.UNCHALLENGED);
			}
			return false;
		}
	}

	private final static String LOG_REQUIRED = "Authentication required";

	private final static String LOG_SUCCESS = "Authentication succeeded";
}
