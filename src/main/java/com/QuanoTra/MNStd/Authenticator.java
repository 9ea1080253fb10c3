/*
 * Declares an authentication scheme that reports its scheme, realm, enabled and secure state,
 * builds a header for a request, and checks a header.
 */
package com.QuanoTra.MNStd;

public interface Authenticator
	{
		String getScheme();

		String getRealm();

		@Deprecated
		HttpHeader authenticate(Credentials credentials, OutgoingRequest request) throws AuthFailureException;

		boolean isEnabled();

		boolean isSecure();
		
		void verify(HttpHeader equipment) throws TextException;
	}
