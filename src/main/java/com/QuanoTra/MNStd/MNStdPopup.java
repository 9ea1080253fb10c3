/*
 * Takes everything it shows from the starting intent: the popup type, the postpone flag, the
 * message and both button labels, with no layout resource. onCreate stores the type and the
 * postpone flag in fields, and onClick reads them to choose its action. Every click ends by
 * finishing the activity, whichever button was pressed.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The agreement (popup_type 0) or tooltip (1) popup that MNStdUtils.showPendingPopup starts:
 * the message with a positive and a negative button. Agreeing stores the agreement; the tooltip's
 * positive button dismisses it for this version and its negative one postpones it when
 * use_postpone is set.
 */
public class MNStdPopup extends Activity implements View.OnClickListener {
    public Button positiveButton;
    public Button negativeButton;
    public int popupType;
    public boolean usePostpone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing popup_type defaults to 0, the agreement, and a missing use_postpone defaults
        // to false.
        popupType = getIntent().getIntExtra("popup_type", 0);
        usePostpone = getIntent().getBooleanExtra("use_postpone", false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra("mntooltip_msg"));
        scroll.addView(message);
        // Height 0 with weight 1 gives the scrolling message all the space the button row leaves,
        // so long text scrolls while the buttons stay on screen.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        positiveButton = new Button(this);
        positiveButton.setText(getIntent().getStringExtra("mntooltip_btn_positive"));
        positiveButton.setOnClickListener(this);
        negativeButton = new Button(this);
        negativeButton.setText(getIntent().getStringExtra("mntooltip_btn_negative"));
        negativeButton.setOnClickListener(this);
        // Equal weights split the row in half, with the negative button on the left and the
        // positive one on the right.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // On the agreement popup, the negative button only closes it and stores nothing.
        if (popupType == 0) {
            if (v == positiveButton) {
                MNHelpers.AgreementHelper.shouldShowAgreement(this);
                MNHelpers.AgreementHelper.markAgreed(this);
            }
        } else if (v == positiveButton) {
            MNHelpers.TooltipHelper.dismissTooltip(this);
        } else if (usePostpone) {
            MNHelpers.TooltipHelper.postponeTooltip(this);
        }
        // Runs after every branch, so any button closes the popup.
        finish();
    }
}
