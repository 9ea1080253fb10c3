/*
 * An IOException that carries only a message.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;

public class DownloadException extends IOException {
  public DownloadException(String message) {
    super(message);
  }
}
