/*
 * Builds an alert dialog whose rows are the given item labels and keeps the translation records
 * alongside, for whoever handles a click. Item clicks go through a fixed inner listener that reads
 * clickListener only at click time, so it can be assigned after the builder is made, even after
 * the dialog is shown.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * Lists each text of the app in the current language beside its English original, so a user can
 * report a better translation; clickListener hears which one was chosen.
 */
public class TranslationDialog extends android.app.AlertDialog.Builder {
    public DialogInterface.OnClickListener clickListener;
    public final List<SettingsActivity.TranslationInfo> translations;

    public TranslationDialog(Context context, String message, List<String> items,
            List<SettingsActivity.TranslationInfo> translations) {
        super(context);
        this.translations = translations;
        // A null or empty message adds no message area.
        if (message != null && message.length() > 0) {
            setMessage(message);
        }
        // which is the row's index in items. A click does nothing while clickListener is still
        // null.
        setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (clickListener != null) {
                    clickListener.onClick(dialog, which);
                }
            }
        });
        // Cancel has no listener, so it only dismisses the dialog.
        setNegativeButton(android.R.string.cancel, null);
    }
}
