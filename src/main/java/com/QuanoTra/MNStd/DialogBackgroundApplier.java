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
  /**
   * This dialog is styled, not the one passed to onShow.
   */
  public final AlertDialog dialog;
  public final Drawable firstBackground;
  public final float firstWeight;
  public final Drawable secondBackground;
  public final float secondWeight;
  public final Drawable thirdBackground;
  public final float thirdWeight;

  public DialogBackgroundApplier(Context context, AlertDialog dialog,
      Drawable firstBackground, float firstWeight,
      Drawable secondBackground, float secondWeight,
      Drawable thirdBackground, float thirdWeight) {
    this.context = context;
    this.dialog = dialog;
    this.firstBackground = firstBackground;
    this.firstWeight = firstWeight;
    this.secondBackground = secondBackground;
    this.secondWeight = secondWeight;
    this.thirdBackground = thirdBackground;
    this.thirdWeight = thirdWeight;
  }

  /**
   * Runs at show time; all background and weight handling is left to styleDialogButtons.
   */
  @Override
  public void onShow(DialogInterface dialog) {
    MNStdUtils.styleDialogButtons(context, this.dialog,
        firstBackground, firstWeight, secondBackground, secondWeight,
        thirdBackground, thirdWeight);
  }
}
