/*
 * Cookie subtype that adds no members and is the type cookie handlers parse into.
 */
package com.QuanoTra.MNStd;

public interface CookieCarrier extends Cookie{

}
