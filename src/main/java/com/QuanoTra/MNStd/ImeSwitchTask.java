/*
 * Background task that calls the input method manager through the reflected
 * MNLogInIME.setSubtypeMethod. It passes along the window token, the input method id and the
 * subtype captured at construction. AsyncTask runs doInBackground off the main thread.
 */
package com.QuanoTra.MNStd;

import android.os.AsyncTask;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.QuanoTra.MNLogInKeyboard.MNLogInIME;

/**
 * Calls setSubtypeMethod on the input method manager from a background thread.
 * */
public class ImeSwitchTask extends AsyncTask<Void, Void, Void> {

    public final InputMethodManager inputMethodManager;
    public final IBinder windowToken;
    public final String imeId;
    public final InputMethodSubtype imeSubtype;

    public ImeSwitchTask(MNLogInIME ime, InputMethodManager inputMethodManager, IBinder windowToken, String imeId, InputMethodSubtype imeSubtype) {
        this.inputMethodManager = inputMethodManager;
        this.windowToken = windowToken;
        this.imeId = imeId;
        this.imeSubtype = imeSubtype;
    }

    @Override
    public Void doInBackground(Void... unused) {
        // The result of invokeOrDefault is discarded, and doInBackground returns null.
        MNStdUtils.invokeOrDefault(inputMethodManager, null, MNLogInIME.setSubtypeMethod, windowToken, imeId, imeSubtype);
        return null;
    }

}
