/*
 * Callback that receives a single int result through onResult.
 */
package com.QuanoTra.MNStd;

public interface IntCallback {
   void onResult(int value);
}
