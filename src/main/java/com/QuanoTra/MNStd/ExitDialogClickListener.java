/*
 * Handles a click on any dialog button by dismissing the dialog and then opening the app's
 * settings for the stored activity.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.content.DialogInterface;

public final class ExitDialogClickListener implements
    DialogInterface.OnClickListener {
  public final Activity activity;
  
  public ExitDialogClickListener(Activity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    PermissionHelper.openAppSettings(activity);
  }
}
