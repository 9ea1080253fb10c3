/*
 * Relays key events from a mini keyboard to the parent view's key action listener, then closes the
 * mini keyboard after a key, text or cancel event.
 */
package com.QuanoTra.MNStd;

import com.QuanoTra.MNLogInKeyboard.MNLogInKeyboardBaseView;

/*
 * Forwards events to the parent view's listener and dismisses
 * the mini keyboard where needed.
 */
public class KeyboardActionListener implements
        MNLogInKeyboardBaseView.OnKeyboardActionListener
{
    public final MNLogInKeyboardBaseView view;

    public KeyboardActionListener(MNLogInKeyboardBaseView parentView) {
        view = parentView;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes, int x, int y, boolean fFromUI)
    {
        // The fFromUI flag is always passed as false here, while onText forwards its own flag.
        view.keyActionListener.onKey(primaryCode, keyCodes, x, y, false);
        view.dismissMiniKeyboard();
    }

    @Override
    public void onPress(int primaryCode)
    {
        // Press and release only relay, so the mini keyboard stays open between them.
        view.keyActionListener.onPress(primaryCode);
    }

    @Override
    public void onRelease(int primaryCode)
    {
        view.keyActionListener.onRelease(primaryCode);
    }

    @Override
    public void onCancel()
    {
        view.keyActionListener.onCancel();
        view.dismissMiniKeyboard();
    }

    @Override
    public void onText(CharSequence text, boolean fFromUI)
    {
        view.keyActionListener.onText(text, fFromUI);
        view.dismissMiniKeyboard();
    }

    /**
     * Swipes on the mini keyboard are ignored and not forwarded.
     */
    @Override
    public void onSwipeRight()
    {
        
    }

    @Override
    public void onSwipeDown()
    {
        
    }

    @Override
    public void onSwipeLeft()
    {
        
    }

    @Override
    public void onSwipeUp()
    {
        
    }
}
