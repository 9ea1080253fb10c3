/*
 * Cookie spec source that reads the outgoing request from the context attribute "http.request" and
 * asks connectionManager for the spec under target, using that request's params.
 */
package com.QuanoTra.MNStd;

public class AuthRequestProvider implements CookieSpecSource {
   public final CookieSpecCatalog connectionManager;
   public final String target;

   public AuthRequestProvider(CookieSpecCatalog connectionManager, String target) {
      this.connectionManager = connectionManager;
      this.target = target;
   }

   @Override
   public CookieSpec createCookieSpec(HttpContext context) {
      OutgoingRequest request = (OutgoingRequest) context.getAttribute("http.request");
      return this.connectionManager.getCookieSpec(this.target, request.getParams());
   }
}
