/*
 * Factory contract: builds a TaskExecutor from HttpParams and a SchemeContext.
 */
package com.QuanoTra.MNStd;

@Deprecated
public abstract interface AuthSchemeFactory
{
  public abstract TaskExecutor newAuthScheme(HttpParams params, SchemeContext context);
}
