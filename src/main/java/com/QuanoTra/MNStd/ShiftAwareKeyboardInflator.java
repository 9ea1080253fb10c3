/*
 * Builds a keyboard from an XML layout in which every key is a SpecialKey, remembering the enter,
 * action and smiley-popup keys as they are created so their bounds can be queried later. Each row
 * grows its key height by a user factor read from MNLogInIME, based on the height first seen.
 * Shift is tracked in shiftState rather than in the base class whenever shiftKey is set:
 * applyShiftIcon and setShifted move between off, shifted and solid and update the key's label and
 * on flag to match.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;

import com.QuanoTra.MNLogInKeyboard.MNKeyboardLayoutInflator;
import com.QuanoTra.MNLogInKeyboard.MNLogInIME;
import com.QuanoTra.MNLogInKeyboard.R;

import java.util.Locale;

/**
 * Keyboard layout that tracks the shift key state and the bounds of the
 * enter, smiley popup and action keys.
 */
public class ShiftAwareKeyboardInflator extends MNKeyboardLayoutInflator {
    
    /**
     * Label characters shown on the shift key when it is on and off.
     */
    public char shiftOnIcon  = '\ue805';
    public char shiftOffIcon = '\ue804';
    
    /**
     * 0 is off, 1 is shifted by setShifted(true), 2 is solid via applyShiftIcon(true).
     */
    public int shiftState = 0;
    
    public Key enterKey, smileyPopupKey, actionKey;
    
    public int keyHeight = 0;
    
    /**
     * Static, so each constructor overwrites it for every instance; isInside adds it to touches on
     * the space key.
     */
    public static int spacebarVerticalCorrection;
    
    public Key shiftKey;
    
    public static class SpecialKey extends Key {
        
        public boolean stickyShift ;
        
        public SpecialKey(Resources res, Row parent, int x, int y) {
            super(parent, x, y);
            
            // a key with an empty label gets no popup
            if ( null!=label && 0 == label.length() ) {
                popupName = null ;
            }
        }
        
        @Override
        public void setPressed(boolean pressed) {
            // A sticky key ignores the argument and flips its pressed state on every call, so two
            // calls restore the previous state.
            if (!stickyShift) {
                super.setPressed(pressed);
            } else {
                this.pressed = !this.pressed;
            }
        }
        
        @Override
        public boolean isInside(int x, int y) {
            // Correct touch coords before the hit test.

            switch (codes[0]) {
                // Codes -1 and -5 move the touch up by a tenth of the key height and sideways by a
                // sixth of its width, right for -1 and left for -5; e.g. a 60 by 80 key turns a
                // touch at (10, 40) into (20, 32) for -1.
                case -1:
                case -5:
                    y -= height / 10 ;

                    if (codes[0] == -1) {
                        x += width / 6 ;
                    }
                    if (codes[0] == -5) {
                        x -= width / 6 ;
                    }
                    break ;
                case  32:   // space correction               
                    y += spacebarVerticalCorrection ;
                }
                return super.isInside(x,  y) ;
        }
    }

    /** 
     * Changes the state of the shift key
     * @param isSolid 
     *          true if you want the key to be on
     */
    public void applyShiftIcon(boolean isSolid) {
        // Nothing changes without a shift key; solid gives state 2, otherwise state 0 (off).
        if (null != shiftKey) {
            if (isSolid) {
                shiftKey.on = true;
                shiftKey.label = String.valueOf(shiftOnIcon);
                shiftState = 2;
            } else {
                shiftKey.on = false;
                shiftKey.label = String.valueOf(shiftOffIcon);
                shiftState = 0;
            }
        }
    }
    
    public Rect getActionKeyBounds() {
        Rect bounds = new Rect() ;
        
        // With no action key the result is an empty Rect at zero.
        if (actionKey!=null) {
            bounds.set(actionKey.x, actionKey.y, actionKey.x+actionKey.width,
                    actionKey.y+actionKey.height) ;
        } 
        
        return bounds ;
    }

