/*
 * initActionBar stores the parent view group on the given presenter and returns that same
 * presenter, typed as Object.
 */
package com.QuanoTra.MNStd;

import android.view.ViewGroup;

/**
 * Presents the action bar inside a parent view.
 */
public class ActionBarPresenter {
    public ViewGroup parent;

    public static Object initActionBar(ActionBarPresenter presenter, ViewGroup parent) {
        presenter.parent = parent;
        return presenter;
    }
}
