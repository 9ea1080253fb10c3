/*
 * Shows the soft keyboard for an EditText once a dialog appears: onShow starts a Timer whose one
 * task, 200 ms later, calls showSoftInput with SHOW_IMPLICIT through the owner dialog's
 * InputMethodManager.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class SoftInputShowListener implements DialogInterface.OnShowListener {

  public final EditText input;
  public final PresetListDialog owner;

  public SoftInputShowListener(PresetListDialog owner, EditText input) {

     this.owner = owner;
     this.input = input;
  }

  @Override
  public void onShow(DialogInterface dialog) {

     final Timer timer = new Timer();

     // The task runs on the Timer's background thread, not on the thread that called onShow.
     timer.schedule(new TimerTask() {

        @Override public void run() {

           InputMethodManager imm = (InputMethodManager)(owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
           imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
           // the one task is done, so the timer's thread ends
           timer.cancel();
        }
     }, 200);
  }
}