    public Rect getEnterKeyBounds() {
        Rect bounds = new Rect() ;
        
        // The enter key wins; the smiley popup key is used only when there is no enter key, and
        // neither gives an empty Rect.
        if (enterKey!=null) {
            bounds.set(enterKey.x, enterKey.y, 
                       enterKey.x+enterKey.width,
                       enterKey.y+enterKey.height) ;
        }
        else if (smileyPopupKey!=null) {
            bounds.set(smileyPopupKey.x, smileyPopupKey.y, 
                    smileyPopupKey.x+smileyPopupKey.width,
                    smileyPopupKey.y+smileyPopupKey.height) ;
            
        }
        
        return bounds ;
    }

    public ShiftAwareKeyboardInflator(Context context, String layout,
                            String keyCharacters, int iconWidth,
                            int iconHeight, int iconText) {
        super(context, layout, keyCharacters, iconWidth, iconHeight, iconText);
        
        Resources res = context.getResources() ;
        spacebarVerticalCorrection 
            = res.getDimensionPixelOffset(R.dimen.spacebar_vertical_correction);
    }
    
    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y) {
        Key k = new SpecialKey(res, parent, x, y);
        
        // Keys are classified by their first code; the space key is skipped and a later match
        // replaces an earlier one.
        if (k.codes[0] == '\n') {
            enterKey = k;
        } else if (k.codes[0] == ' ') {
            // do nothing
        } else if (k.codes[0] == -3) {
            actionKey = k;
        } else if ( k.popupName != null && k.popupName.equals("popup_smileys")) {
            smileyPopupKey = k ;
        }
        
        return k;
    }
    
    public boolean isCompact() {
        return false;
    }
    
    @Override
    public Row createRowFromXml(Resources res) {
        
        int factor ;
        
        // The factor adds 5% per step to key height; e.g. a factor of 2 with a first-seen height
        // of 100 gives 110.
        if (!MNHelpers.DisplayUtils.isLandscape(m_pContext)) {
            factor = MNLogInIME.keyHeight;
        } else {
            factor = MNLogInIME.landscapeKeyHeight;
        }

        if (0 != factor) {
            // The base height is captured once, so repeated rows scale from it and do not
            // compound.
            if (0==keyHeight) {
                keyHeight = super.getKeyHeight();
            } 
            super.setKeyHeight((int)(keyHeight*( 1.0f+0.05f*factor)));
        }
        return super.createRowFromXml(res);
    }

    @Override
    public boolean setShifted(boolean shiftKeyPressed) {
        if (null != shiftKey) {
            boolean render = true;
            // Releasing shift returns false only when already off; pressing moves off to shifted,
            // keeps solid (returning true) and returns false when already shifted.
            if (!shiftKeyPressed) {
                if (shiftState == 0) {
                    render = false;
                } 
                shiftState = 0;
            
                shiftKey.on = false;
                shiftKey.label = String.valueOf(shiftOffIcon);
            } else {
                if (shiftState == 0) {
                    shiftState = 1;
                    shiftKey.label = String.valueOf(shiftOnIcon);
                } else if (shiftState != 2) {
                    render = false;
                }
            }
            return render;
        } else {
            return super.setShifted(shiftKeyPressed);
        }
    }

    @Override
    public boolean isShifted() {
        if (null != shiftKey) {
            return (0 != shiftState);
        } else {
            return super.isShifted();
        }
    }
    
    public Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration() ;
        Locale locale = config.locale ;
        return locale ;
    } 
    

    /**
     * Only keys whose popup is the punctuation or smiley popup count.
     */
    public static boolean isPopupKey(Key key) {
         return ( (key.popupName!= null) && 
                  (key.popupName.equals("popup_punctuation") || 
                   key.popupName.equals("popup_smileys")) ) ;
    }
         
    
}
