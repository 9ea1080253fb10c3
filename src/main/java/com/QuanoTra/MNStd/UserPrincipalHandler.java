/*
 * Resolves the user principal for an HTTP context: first from the target auth state, then from the
 * proxy auth state, then from the local principal of an open TLS session.
 */
package com.QuanoTra.MNStd;

import java.security.Principal;

import javax.net.ssl.SSLSession;

public class UserPrincipalHandler
  implements UserTokenProvider
{
  
  /**
   * Returns the credentials' principal only when the scheme is present, enabled and secure;
   * otherwise null, including when credentials are missing.
   */
  public static Principal principalFromScope(AuthState authState)
  {
    Authenticator authenticator = authState.authScheme;
    if ((authenticator != null) && (authenticator.isEnabled()) && (authenticator.isSecure()))
    {
      Credentials credentials = authState.credentials;
      if (credentials != null) {
        return credentials.getUserPrincipal();
      }
    }
    return null;
  }
  
  public Object getUserPrincipal(HttpContext httpContext)
  {
    DelegatingHttpContext clientContext = ClientContextAdapter.adapt(httpContext);
    AuthState targetState = clientContext.getAttributeAs("http.auth.target-scope", AuthState.class);
    Principal localPrincipal;
    // The proxy scope is consulted only when a target scope exists and yields no principal.
    if (targetState != null)
    {
      localPrincipal = principalFromScope(targetState);
      if (localPrincipal == null) {
        localPrincipal = principalFromScope(clientContext.getAttributeAs("http.auth.proxy-scope", AuthState.class));
      }
    }
    else
    {
      localPrincipal = null;
    }
    // Falls back to the SSL session's local principal; a plain or closed connection leaves the
    // result null.
    if (localPrincipal == null)
    {
      StreamConnection connection = clientContext.getAttributeAs("http.connection", StreamConnection.class);
      if (connection.isOpen() && (connection instanceof SecureConnection))
      {
        SSLSession sSLSession = ((SecureConnection)connection).getSslSession();
        if (sSLSession != null) {
          localPrincipal = sSLSession.getLocalPrincipal();
        }
      }
    }
    return localPrincipal;
  }
}
