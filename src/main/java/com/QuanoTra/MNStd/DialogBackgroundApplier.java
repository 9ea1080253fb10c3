/*
 * Stores an alert dialog and a background drawable and layout weight for each of its positive,
 * negative and neutral buttons. When the dialog is shown, it passes all of these to
 * MNStdUtils.styleDialogButtons in one call.
 */
package com.QuanoTra.MNStd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * Show listener that applies button backgrounds and weights to an
 * {@link AlertDialog}.
 * 
 */
public final class DialogBackgroundApplier implements
    DialogInterface.OnShowListener {

  public final Context context;
  public final AlertDialog dialog;
  public final Drawable positiveBackground;
  public final float positiveWeight;
  public final Drawable negativeBackground;
  public final float negativeWeight;
  public final Drawable neutralBackground;
  public final float neutralWeight;

  public DialogBackgroundApplier(Context context, AlertDialog dialog,
      Drawable positiveBackground, float positiveWeight,
      Drawable negativeBackground, float negativeWeight,
      Drawable neutralBackground, float neutralWeight) {
    this.context = context;
    this.dialog = dialog;
    this.positiveBackground = positiveBackground;
    this.positiveWeight = positiveWeight;
    this.negativeBackground = negativeBackground;
    this.negativeWeight = negativeWeight;
    this.neutralBackground = neutralBackground;
    this.neutralWeight = neutralWeight;
  }

  @Override
  public void onShow(DialogInterface dialog) {
    // The dialog stored at construction is styled, not the dialog argument, so this listener must
    // be attached to that same dialog for the styling to land on the shown one.
    MNStdUtils.styleDialogButtons(context, this.dialog,
        positiveBackground, positiveWeight, negativeBackground, negativeWeight,
        neutralBackground, neutralWeight);
  }
}
