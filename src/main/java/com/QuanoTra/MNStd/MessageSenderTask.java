/*
 * A task whose run posts message code 1 to KeyboardController's shared prefsSaveHandler, carrying
 * the task's value as arg1.
 */
package com.QuanoTra.MNStd;

import android.os.Message;

public final class MessageSenderTask extends BaseMessageTask {
  
  public MessageSenderTask(int value) {
    super(value);
  }
  
  @Override
  public void run() {
    Message message = KeyboardController.prefsSaveHandler.obtainMessage(1);
    message.arg1 = value;
    KeyboardController.prefsSaveHandler.sendMessage(message);
  }
}
