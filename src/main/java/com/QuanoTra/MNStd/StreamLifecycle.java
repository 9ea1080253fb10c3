/*
 * Hooks to prepare a stream, shut it down or force it closed.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;

public interface StreamLifecycle {
   void prepare();

   void shutdown() throws IOException;

   void forceClose() throws IOException;
}
