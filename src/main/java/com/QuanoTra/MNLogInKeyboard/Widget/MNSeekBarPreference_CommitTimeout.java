/*
 * Preference that only passes its context and XML attributes to SeekBarPreferenceBase, adding no
 * behaviour of its own.
 */
package com.QuanoTra.MNLogInKeyboard.Widget;

import android.content.Context;
import android.util.AttributeSet;

import com.QuanoTra.MNStd.SeekBarPreferenceBase;

public final class MNSeekBarPreference_CommitTimeout extends SeekBarPreferenceBase {
    public MNSeekBarPreference_CommitTimeout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
