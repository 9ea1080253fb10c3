/*
 * Creates CookieSpecImpl objects in one of two ways: from HttpParams, reading the
 * "http.protocol.cookie-datepatterns" collection and the single-header flag, or from an
 * HttpContext, using the fields, which the constructor sets to null and false.
 */
package com.QuanoTra.MNStd;

import java.util.Collection;

public class CookieSpecProvider implements CookieSpecMaker, CookieSpecSource {
   public final String[] cookieDatePatterns;
   public final boolean singleCookieHeader;

   public CookieSpecProvider() {
      this.cookieDatePatterns = null;
      this.singleCookieHeader = false;
   }

   @Override
   public CookieSpec createCookieSpec(HttpParams params) {
      if (params != null) {
         String[] patterns = null;
         Collection<?> patternCollection = (Collection<?>) params.getAttribute("http.protocol.cookie-datepatterns");
         if (patternCollection != null) {
            patterns = patternCollection.toArray(new String[patternCollection.size()]);
         }
         // The cast requires params to be a SettingsBase; an absent flag reads as false, and null
         // params give the same defaults.
         boolean singleCookieHeader = ((SettingsBase) params).getBoolean("http.protocol.single-cookie-header", false);
         return new CookieSpecImpl(patterns, singleCookieHeader);
      }
      return new CookieSpecImpl(null, false);
   }

   @Override
   public CookieSpec createCookieSpec(HttpContext context) {
      return new CookieSpecImpl(this.cookieDatePatterns, this.singleCookieHeader);
   }
}
