/*
 * A dialog preference stored as a persisted int. The dialog builds a label and a seek bar that
 * moves in steps of 100, up to max. The value is saved only when the dialog closes with a positive
 * result and the change listener accepts it. While the bar moves, the label follows it, and the
 * host SettingsActivity's inactivity timer may be restarted.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference that stores an int chosen on a seek bar (android:max, default 5000, in steps of
 * 100) and shows it in milliseconds.
 */
public class SeekBarPreferenceBase extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    public final int max;
    public int value;
    public SeekBar seekBar;
    public TextView valueText;

    public SeekBarPreferenceBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:max from the XML; it is 5000 when the attribute is missing or attrs is
        // null.
        max = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 5000) : 5000;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // 2000 is used when the default-value attribute is absent.
        return a.getInt(index, 2000);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current value (0 at first) is the fallback if nothing is persisted;
        // otherwise defaultValue must be non-null, as it is unboxed here.
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        valueText = new TextView(getContext());
        seekBar = new SeekBar(getContext());
        // The bar counts hundreds: max 5000 gives 50 steps, and a stored 2350 becomes progress 23,
        // which saves as 2300 on OK.
        seekBar.setMax(max / 100);
        seekBar.setProgress(value / 100);
        // The listener is attached after setProgress, so the initial position does not count as a
        // change; the label is set by hand below for that reason.
        seekBar.setOnSeekBarChangeListener(this);
        valueText.setText(value + " ms");
        layout.addView(valueText);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The new value is stored and persisted only on a positive close that the change listener
        // accepts.
        if (positiveResult && callChangeListener(seekBar.getProgress() * 100)) {
            value = seekBar.getProgress() * 100;
            persistInt(value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Progress 12 shows "1200 ms".
        valueText.setText(progress * 100 + " ms");
        if (getContext() instanceof SettingsActivity) {
            SettingsActivity host = (SettingsActivity) getContext();
            // as a touch on the screen does: only an exit countdown that is armed and on starts again
            if (host.inactivityArmed && host.inactivityEnabled) {
                host.resetInactivityTimer();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
