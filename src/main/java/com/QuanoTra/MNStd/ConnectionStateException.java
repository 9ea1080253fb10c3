/*
 * Declares an IllegalStateException subtype with no added fields or constructors.
 */
package com.QuanoTra.MNStd;

@SuppressWarnings("serial")
public class ConnectionStateException extends IllegalStateException {

}
