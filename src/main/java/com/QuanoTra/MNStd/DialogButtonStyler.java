/*
 * Restyles an alert dialog's buttons when it is shown, using per-button background resource ids
 * and layout weights. Index 0 of each array drives the positive button, 1 the negative and 2 the
 * neutral, and each styled button gets a fixed height, a top margin, centered black medium text
 * and no padding.
 */
package com.QuanoTra.MNStd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public final class DialogButtonStyler implements DialogInterface.OnShowListener {
    public final Context context;
    public final int buttonBackgrounds[];
    public final float buttonWeights[];
    
    public DialogButtonStyler(Context context, int[] buttonBackgrounds,
        float[] buttonWeights) {
        this.context = context;
        this.buttonBackgrounds = buttonBackgrounds;
        this.buttonWeights = buttonWeights;
    }
    
    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        
        MNHelpers.DisplayUtils.dpToPixels(context, 1.5f, true);
        float buttonHeight = MNHelpers.DisplayUtils.dpToPixels(
            context, 50, true);
        
        // Both arrays must hold at least three entries, one per button, or indexing throws.
        for (int i = 0; i < 3; i++) {
            // A resource id of zero or less leaves that button with its default look.
            if (buttonBackgrounds[i] <= 0) continue;
            
            Button button;
            switch (i) {
            case 0:
                button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                break;
            case 1:
                button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                break;
            default:
                button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                break;
            }
            
            // The cast assumes the dialog lays its buttons out in a LinearLayout; other layout
            // params would throw ClassCastException.
            LinearLayout.LayoutParams buttonParams =
                (LinearLayout.LayoutParams) button.getLayoutParams();
            // Non-positive weights keep the button's current weight.
            if (buttonWeights[i] > 0) buttonParams.weight = buttonWeights[i];
            buttonParams.topMargin =
                MNHelpers.DisplayUtils.dpToPixels(MNStdUtils.appContext, 4, false);
            buttonParams.height = (int) buttonHeight;
            button.setLayoutParams(buttonParams);
            button.setGravity(Gravity.CENTER);
            button.setTextAppearance(MNStdUtils.appContext,
                android.R.style.TextAppearance_Medium);
            button.setBackgroundResource(buttonBackgrounds[i]);
            button.setTextColor(Color.BLACK);
            button.setPadding(0, 0, 0, 0);
        }
    }
}
