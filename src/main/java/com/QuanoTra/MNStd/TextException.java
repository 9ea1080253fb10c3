/*
 * Carries a message string, passed unchanged to MessageBase.
 */
package com.QuanoTra.MNStd;

public class TextException extends MessageBase {
  public TextException(String msg) {
    super(msg);
  }
}
