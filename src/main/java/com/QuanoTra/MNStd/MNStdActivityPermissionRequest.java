/*
 * Builds its screen in code as a centred column holding a message and a button. The button hands
 * the permission request to the running MNLogInIMESettings through its static instance.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuanoTra.MNLogInKeyboard.MNLogInIMESettings;

/**
 * The settings screen's tab while permissions are missing: it says so and asks for them again;
 * once they are granted the screen returns to the preferences.
 */
public class MNStdActivityPermissionRequest extends Activity implements View.OnClickListener {
    /**
     * The activity itself is the button's click listener, so onClick needs no check of which view
     * was tapped.
     */
    public Button requestButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText(R.string.mnstd_info_permission_request);
        message.setGravity(Gravity.CENTER);
        requestButton = new Button(this);
        requestButton.setText(R.string.mnstd_info_goto_permission_detail);
        requestButton.setOnClickListener(this);
        layout.addView(message);
        layout.addView(requestButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        // Without a live MNLogInIMESettings instance, a tap does nothing and this screen stays as
        // it is.
        if (MNLogInIMESettings.instance != null) {
            MNLogInIMESettings.updatePermissionState(MNLogInIMESettings.instance, false, true);
        }
    }
}
