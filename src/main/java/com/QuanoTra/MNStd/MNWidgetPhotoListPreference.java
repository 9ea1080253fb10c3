/*
 * Fixes its two entries in the constructor. The ending of its key decides the orientation, which
 * is used both for the picker's request code and for the thumbnail. Only the picking starts here;
 * the activity that gets the result must handle it. setPhotoSource is the static way to write the
 * value.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * The background photo of one orientation: "0" none, "1" a photo. Choosing a photo opens the
 * image picker (request 10 for portrait, 11 for landscape); the thumbnail of the chosen photo is
 * shown as the preference's icon.
 */
public class MNWidgetPhotoListPreference extends ListPreference {
    public MNWidgetPhotoListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEntries(new CharSequence[] {"None", "Photo"});
        setEntryValues(new CharSequence[] {"0", "1"});
    }

    public String orientation() {
        // Any key that does not end in landscape counts as portrait.
        return getKey().endsWith("landscape") ? "landscape" : "portrait";
    }

    public static void setPhotoSource(Context context, String orientation, int value) {
        // Writes the key setting_background_photo_ followed by the orientation. The value is
        // stored as a string so it matches the "0" and "1" entry values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setting_background_photo_" + orientation, String.valueOf(value)).commit();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Opens the picker only for a confirmed choice of "1", and only from an activity, since
        // startActivityForResult needs one. Choosing "0" just stores the value.
        if (positiveResult && "1".equals(getValue()) && getContext() instanceof Activity) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            ((Activity) getContext()).startActivityForResult(pick, orientation().equals("portrait") ? 10 : 11);
        }
    }

    @Override
    protected void onClick() {
        Drawable thumbnail = BackgroundImageStore.loadThumbnail(getContext(), orientation());
        if (thumbnail != null) {
            // Without a thumbnail, the icon stays as it was.
            setIcon(thumbnail);
        }
        // The icon is set before super.onClick opens the dialog.
        super.onClick();
    }
}
