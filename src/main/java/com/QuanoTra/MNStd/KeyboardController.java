/*
 * Chooses and installs the keyboard layout an Android input method shows. The choice rests on a
 * mode number, a base layout type read from preferences, the focused field's input type and a
 * pass-input flag. Most state is static and shared by the IME service, the keyboard view and the
 * automata engine, so the constructor or getInstance must run first to set the context,
 * preferences and service. applyKeyboardMode is the hub: it maps a mode to a KeyboardSpec, fetches
 * or inflates the layout through a spec-keyed cache, and relabels keys on the view. Mode and index
 * changes are saved through a Handler, and two dialogs change the layout type and the auto-shrink
 * option.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.QuanoTra.MNLogInKeyboard.MNAutomataEngine;
import com.QuanoTra.MNLogInKeyboard.MNKeyboardLayoutInflator;
import com.QuanoTra.MNLogInKeyboard.MNLogInIME;
import com.QuanoTra.MNLogInKeyboard.MNLogInKeyboardView;
import com.QuanoTra.MNLogInKeyboard.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.acra.ACRA;

/**
 * KeyboardController manages keyboard state, automata engine, and layout switching.
 */

public class KeyboardController {

    // Static application context and prefs
    public static Context appContext;
    /**
     * Filled lazily by getPrefs from the first caller's application context; reads and writes in
     * this class go through getPrefs, so one instance is shared.
     */
    public static SharedPreferences prefs;
    
    // Automata options
    public static int autocommitTimeout = 0;
    
    // Static singleton instance
    public static KeyboardController instance = null;
    /**
     * When true, getLatestKeyboardIndex ignores the stored index on first load and picks 5 for
     * input class 6 fields and 0 for the rest.
     */
    public boolean autoCase = true;
    
    // Static keyboard state
    public static int lastMaxWidth = 0;
    /**
     * Inflated layouts keyed by KeyboardSpec equality. resetKeyboardCache clears it when layouts
     * must be rebuilt or the service's maximum width changes. Entries for the two pass layouts are
     * evicted and rebuilt on each lookup.
     */
    public static Map<KeyboardSpec, ShiftAwareKeyboardInflator> layoutCache = new HashMap<>();
    /**
     * Filled lazily by getAutomataEngine from the engine's own static instance, so both references
     * name one engine.
     */
    public static MNAutomataEngine automataEngine;
    /**
     * Set through setKeyboardView. applyKeyboardMode and toggleHangul use it without a null check,
     * so it must be set before they run.
     */
    public static MNLogInKeyboardView keyboardView;
    /**
     * Set by the constructor, by getInstance when still empty, and by attachIme; many methods
     * check it for null before use.
     */
    public static MNLogInIME inputService;
    /**
     * The current mode. applyKeyboardMode stores its resolved mode here, and switchToNormal,
     * switchToNumeric, handleLongPress and restoreSavedMode write it directly. Values assigned in
     * this class run from 0 to 11.
     */
    public static int keyboardMode;
        /**
         * Selects the rule in isAutoShrinkActive: 0 off, 1 orientation mismatch, 2 landscape or
         * mismatch, 3 always. The auto-shrink dialog updates it.
         */
        public static int autoShrinkOption = 1;
    
    // Keyboard layout variant (0-8)
    public static int layoutVariant = 0;
    
    // Instance state
    public boolean shuffleEnabled = false;
    /**
     * When 1, applyKeyboardMode turns requests for modes 1, 6, and 4 without altMode into mode 10,
     * in place of the usual 0, 1, 5 or 6.
     */
    public int longPressMode = 0;
    /**
     * Spec of the layout last installed. updateLeadingKey looks the layout up again through it, so
     * applyKeyboardMode must have set it first.
     */
    public KeyboardSpec currentSpec;
    /**
     * Passed as inputTypeFlag into each spec built here. equals does not compare it, so it never
     * separates cache entries.
     */
    public int inputFlags;
    /**
     * The options value of the last applied layout. toggleHangul passes it back, so a reapplied
     * layout keeps the same enter-key action.
     */
    public int mappingFlags;
    
    // Cached keyboard mode (-1 = not cached)
    public static int cachedKeyboardMode = -1;

    // Cached latest keyboard index (-1 = not cached)
    public static int latestKeyboardIndex = -1;

    
    // Handler for async preference saves
    public static Handler prefsSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // Save keyboard mode
                    SharedPreferences p = getPrefs(appContext);
                    SharedPreferences.Editor ed = p.edit();
                    ed.putInt("setting_keyboard_mode_20120502", msg.arg1);
                    ed.commit();
                    break;
                }
                case 2: { // Save latest keyboard index
                    SharedPreferences p = getPrefs(appContext);
                    SharedPreferences.Editor ed = p.edit();
                    // Writes the static field, not msg.arg1. When several messages queue up, each
                    // one saves the index current at handling time.
                    ed.putInt("setting_latest_keyboard_index", latestKeyboardIndex);
                    ed.commit();
                    break;
                }
            }
        }
    };
    public int spareIndex = 0;
    /**
     * Compared with 0 and 2 when picking layouts. A value of 0 or less selects chunjiin_eng for
     * modes 1 and 6, any value but 2 selects the chunjiin symbol pads, and a value below 2 lets
     * toggleHangul cycle layoutVariant.
     */
    public int hangulLayout = 1;
    /**
     * Index 0 to 3 fed to mapHangulIndex and createHangulSpec when usesHangulKeys is true.
     */
    public int hangulKeyMode = 0;
    
    /**
     * Parsed from setting_english_layout in loadSettings. It picks the Latin layout in createSpec
     * and is passed to the engine's long-press lookup.
     */
    public int keyCodeValue = 0;
    /**
     * Layout type from resolveKeyboardMode, -1 until the constructor runs. It drives the large
     * switch in applyKeyboardMode, the engine's automata type and the label length of the -30 key.
     */
    public static int baseMode = -1;
    /**
     * updateLeadingKey relabels the -2 key only while this is true.
     */
    public boolean ready = false;
    /**
     * When true, applyKeyboardMode turns a mode 4 request into 8 instead of letting it fall
     * through to the mode 1 handling.
     */
    public boolean altMode = false;
    /**
     * Pass-input flag, kept in step with the engine through setPassMode. While it is set,
     * applyKeyboardMode picks pass_qwerty layouts, turns off key preview and may shuffle keys.
     */
    public static boolean passMode = false;
    /**
     * Set by applyKeyboardMode and used as each spec's options, so layouts built under different
     * shrink states get separate cache entries. It is 0 when shrink is off; otherwise 2 or 4 for
     * chunjiin-type base layouts, by the sign of pendingOffset, and 1 for the rest.
     */
    public int layoutFlags = 0;

    /**
     * The index argument of the last applied layout. The next applyKeyboardMode finishes composing
     * when it is given the same index again.
     */
    public int editorActionId = 0;
    public int pendingOffset = 0;
    /**
     * Key preview preference, applied to the view outside pass mode. setPreviewEnabled leaves it
     * unchanged while passMode is set.
     */
    public boolean previewOn = false;
    /**
     * When this is 3 and the engine's cfm() is false, resolveKeyboardMode keeps the type within
     * 4..6, loadSettings turns qwertyLandscape off and usesHangulKeys returns false.
     */
    public int modeSelection = 1;
    /**
     * Taken from setting_qwertyonlandscape and forwarded to the engine; usesHangulKeys needs it to
     * be true.
     */
    public boolean qwertyLandscape = true;
    /**
     * Set by updateLeadingKey once it has relabeled the -2 key, so later calls skip the search. It
     * is cleared when the state no longer qualifies and after each applied layout.
     */
    public boolean shuffling = false;
    
    // Saved mode for restore (set by handleLongPress)
    public int savedMode = -1;
    
    // MultiTap input for QWERTY long-press
    public MultiTapInput longPressInput = null;
    
    public int cachedMode = -1;
    
    /**
     * Returns the cached engine, or adopts the engine's static instance and creates it first when
     * absent. A new engine gets the autocommit timeout and has commit-by-space turned off; an
     * existing instance is adopted unchanged. Creation uses appContext and inputService as they
     * stand, so the first call should follow the constructor.
     */
    public static MNAutomataEngine getAutomataEngine() {
        if(automataEngine != null)
            return automataEngine;
        if (MNAutomataEngine.instance == null) {
            MNAutomataEngine.instance = new MNAutomataEngine(appContext, inputService);
            MNAutomataEngine.instance.setTimeout(autocommitTimeout);
            MNAutomataEngine.instance.setSettingCommitBySpace(false);
        }
        automataEngine = MNAutomataEngine.instance;
        return automataEngine;
    }
    
    /**
     * Check if automata engine is ready
     */
    public static boolean isEngineReady() {
        // getAutomataEngine cannot return null after its lazy creation, so in practice the answer
        // rests on keyboardMode being 0 or 5.
        return getAutomataEngine() != null && (keyboardMode == 0 || keyboardMode == 5);
    }
    
    /**
     * Set ainput pass mode
     */
    public static void enablePassMode() {
        // Sets the local flag and the engine's flag together; the toggle in the type dialog clears
        // both the same way.
        passMode = true;
        MNAutomataEngine.setPassMode(true);
    }
    
    /**
     * Get preferences with lazy loading
     */
    public static SharedPreferences getPrefs(Context context) {
        // Only the first call's context matters; later contexts are ignored once prefs is cached.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return prefs;
    }
    
    /**
     * Get KeyboardController instance (singleton pattern for MNLogInIME compatibility)
     */
    public static KeyboardController getInstance(MNLogInIME inputService) {
        // Builds the single instance on first use. Later calls only refresh static references and
        // never replace a service that is already attached.
        if (instance == null) {
            instance = new KeyboardController(inputService);
        } else {
             // Update context if needed
             if (appContext == null || !(appContext instanceof MNLogInIME)) {
                 // The replacement is the application context, not the service, so this branch
                 // runs again on each later call.
                 if(inputService != null) appContext = inputService.getApplicationContext();
             }
             
             // Attach the service if none is set yet
             if (KeyboardController.inputService == null && inputService != null) {
                 KeyboardController.inputService = inputService;
             }
        }
        return instance;
    }
    
    /**
     * Constructor that initializes the static context and inputService
     */
    public KeyboardController(MNLogInIME inputService) {
        // Stores the service itself as the context. The steps below read preferences and the
        // stored type through it.
        appContext = inputService;
        // The parameter is typed as the service class, so this test fails only for a null
        // argument, which leaves inputService as it was.
        if (inputService instanceof MNLogInIME) {
            KeyboardController.inputService = inputService;
        }

        // Order matters: resolveKeyboardMode reads preferences, and applyAutomataType reads
        // baseMode, so prefs and baseMode must be set first.
        getPrefs(appContext); // Initialize static prefs
        baseMode = resolveKeyboardMode();
        applyAutomataType(); // Set type based on mode
    }

    // =====================================================
    // Inner Classes
    // =====================================================
    
    /**
     * Keyboard specification for layout caching.
     * Uses value-based equality for proper HashMap lookups.
     */
    public static class KeyboardSpec {
        public String layoutName;      // e.g., "qwerty_kor", "nrg_kor", "chunjiin_kor"
        public String modeName;        // e.g., "mode_normal", "mode_im", "mode_url"
        /**
         * Passed to the inflator but not compared in equals.
         */
        public int inputTypeFlag;
        public boolean hasShift;
        /**
         * Compared in equals. Chunjiin symbol pads store layoutVariant + 1 here, so each variant
         * gets its own cache entry.
         */
        public int extraIndex;
        /**
         * Filled from layoutFlags; hashCode uses its text form.
         */
        public Integer options;
        /**
         * Passed to the inflator only; equals and hashCode ignore it.
         */
        public int layoutType;
        
        // Cached hash code for performance
        public int hashA = 0;
        /**
         * hashA and hashB are filled only by hashCode, and equals compares them. HashMap hashes
         * both the stored key and the lookup key before comparing them, so lookups in layoutCache
         * see filled values.
         */
        public int hashB = 0;
        /**
         * 0 means not yet computed; a product that happens to be 0 is computed again on each call.
         */
        public int cachedHash = 0;
        
        public KeyboardSpec(String layoutName, String modeName, int inputTypeFlag, boolean hasShift, 
                     int extraIndex, int options, int layoutType) {
            this.layoutName = layoutName;
            this.modeName = modeName;
            this.inputTypeFlag = inputTypeFlag;
            this.hasShift = hasShift;
            this.extraIndex = extraIndex;
            this.options = options;
            this.layoutType = layoutType;
        }
        
        @Override
        public boolean equals(Object target) {
            // Compares the two name hashes instead of the strings, plus extraIndex and options;
            // hasShift, inputTypeFlag and layoutType are ignored. Example: two
            // qwerty_kor/mode_normal specs with options 1 and extraIndex 0 are equal even if only
            // one has hasShift set.
            if (target instanceof KeyboardSpec) {
                KeyboardSpec other = (KeyboardSpec) target;
                return other.hashA == this.hashA && 
                       other.hashB == this.hashB &&
                       other.extraIndex == this.extraIndex &&
                       other.options == this.options;
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            // Multiplies the layout and mode name hashes, doubles the product when hasShift is
            // set, and multiplies by the hash of options as text. Example: options 1 contributes
            // "1".hashCode(), which is 49. Int overflow wraps around.
            if (this.cachedHash == 0) {
                this.hashA = this.layoutName.hashCode();
                this.hashB = this.modeName.hashCode();
                this.cachedHash = this.hashA * this.hashB * (this.hasShift ? 2 : 1)* options.toString().hashCode();
            }
            return this.cachedHash;
        }
    }

    /**
     * Maps the focused field's input-type variation to a class number: 4 for URI, 5 for e-mail
     * addresses, 6 for short messages, 7 for passwords when autoPasswordMode is on, and 1
     * otherwise. With no service or no editor info the result is 1.
     */
    public int getInputTypeClass() {
        EditorInfo editorInfo = (inputService != null) 
            ? inputService.getCurrentInputEditorInfo()
            : null;
        
        if (editorInfo != null) {
            switch (editorInfo.inputType & InputType.TYPE_MASK_VARIATION) {
                case InputType.TYPE_TEXT_VARIATION_URI:
                    return 4;
                case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                    return 5;
                case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                    return 6;
                case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                    // Without the static autoPasswordMode switch, password fields break out of the
                    // switch and get the plain class 1.
                    if(MNLogInIME.autoPasswordMode)
                        return 7;
                    break;
                default:
                    // A variation that matches no case still gets 5 when hasNoEnterAction passes
                    // for the field's imeOptions.
                    if (hasNoEnterAction(editorInfo.imeOptions))
                        return 5;
                    return 1;
            }
        }
        return 1;
    }
    /**
     * Reads the stored layout type once, default 1, and adjusts it on each call. With the engine's
     * cfm() false and modeSelection 3, it is forced into 4..6; when usesHangulKeys holds, it is
     * replaced by the mapped Hangul type. Example: stored 2, cfm() false and modeSelection 3 give
     * 4.
     */
    public int resolveKeyboardMode() {
        if (cachedKeyboardMode == -1) {
            SharedPreferences prefs = getPrefs(appContext);
            cachedKeyboardMode = prefs.getInt("setting_keyboard_mode_20120502", 1);

        }

       if (!getAutomataEngine().cfm() && modeSelection == 3) {
           if(cachedKeyboardMode<4 ||cachedKeyboardMode>6) {
               cachedKeyboardMode=4;
           }
       }

        // The adjusted value is written back to cachedKeyboardMode, so a mapped type stays cached
        // until resetKeyboardCache clears it. Example: hangulKeyMode 2 maps to 8, and an index
        // outside 0..3 gives -1.
        cachedKeyboardMode = usesHangulKeys() ? mapHangulIndex(hangulKeyMode) : cachedKeyboardMode;
        return cachedKeyboardMode;
    }
    /**
     * Loads the saved index once, default 0. With autoCase on, the stored value is replaced: 5 for
     * short-message fields (class 6) and 0 otherwise. Later calls return the cached value until
     * setLatestKeyboardIndex or resetKeyboardCache with needCommit changes it.
     */
    public int getLatestKeyboardIndex() {
        if (latestKeyboardIndex == -1) {
            SharedPreferences prefs = getPrefs(appContext);
            latestKeyboardIndex = prefs.getInt("setting_latest_keyboard_index", 0);
            if(autoCase)
            {
                if(getInputTypeClass()==6)
                {
                    latestKeyboardIndex=5;
                }
                else       latestKeyboardIndex=0;
            }
        }
        return latestKeyboardIndex;
    }

    /**
     * Restore the mode saved before the function pad was opened.
     */
    public void restoreSavedMode() {
        // Undoes handleLongPress. The saved mode becomes both the index and keyboardMode, the
        // index is saved, and the service gets processKey(mode, true). savedMode -1 means nothing
        // is pending, so a second call does nothing.
        if (savedMode != -1) {
            setLatestKeyboardIndex(savedMode, false);
            keyboardMode = savedMode;
            if (inputService != null) {
                inputService.processKey(keyboardMode, true);
            }
            savedMode = -1;
        }
    }

    /**
     * Toggle between normal and alternate keyboard mode.
     */
    public void switchKeyboardMode() {
        // Finds the partner of the current mode, adjusted for the field class. 0 goes to 8, 9, 6
        // or 1 for URL, e-mail, short-message or other fields; 1, 2, 6, 7, 8 and 9 go to 5 for
        // class 6 and to 0 otherwise; 5 goes to 6 or 1; 3 and 4 swap. Other modes such as 10 or 11
        // stay as they are.
        int targetMode = keyboardMode;
        int lastKeyboardMode = keyboardMode;
        int inputTypeClass = getInputTypeClass();
        // True when pass mode or base type 7 is on and the mode being left is 0 or 5; a later
        // check also sets it when the target is 0 or 5. It reaches applyKeyboardMode as cm, which
        // decides whether the candidates view is shown.
        boolean forcePass=((passMode || baseMode==7) && (lastKeyboardMode==0 || lastKeyboardMode==5)) ;
        if (lastKeyboardMode == 3) {
            targetMode = 4;

        }else
        if (lastKeyboardMode == 4) {
            targetMode = 3;

        }else
        if (lastKeyboardMode == 8) {
             // Example: leaving mode 8 in a short-message field gives 5; in any other field it
             // gives 0.
             if (inputTypeClass == 6) targetMode = 5;

            else targetMode = 0;

        }else
        if (lastKeyboardMode == 9) {

            if (inputTypeClass == 6) targetMode = 5;

            else targetMode = 0;
        }else
         if(lastKeyboardMode==5){
            if (inputTypeClass == 6) targetMode = 6;
            else targetMode=1;

        }else
         if(lastKeyboardMode==6){
             if (inputTypeClass == 6) targetMode = 5;
             else

                 targetMode = 0;
         }else
         if (lastKeyboardMode==7){
             if (inputTypeClass == 6) targetMode = 5;
             else targetMode = 0;
       }

        else if (lastKeyboardMode == 0) {
            if (inputTypeClass == 4) targetMode = 8;
            else  if (inputTypeClass == 5) targetMode = 9;
            else if (inputTypeClass == 6) targetMode = 6;
            else targetMode = 1;
        }else if (lastKeyboardMode == 1) {
            if (inputTypeClass == 6) targetMode = 5;
            else  targetMode = 0;
        }else if (lastKeyboardMode == 2) {
            if (inputTypeClass == 6) targetMode = 5;

            else targetMode = 0;
        }

        // Records which index the target belongs to: 0 and 1 as themselves, 5 and 6 as 0 and 1, 2
        // and 7 as 2. Other targets, such as 3, 4, 8 and 9, leave the index alone here.
        if(targetMode==0||targetMode==1){
            setLatestKeyboardIndex(targetMode,false);
        }else        if(targetMode==2||targetMode==7){
            setLatestKeyboardIndex(2,false);
        }else        if(targetMode==5){
            setLatestKeyboardIndex(0,false);
        }else        if(targetMode==6){
            setLatestKeyboardIndex(1,false);
        }

         if ((passMode || baseMode==7) && (targetMode==0|| targetMode==5))
             forcePass=true;
        // Applied with retain true, so the target is used exactly as computed. This reads
        // imeOptions from the live editor info, so a service with a current editor is required.
        applyKeyboardMode(targetMode,inputService.getCurrentInputEditorInfo().imeOptions,0, true,forcePass);

    }

    public int getEngineState() {
        return getAutomataEngine().getComposingLength();
    }

    /**
     * Get current composing text
     */
    public String getComposingText() {
        return getAutomataEngine().gDf(new StringBuilder()).toString();
    }
    
    /**
     * Get current layout variant
     */
    public int getLayoutVariant() {
        return layoutVariant;
    }
    
    

    /**
     * Set mode 0 and toggle from there
     */
    public void switchToNormal() {
        // Setting mode 0 first makes the switch pick 8, 9, 6 or 1 from the field class, whatever
        // mode was active.
        keyboardMode = 0;
        switchKeyboardMode();
    }
    
    /**
     * Set mode 2 and toggle from there
     */
    public void switchToNumeric() {
        // From mode 2 the switch yields 5 in short-message fields and 0 elsewhere.
        keyboardMode = 2;
        switchKeyboardMode();
    }
    
    /**
     * True for modes 1, 6, 8, 9 and 10, and for 0 and 5 while pass mode is on.
     */
    public boolean isComposing() {
        return keyboardMode == 1 || keyboardMode == 6 || keyboardMode == 10 || keyboardMode == 9 || keyboardMode == 8 || (passMode && (keyboardMode == 0 || keyboardMode == 5));
    }
    
    /**
     * True only when the base type is 7 and the mode is 0 or 5.
     */
    public boolean isSymbolMode() {
        return baseMode == 7 && (keyboardMode == 0 || keyboardMode == 5);
    }
    
    /**
     * Modes 5, 6 and 7 count here. applyKeyboardMode then gives an enter key without an IME action
     * the popup_smileys text key.
     */
    public boolean isShiftMode() {
        return keyboardMode == 6 || keyboardMode == 5 || keyboardMode == 7;
    }

    /**
     * Needs all of these: the engine's cfm() true or modeSelection not 3, baseMode 4, 5 or 6,
     * qwertyLandscape on and a landscape display. It reads baseMode, so the answer can change each
     * time resolveKeyboardMode updates it.
     */
    public boolean usesHangulKeys() {
        return (getAutomataEngine().cfm() || getAutomataEngine().cfm() || modeSelection != 3)&&(baseMode == 4 || baseMode == 5|| baseMode == 6)  && qwertyLandscape && MNHelpers.DisplayUtils.isLandscape(appContext);
    }
    public boolean isChunjiinLayout() {
        // Base types 2, 4, 5 and 6. With auto-shrink active, applyKeyboardMode picks layoutFlags 2
        // or 4 for these instead of 1.
        return baseMode == 4 || baseMode == 5 || baseMode == 6||baseMode==2;
    }
    public boolean isPassInputActive() {
        // Pass mode in modes 1, 6, 2 or 7; updateLeadingKey skips relabeling in this state.
        return passMode && (keyboardMode == 1 || keyboardMode == 6 || keyboardMode == 2 || keyboardMode == 7);
    }
    /**
     * Refreshes the autocommit timeout (2000 by default, 0 when autocommit is off),
     * qwertyLandscape and keyCodeValue from preferences, and pushes the landscape flag to the
     * engine. getAutomataEngine passes the timeout to the engine only when it creates one.
     */
    public void loadSettings() {
            autocommitTimeout = getPrefs(appContext).getBoolean("setting_autocommit", true)
                    ? getPrefs(appContext).getInt("setting_autocommit_timeout", 2000)
                    : 0;
            // Forced off when cfm() is false and modeSelection is 3, the same condition
            // resolveKeyboardMode and usesHangulKeys check.
            this.qwertyLandscape = (getAutomataEngine().cfm() || modeSelection != 3) ? getPrefs(appContext).getBoolean("setting_qwertyonlandscape", true) : false;
            // Integer.parseInt throws NumberFormatException if the stored string is not a number.
            keyCodeValue = Integer.parseInt(getPrefs(appContext).getString("setting_english_layout", "0"));

            if (getAutomataEngine() != null)
                getAutomataEngine().SetNeedQwertyOnLandscape(qwertyLandscape);

    }

    /**
     * In portrait the engine gets baseMode directly. In landscape it is updated only in mode 0 or
     * 5, with the mapped Hangul type when usesHangulKeys holds; in other modes the engine keeps
     * its previous type.
     */
    public void applyAutomataType() {
        if(MNHelpers.DisplayUtils.isLandscape(appContext)) {
                if (isEngineReady()) {
                    getAutomataEngine().
                            setAutomataType(usesHangulKeys() ? mapHangulIndex(hangulKeyMode) : baseMode);
                }
        } else
            getAutomataEngine().setAutomataType(baseMode);
    }


    /**
     * Relabel the -2 key while composing
     */
    public void updateLeadingKey() {
        // Labels the -2 key once per composing stretch. When ready, composing, not in pass input
        // and not in modes 8 to 10, it finds the first -2 key of the current layout, relabels it,
        // invalidates it on the view and sets shuffling so later calls skip the search. Any other
        // state clears shuffling, so the next qualifying call relabels again.
        if (ready && isComposing() && !isPassInputActive()) {
            boolean isShuffleMode = keyboardMode == 10 || keyboardMode == 9 ||keyboardMode == 8;
            if (!isShuffleMode) {
                if (!shuffling) {
                    ShiftAwareKeyboardInflator kb = getOrCreateKeyboard(currentSpec);
                    List<MNKeyboardLayoutInflator.Key> keys = kb.getKeys();
                    for (int i = 0; i < keys.size(); i++) {
                        // Each key is cast to SpecialKey, so the layout must hold only that key
                        // type.
                        MNKeyboardLayoutInflator.Key key = (ShiftAwareKeyboardInflator.SpecialKey) keys.get(i);
                        if (key.codes[0] == -2) {
                            key.label = "한글";
                            keyboardView.invalidateKey(key);
                            break;
                        }
                    }
                }
                shuffling = true;
                return;
            }
        }
        shuffling = false;
    }
    
    /**
     * Attach the MNLogInIME to this KeyboardController and MNAutomataEngine
     */
    public void attachIme(MNLogInIME ime) {
        // Points the engine at the new service first, then replaces the static reference the rest
        // of this class uses.
        getAutomataEngine().setIme(ime);
        inputService = ime;
    }
    
    /**
     * Check if the current input field has no enter action.
     */
    public boolean hasNoEnterAction(int optionValue) {
        // True only when bit 0x8000000 is set in optionValue and the live editor's inputType,
        // masked with 0xff0, equals 0xa0. Example: optionValue 0x8000000 with inputType 0xa1 gives
        // true, since 0xa1 & 0xff0 is 0xa0; without a service or editor info the result is false.
        boolean noEnter = false;
        
        EditorInfo editorInfo = (inputService != null) 
            ? inputService.getCurrentInputEditorInfo() 
            : null;
        
        if (editorInfo != null && (optionValue & 0x8000000) != 0) {
            if (0xa0 == (editorInfo.inputType & 0xff0)) {
                noEnter = true;
            }
        }
        return noEnter;
    }
    
    /**
     * Set keyboard view reference
     */
    public void setKeyboardView(MNLogInKeyboardView view) {
        keyboardView = view;
    }
    
    /**
     * Reset keyboard cache - called on configuration change
     */
    public static void resetKeyboardCache(boolean clearLayouts, boolean needCommit) {
        // Clears the view's text-size cache when a view is set. clearLayouts drops every cached
        // layout and the cached type; needCommit drops the cached index so it is reloaded from
        // preferences. A missing map is recreated first, so the later clear calls cannot fail on
        // null.
        if (keyboardView != null) {
            keyboardView.textSizeCache.clear();
        }
        if (layoutCache == null) {
            layoutCache = new HashMap<>();
        }
        if (clearLayouts) {
            layoutCache.clear();
            cachedKeyboardMode = -1; // Invalidate mode cache
        }
        if (needCommit) {
            latestKeyboardIndex = -1; // Invalidate latest keyboard index cache
        }
        
        // With no service the width counts as 0, which is compared with the width seen last time.
        int wid = 0;
        if (inputService != null) {
            wid = inputService.getMaxWidth();
        }
        // Example: lastMaxWidth 720 and a new width of 1280 drop the layouts inflated for the old
        // width even when clearLayouts is false, and resetEngine runs. resetEngine acts only in
        // modes 0 and 5.
        if (wid != lastMaxWidth) {
            lastMaxWidth = wid;
            if (!clearLayouts) {
                layoutCache.clear();
            }
            resetEngine();
        }
    }
    
    /**
     * Set Automata flag
     */
    public void setAutomataFlag(boolean flag) {
        getAutomataEngine().setAi(flag);
    }

    
    /**
     * Map Hangul mode index to Automata type
     */
    public final int mapHangulIndex(int modeIndex) {
        // Turns hangulKeyMode 0..3 into types 1, 3, 8 and 7; any other index gives -1, which
        // matches none of the named cases in the layout switches and falls to their defaults.
        switch (modeIndex) {
            case 0: return 1;
            case 1: return 3;
            case 2: return 8;
            case 3: return 7;
            default: return -1;

        }
    }
    
    /**
     * Set Automata multi-tap mode
     */
    public void setMultiTapMode(boolean mtap) {
        getAutomataEngine().setMAType(mtap);
    }

    /**
     * Cycle the layout variant or toggle shift
     */
    public final void toggleHangul(boolean forward) {
        // Resolves the active layout type, mapped when usesHangulKeys holds. For types 4 to 6 on a
        // symbol pad (mode 2 or 7) with hangulLayout below 2, it steps layoutVariant through 0..8
        // with wraparound and reapplies. Otherwise it reapplies the current mode with index 1 or
        // 0, and only when the view's shift state differs from the request. Example: variant 8
        // forward gives 0, and variant 0 backward gives 8.
        final int activeLayout = usesHangulKeys() ? mapHangulIndex(hangulKeyMode) : baseMode;
        
        boolean isChunjiinVariant = (activeLayout == 4 || activeLayout == 5 || activeLayout == 6);
        
        if (isChunjiinVariant) {
            // Cycle through layoutVariant (9 options: 0-8)
            if (hangulLayout < 2 && (keyboardMode==2||keyboardMode==7)) {
                if (forward) {
                    layoutVariant = (layoutVariant + 1);
                    if (layoutVariant > 8) layoutVariant = 0;
                } else {
                    layoutVariant = (layoutVariant - 1);
                    if (layoutVariant < 0) layoutVariant = 8;
                }
                
                // layoutVariant doubles as the index. Variant 0 takes the unshifted path and gets
                // chunjiin_sym0; variants 1..8 take the shifted path, which builds chunjiin_sym
                // plus the variant number.
                applyKeyboardMode(keyboardMode, mappingFlags, layoutVariant, true,false);
                return;
            }
            if (keyboardView.isShifted() != forward) {
                applyKeyboardMode(keyboardMode, mappingFlags, (forward ? 1:0), true,false);
            }
        } else {
            // Standard shift toggle for other layouts
            if (keyboardView.isShifted() != forward) {
                // Outside the chunjiin types, the engine flag is cleared first when the mode is 0
                // or 5.
                if (isEngineReady()) setAutomataFlag(false);
                applyKeyboardMode(keyboardMode, mappingFlags, (forward ? 1:0), true,false);
            }
        }
    }
    
    /**
     * Set the latest keyboard index.
     */
    public static void setLatestKeyboardIndex(int index,boolean cm) {
        // Stores the index at once and resets layoutVariant unless the index is 2 or 7, so only
        // symbol pads keep their variant. Unless cm is true, a worker thread posts message 2,
        // whose handler saves the static field as it is at handling time.
        latestKeyboardIndex = index;
        if(latestKeyboardIndex!=2&&latestKeyboardIndex!=7)
        {
            layoutVariant=0;
        }
        if(!cm) {
            new Thread(new BaseMessageTask(index) {
                @Override
                public void run() {
                    Message msg = prefsSaveHandler.obtainMessage(2);
                    msg.arg1 = value;
                    prefsSaveHandler.sendMessage(msg);
                }
            }).start();
        }
    }
    
    /**
     * Set key preview visibility
     */
    public void setPreviewEnabled(boolean enabled) {
        // In pass mode the view's preview is forced off and the request is dropped, not kept for
        // later. Otherwise only the field changes, and applyKeyboardMode applies it to the view on
        // the next layout.
        if (passMode) {
            if (keyboardView != null) {
                keyboardView.setPreviewEnabled(false);
            }
            return;
        }
        previewOn = enabled;
    }
    
    /**
     * Get or create cached keyboard layout for the given spec.
     */
    public final ShiftAwareKeyboardInflator getOrCreateKeyboard(KeyboardSpec spec) {
        // Returns the cached layout for an equal spec or inflates a new one. The pass layouts are
        // evicted first, so each call inflates them again and the shuffle in applyKeyboardMode
        // starts from the unshuffled order.
        boolean passLayout = spec.layoutName.equals("pass_qwerty_kor") || 
                            spec.layoutName.equals("pass_qwerty_symbols");
        
        // Pass layouts are always rebuilt
        if (passLayout && layoutCache.containsKey(spec)) {
            layoutCache.remove(spec);
        }
        
        // Create if not cached
        if (!layoutCache.containsKey(spec)) {
            ShiftAwareKeyboardInflator kb = new ShiftAwareKeyboardInflator(
                appContext,
                spec.layoutName,
                spec.modeName,
                spec.inputTypeFlag,
                spec.options,
                spec.layoutType
            );
            
            // For specs with hasShift, the shift key is found, marked sticky when it is a
            // SpecialKey, and the first character of its label is kept as shiftOffIcon. A negative
            // index means there is no shift key, and nothing is changed.
            if (spec.hasShift) {
                int shiftIndex = kb.getShiftKeyIndex();
                if (shiftIndex >= 0) {
                    kb.shiftKey = kb.getKeys().get(shiftIndex);
                    // Set sticky shift for shift key
                    if (kb.shiftKey instanceof ShiftAwareKeyboardInflator.SpecialKey)
                        ((ShiftAwareKeyboardInflator.SpecialKey)kb.shiftKey).stickyShift = true;
                    // Requires the shift key to have a text label of at least one character.
                    kb.shiftOffIcon = kb.shiftKey.label.charAt(0);
                }
            }
            
            layoutCache.put(spec, kb);
        }
        
        return layoutCache.get(spec);
    }
    
    // =====================================================
    // MultiTap Input for QWERTY long-press
    // =====================================================
    
    public MultiTapInput[] multiTapInputs = null;
    
    /**
     * Inner class for multi-tap functionality
     */
    public class MultiTapInput {
        /**
         * Uptime in milliseconds of the last tap; commitPendingChar compares it to decide whether
         * a tap continues the cycle.
         */
        public long time = 0;
        /**
         * Holds the single character being composed; getBuffer creates it when missing.
         */
        public StringBuilder buffer = null;
        public int keyIndex = 0;
        /**
         * Characters cycled by repeated taps; setCharSet keeps at most 10.
         */
        public String charSet = null;
        public Handler handler;
        /**
         * Posted 500 ms after each tap. When it runs, clearBuffer finishes the composition and
         * leaves the character in the editor.
         */
        public Runnable commitTask = null;
        /**
         * When true and the view is shifted, characters come from the upper-cased charSet, and
         * clearBuffer syncs shift with the editor afterwards.
         */
        public boolean isUppercase = false;
        /**
         * True from a tap until clearBuffer or cancelPendingCommit runs.
         */
        public boolean inComposition = false;
        
        public MultiTapInput(Context context) {
            charSet = "";
            charSet = "?;^!♥";
            buffer = getBuffer();
            // A Handler made without a looper argument binds to the constructing thread's looper,
            // so commitTask runs on that thread.
            handler = new Handler();
            commitTask = new Runnable() {
                @Override
                public void run() {
                    clearBuffer();
                }
            };
        }
        
        public void setCharSet(String cs) {
            // Null or empty input keeps the current set. Longer input is cut to its first 10
            // characters; for example, a 12-character string keeps characters 0..9.
            if (cs == null || cs.length() <= 0) return;
            // Keep at most 10 characters
            charSet = cs.substring(0, cs.length() <= 10 ? cs.length() : 10);
        }
        
        public final char getChar(boolean reset) {
            // reset starts at index 0; otherwise the index advances and wraps at the set's length.
            // Example: in a 5-character set, keyIndex 4 wraps back to 0 on the next tap.
            if (reset) {
                keyIndex = 0;
            } else {
                keyIndex++;
                if (charSet.length() <= keyIndex)
                    keyIndex = 0;
            }
            // charAt(keyIndex) on the upper-cased set stays in range only while upper-casing keeps
            // the length unchanged.
            if (isUppercase && keyboardView.isShifted()) {
                return charSet.toUpperCase().charAt(keyIndex);
            }
            return charSet.charAt(keyIndex);
        }
        
        public final void clearBuffer() {
            // Ends the current multi-tap: it resets index and time, finishes the composing text so
            // the shown character stays, empties the buffer and, for uppercase sets, lets the
            // service refresh shift from the editor. It reads inputService without a null check,
            // so a service must be attached.
            keyIndex = 0;
            time = 0;
            if (inputService.getCurrentInputConnection() != null)
                inputService.getCurrentInputConnection().finishComposingText();
            getBuffer().setLength(0);
            if (isUppercase) {
                inputService.updateShiftFromEditor(inputService.getCurrentInputEditorInfo());
            }
            inComposition = false;
        }
        
        public boolean cancelPendingCommit() {
            // Only an active composition is affected. Its pending commit is removed and
            // clearBuffer runs at once; true reports that something was flushed.
            boolean result = false;
            if (inComposition) {
                handler.removeCallbacks(commitTask);
                clearBuffer();
                result = true;
            }
            inComposition = false;
            return result;
        }
        
        public String getCharSet() {
            return this.charSet;
        }
        
        public final StringBuilder getBuffer() {
            if (buffer == null) {
                buffer = new StringBuilder();
                buffer.setLength(0);
            }
            return buffer;
        }
        
        public void commitPendingChar() {
            // Handles one tap. It cancels the pending commit, then either starts a new character
            // (more than 500 ms since the last tap, or an empty buffer) or replaces the composed
            // character with the next one in the set. Example: taps at 0 and 300 ms give the first
            // and then the second character, and a further tap at 900 ms starts over at the first.
            handler.removeCallbacks(commitTask);
            long curTime = SystemClock.uptimeMillis();
            inComposition = true;
            if (500 < (curTime - time) || getBuffer().length() == 0) {
                getBuffer().setLength(0);
                getBuffer().append(getChar(true));
            } else {
                getBuffer().setCharAt(0, getChar(false));
            }
            // Shows the buffer as composing text with the cursor after it; a current input
            // connection is required here.
            inputService.getCurrentInputConnection().setComposingText(getBuffer(), 1);
            handler.postDelayed(commitTask, 500);
            time = curTime;
        }
    }
    
    /**
     * Cancel pending multi-tap
     */
    public boolean flushMultiTap() {
        // Cancels pending commits on the long-press input and on each entry of multiTapInputs, and
        // returns true if any of them had a composition. Using |= means each input is flushed even
        // after one has returned true. Entries of the array must not be null.
        boolean cancelled = false;
        if (longPressInput != null) {
            cancelled |= longPressInput.cancelPendingCommit();
        }
        if (multiTapInputs != null) {
            for (int i = 0; i < multiTapInputs.length; i++) {
                cancelled |= multiTapInputs[i].cancelPendingCommit();
            }
        }
        return cancelled;
    }
    
    /**
     * Handle QWERTY long-press for special symbols
     */
    public boolean handleLongPress(int keyCode) {
        // Keys -2, -8 and -7 open the function pad
        if (keyCode == -2 || keyCode == -8 || keyCode == -7) {
            // Remembers the mode so restoreSavedMode can return to it. Index 11 is stored with cm
            // true, so it is not saved to preferences.
            savedMode = keyboardMode;
            setLatestKeyboardIndex(11,true);
            keyboardMode = 11;
            if (inputService != null) {
                // Mode 11 is set here directly. applyKeyboardMode also turns a mode 8 request into
                // 11 when not retaining.
                inputService.processKey(8,false);
            }
            return true;
        }
        
        // Get automata mapped long-press value
         char longKey = getAutomataEngine().getMappedLongKey(
                keyCode, keyboardMode, keyCodeValue, hangulLayout, usesHangulKeys());
        
        // A zero char from the engine means this key has no long-press character; false leaves the
        // press to the caller.
        if (longKey != 0) {
            if (inputService != null) {
                inputService.sendKeyChar(longKey);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Switch keyboard mode (public API)
     */
    public void switchMode(int mode, int options) {
        // applyKeyboardMode derives the real mode from the request and the saved index (retain
        // false), uses index 0, and gets cm true, so the candidates view is shown.
        applyKeyboardMode(mode, options, 0, false,true);
    }

    // =====================================================
    // Core Keyboard Layout Methods
    // =====================================================
    
    /**
     * Create KeyboardSpec with layout resource names based on layout type.
     * @param layoutType 1=half QWERTY, 2=Azerty, 3=Dvorak, other=QWERTY
     * @param modeName Mode resource name (mode_normal, mode_im, etc.)
     * @param inputType Input type flags
     * @param options IME options
     * @return KeyboardSpec with appropriate layout names
     */
    public final KeyboardSpec createSpec(int layoutType, String modeName, int inputType, int options) {
        String layoutName;
        switch (layoutType) {
            case 1:
                layoutName = "kbd_qwerty_half";
                break;
            case 2: // Azerty
                layoutName = "azerty";
                break;
            case 3: // Dvorak
                layoutName = "kbd_dvorak";
                break;
            default:
                layoutName = "kbd_qwerty";
                break;
        }
        // Each result has hasShift true, extraIndex 0 and layout type 3, so English specs differ
        // in the cache only by name, mode and options.
        return new KeyboardSpec(layoutName, modeName, inputType, true, 0, options, 3);
    }
    
    /**
     * Maps 1..3 to newtype_kor, qwerty_kor_3set_newmodified and qwerty_kor_3set_391_final, and any
     * other value to qwerty_kor. These match the layouts the main switch picks for the types
     * mapHangulIndex returns (3, 8, 7 and 1), and only newtype_kor uses layout type 2.
     */
    public final KeyboardSpec createHangulSpec(int typeMode, String modeName, int inputType, int options) {
        switch (typeMode) {
            case 1:
                return new KeyboardSpec("newtype_kor", modeName, inputType, true, 0, options, 2);
            case 2:
                return new KeyboardSpec("qwerty_kor_3set_newmodified", modeName, inputType, true, 0, options, 3);
            case 3:
                return new KeyboardSpec("qwerty_kor_3set_391_final", modeName, inputType, true, 0, options, 3);
            default:
                return new KeyboardSpec("qwerty_kor", modeName, inputType, true, 0, options, 3);
        }
    }
    
    /**
     * Apply keyboard mode configuration to the keyboard view
     * @param mode Target keyboard mode
     * @param options IME options for editor action
     */
    public void applyKeyboardMode (int mode,int options, int index, boolean retain,boolean cm) {
        // With retain false, the request is only a category and is turned into a real mode below.
        // It stays 0 for requests that match nothing, such as 0 itself, or 7 while pass mode is
        // already on.
        int actualMode = 0;
        
        // Determine actual mode based on input type if not explicitly retaining
        if (!retain) {
            switch (mode) {
                // Without altMode, mode 4 falls through to the same handling as 1 and 6.
                case 4:
                    if (altMode) {
                        actualMode = 8;
                        break;
                    }
                case 1:
                case 6:
                    // A saved index of 0 or 1 means the last layout was a text layout, so its case
                    // is reused. Index 1 gives 1, or 6 when 6 was asked; index 0 gives 0, or 5.
                    // Any other index gives 0 or 5, and longPressMode 1 overrides both with 10.
                    // Example: request 6 with saved index 1 gives 6, and with saved index 2 gives
                    // 5.
                    int lastIndex = getLatestKeyboardIndex();
                    if (lastIndex == 0 || lastIndex == 1) {
                            if (longPressMode == 1) {
                            actualMode = 10;
                        } else if (mode == 6) {
                            if (getLatestKeyboardIndex() == 1)
                                actualMode = 6;
                            else
                                actualMode = 5;

                        } else if (getLatestKeyboardIndex() == 1) {
                            actualMode = 1;
                        } else
                            actualMode = 0;
                    } else {
                            if (longPressMode == 1)
                            actualMode = 10;
                        else if (mode == 6)
                            actualMode = 5;
                        else
                            actualMode = 0;
                    }
                    break;
                case 2:
                    actualMode = 2;
                    break;
                case 3:
                    actualMode = 3;
                    break;
                case 8:
                    actualMode = 11;
                    break;
                case 5:
                    actualMode = 9;
                    break;
                case 7:
                    if(!passMode) {
                        actualMode = 1;
                        // Turns pass mode on once. The mode becomes 1, which pass mode then maps
                        // to pass_qwerty_kor below.
                        enablePassMode();
                    }
                    break;
                default:
                    break;
            }

            if(actualMode==0||actualMode==1){
                setLatestKeyboardIndex(actualMode,false);
            }else             if(actualMode==5){
                setLatestKeyboardIndex(0,false);
            }else             if(actualMode==6){
                setLatestKeyboardIndex(1,false);
            }



        } else {
            actualMode = mode;
        }

        // editorActionId still holds the previous call's index, because it is updated only when a
        // layout is applied. A repeated index finishes the engine's composing text before the
        // layout changes.
        if(index==editorActionId)  {
            getAutomataEngine().finishComposing(true);
        }
                // baseMode is worked out again on each call, so a changed stored type or landscape
                // Hangul mapping takes effect on the next mode change.
                baseMode = resolveKeyboardMode();

        applyAutomataType();
                // Stores actualMode and overwrites any index written just before, either above or
                // by the caller; the message modes 5 and 6 are stored as 0 and 1, as
                // switchKeyboardMode stores them. Any mode other than 2 or 7 also resets
                // layoutVariant to 0, so only symbol modes keep the variant chosen in toggleHangul.
                setLatestKeyboardIndex(actualMode==5?0:actualMode==6?1:actualMode,false);

        if (isAutoShrinkActive()) {
            // Example: with auto-shrink active and base type 4, a negative pendingOffset gives 2
            // and zero or more gives 4; base type 1 gives 1.
            layoutFlags = isChunjiinLayout() ? (pendingOffset < 0 ? 2 : 4) : 1;
        } else {
            layoutFlags = 0;
        }




        // If no case below fits, it stays null and nothing is applied; mode, options and
        // editorActionId keep their old values.
        KeyboardSpec targetSpec = null;
        
        // A positive index asks for a shifted layout or a chunjiin symbol variant. These specs use
        // extraIndex 1, or the variant plus one, so they never collide in the cache with the
        // unshifted specs, which use 0.
        if (index > 0) {
            // Shifted layouts; phone and special pads have none
            if (actualMode != 3 && actualMode != 4 && (actualMode < 8 || actualMode > 11)) {
                // The shifted path switches on the mapped type, while the unshifted path below
                // switches on baseMode.
                final int activeLayout = usesHangulKeys() ? mapHangulIndex(hangulKeyMode) : baseMode;
                switch (activeLayout) {
                    case 1:
                    case 2:
                        switch (actualMode) {
                            // Types 1 and 2 have no shifted layout for modes 1 and 6, so
                            // targetSpec stays null and nothing changes.
                            case 1:
                            case 6:
                                break;
                            case 2:
                                targetSpec = new KeyboardSpec("kbd_symbols_shift", "mode_normal", inputFlags, false, 1, layoutFlags, 3);
                                break;
                            case 5:
                                targetSpec = new KeyboardSpec("qwerty_kor_shifted", "mode_im", inputFlags, false, 1, layoutFlags, 3);
                                break;
                            case 7:
                                targetSpec = new KeyboardSpec("kbd_symbols_shift", "mode_im", inputFlags, false, 1, layoutFlags, 3);
                                break;
                            default:
                                targetSpec = new KeyboardSpec("qwerty_kor_shifted", "mode_normal", inputFlags, false, 1, layoutFlags, 3);
                                break;
                        }
                        break;
                    // Type 3 has shifted layouts only for the symbol modes 2 and 7.
                    case 3:
                        switch (actualMode) {
                            case 2:
                                targetSpec = new KeyboardSpec("kbd_symbols_shift", "mode_normal", inputFlags, false, 1, layoutFlags, 3);
                                break;
                            case 7:
                                targetSpec = new KeyboardSpec("kbd_symbols_shift", "mode_im", inputFlags, false, 1, layoutFlags, 3);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                        switch (actualMode) {
                            case 0:
                                targetSpec = new KeyboardSpec("qwerty_kor_shifted", "mode_normal", inputFlags, false, 1, layoutFlags, 3);
                                break;
                            case 2:
                                // With hangulLayout not 2 and no landscape Hangul keys, the
                                // chunjiin symbol pad for the current variant is used. Example:
                                // variant 3 gives chunjiin_sym3 with extraIndex 4.
                                if (hangulLayout != 2 && !usesHangulKeys())
                                    targetSpec = new KeyboardSpec("chunjiin_sym" + layoutVariant, "mode_normal", inputFlags, true, layoutVariant + 1, layoutFlags, 1);
                                else
                                    targetSpec = new KeyboardSpec("kbd_symbols_shift", "mode_normal", inputFlags, true, 1, layoutFlags, 3);
                                break;
                            case 5:
                                targetSpec = new KeyboardSpec("qwerty_kor_shifted", "mode_im", inputFlags, false, 1, layoutFlags, 3);
                                break;
                            case 7:
                                if (hangulLayout != 2 && !usesHangulKeys())
                                    targetSpec = new KeyboardSpec("chunjiin_sym" + layoutVariant, "mode_im", inputFlags, true, layoutVariant + 1, layoutFlags, 1);
                                else
                                    targetSpec = new KeyboardSpec("kbd_symbols_shift", "mode_im", inputFlags, true, 1, layoutFlags, 3);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        switch (actualMode) {
                            case 1:
                            case 6:
                                break;
                            case 2:
                                targetSpec = new KeyboardSpec("kbd_symbols_shift", "mode_normal", inputFlags, false, 1, layoutFlags, 3);
                                break;
                            case 5:
                                // Base type 8 uses qwerty_kor_3set_newmodified_shift with
                                // extraIndex 0 and hasShift true; every other type in this default
                                // group gets the 391_final shifted layout.
                                if (baseMode == 8)
                                    targetSpec = new KeyboardSpec("qwerty_kor_3set_newmodified_shift", "mode_im", inputFlags, true, 0, layoutFlags, 3);
                                else
                                    targetSpec = new KeyboardSpec("qwerty_kor_3set_391_final_shift", "mode_im", inputFlags, false, 1, layoutFlags, 3);
                                break;
                            case 7:
                                targetSpec = new KeyboardSpec("kbd_symbols_shift", "mode_im", inputFlags, false, 1, layoutFlags, 3);
                                break;
                            default:
                                if (baseMode == 8)
                                    targetSpec = new KeyboardSpec("qwerty_kor_3set_newmodified_shift", "mode_normal", inputFlags, true, 0, layoutFlags, 3);
                                else
                                    targetSpec = new KeyboardSpec("qwerty_kor_3set_391_final_shift", "mode_normal", inputFlags, false, 1, layoutFlags, 3);
                                break;
                        }
                        break;
                }
            }
        } else {
            // Before an unshifted layout for mode 0 or 5, the engine is pointed at the service
            // again if it holds a different input connection from the service's current one.
            if ((actualMode == 0 || actualMode == 5) && inputService != null
                    && getAutomataEngine().getInputConnection() != inputService.getCurrentInputConnection()) {
                getAutomataEngine().setIme(inputService);
            }

            // Ainput password modes
            if (passMode) {
                // Pass mode replaces the modes 1, 10, 2, 6, 7, 8 and 9 with pass_qwerty variants.
                // Modes 0, 3, 4, 5 and 11 get no spec here and take the regular choice below.
                switch (actualMode) {
                    case 1:
                    case 10:
                        targetSpec = new KeyboardSpec("pass_qwerty_kor", "mode_normal", inputFlags, true, 0, layoutFlags, 3);
                        break;
                    case 2:
                        targetSpec = new KeyboardSpec("pass_qwerty_symbols", "mode_normal", inputFlags, false, 0, layoutFlags, 3);
                        break;
                    case 6:
                        targetSpec = new KeyboardSpec("pass_qwerty_kor", "mode_im", inputFlags, true, 0, layoutFlags, 3);
                        break;
                    case 7:
                        targetSpec = new KeyboardSpec("pass_qwerty_symbols", "mode_im", inputFlags, false, 0, layoutFlags, 3);
                        break;
                    case 8:
                        targetSpec = new KeyboardSpec("pass_qwerty_symbols", "mode_url", inputFlags, false, 0, layoutFlags, 3);
                        break;
                    case 9:
                        targetSpec = new KeyboardSpec("pass_qwerty_symbols", "mode_email", inputFlags, false, 0, layoutFlags, 3);
                        break;
                    default:
                        break;
                }
            }

            if (targetSpec == null) {
                // The phone, function-pad and mode 10 layouts clear the view's text-size cache
                // before they are shown.
                if (actualMode == 11 || actualMode == 3 || actualMode == 11 || actualMode == 10) {
                    if (keyboardView != null) {
                        keyboardView.textSizeCache.clear();
                    }
                }

                switch (actualMode) {
                    case 3:
                        targetSpec = new KeyboardSpec("kbd_phone", "mode_normal", inputFlags, true, 0, layoutFlags, 1);
                        break;
                    case 4:
                        targetSpec = new KeyboardSpec("kbd_phone_symbols", "mode_normal", inputFlags, true, 0, layoutFlags, 1);
                        break;
                    case 8: // URL mode
                        targetSpec = createSpec(keyCodeValue,"mode_url",inputFlags,layoutFlags);
                        break;
                    case 9: // Email mode
                        if(baseMode!=3)         targetSpec = createSpec(keyCodeValue,"mode_email",inputFlags,layoutFlags);
                             else
                                 targetSpec = createSpec(keyCodeValue,"mode_email",inputFlags,layoutFlags);

                        break;
                    case 10:
                        targetSpec = new KeyboardSpec("kbd_alpha", "mode_normal", inputFlags, true, 0, layoutFlags, 3);
                        break;
                    case 11: // Function pad
                        targetSpec = new KeyboardSpec("function_pad", "mode_normal", inputFlags, true, 0, layoutFlags, -1);
                        break;
                    default:
                        // Modes without a special pad pick by base type. Each type has a Hangul
                        // layout for 0 and 5, symbol layouts for 2 and 7 and a Latin layout for 1
                        // and 6, mostly from createSpec. Chunjiin-type bases use their own pads
                        // depending on hangulLayout and usesHangulKeys.
                        switch (baseMode) {
                            case 2:
                                switch (actualMode) {
                                    case 1:
                                        targetSpec = createSpec(keyCodeValue,"mode_normal",inputFlags,layoutFlags);
                                        break;
                                    case 2:
                                        targetSpec = new KeyboardSpec("kbd_symbols", "mode_normal", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    case 5:
                                        if (usesHangulKeys())
                                            targetSpec = createHangulSpec(hangulKeyMode, "mode_im", inputFlags, layoutFlags);
                                        else
                                            targetSpec = new KeyboardSpec("three_set_1_kor", "mode_im", inputFlags, true, 0, layoutFlags, 1);
                                        break;
                                    case 6:
                                        targetSpec = new KeyboardSpec("kbd_qwerty", "mode_im", inputFlags, true, 0, layoutFlags, 3);
                                        break;
                                    case 7:
                                        targetSpec = new KeyboardSpec("kbd_symbols", "mode_im", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    default:
                                        if (usesHangulKeys())
                                            targetSpec = createHangulSpec(hangulKeyMode, "mode_normal", inputFlags, layoutFlags);
                                        else
                                            targetSpec = new KeyboardSpec("three_set_1_kor", "mode_normal", inputFlags, true, 0, layoutFlags, 1);
                                        break;
                                }
                                break;
                            case 3:
                                switch (actualMode) {
                                    case 1:
                                        targetSpec = createSpec(keyCodeValue,"mode_normal",inputFlags,layoutFlags);
                                        break;
                                    case 2:
                                        targetSpec = new KeyboardSpec("kbd_symbols", "mode_normal", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    case 5:
                                        targetSpec = new KeyboardSpec("newtype_kor", "mode_im", inputFlags, true, 0, layoutFlags, 2);
                                        break;
                                    case 6:
                                        targetSpec = createSpec(keyCodeValue,"mode_im",inputFlags,layoutFlags);
                                        break;
                                    case 7:
                                        targetSpec = new KeyboardSpec("kbd_symbols", "mode_im", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    default:
                                        targetSpec = new KeyboardSpec("newtype_kor", "mode_normal", inputFlags, true, 0, layoutFlags, 2);
                                        break;
                                }
                                break;
                            case 4:
                                switch (actualMode) {
                                    case 1:
                                        // hangulLayout 0 or less keeps the chunjiin Latin pad;
                                        // higher values, or landscape Hangul keys, switch to the
                                        // full Latin layout from createSpec.
                                        if (hangulLayout <= 0 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_eng", "mode_normal", inputFlags, true, 0, layoutFlags, 1);
                                        else
                                            targetSpec = createSpec(keyCodeValue,"mode_normal",inputFlags,layoutFlags);
                                        break;
                                    case 2:
                                        if (hangulLayout != 2 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_sym0", "mode_normal", inputFlags, false, 0, layoutFlags, 1);
                                        else
                                            targetSpec = new KeyboardSpec("kbd_symbols", "mode_normal", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    case 5:
                                        if (usesHangulKeys())
                                            targetSpec = createHangulSpec(hangulKeyMode, "mode_im", inputFlags, layoutFlags);
                                        else
                                            targetSpec = new KeyboardSpec("chunjiin_kor", "mode_im", inputFlags, true, 0, layoutFlags, 1);
                                        break;
                                    case 6:
                                        if (hangulLayout <= 0 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_eng", "mode_im", inputFlags, true, 0, layoutFlags, 1);
                                        else
                                            targetSpec = createSpec(keyCodeValue,"mode_im",inputFlags,layoutFlags);
                                        break;
                                    case 7:
                                        if (hangulLayout != 2 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_sym0", "mode_im", inputFlags, false, 0, layoutFlags, 1);
                                        else
                                            targetSpec = new KeyboardSpec("kbd_symbols", "mode_im", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    default:
                                        if (usesHangulKeys())
                                            targetSpec = createHangulSpec(hangulKeyMode, "mode_normal", inputFlags, layoutFlags);
                                        else
                                            targetSpec = new KeyboardSpec("chunjiin_kor", "mode_normal", inputFlags, true, 0, layoutFlags, 1);
                                        break;
                                }
                                break;
                            case 5:
                                switch (actualMode) {
                                    case 1:
                                        if (hangulLayout <= 0 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_eng", "mode_normal", inputFlags, true, 0, layoutFlags, 1);
                                        else
                                            targetSpec = createSpec(keyCodeValue,"mode_normal",inputFlags,layoutFlags);
                                        break;
                                    case 2:
                                        if (hangulLayout != 2 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_sym0", "mode_normal", inputFlags, false, 0, layoutFlags, 1);
                                        else
                                            targetSpec = new KeyboardSpec("kbd_symbols", "mode_normal", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    case 5:
                                        if (usesHangulKeys())
                                            targetSpec = createHangulSpec(hangulKeyMode, "mode_im", inputFlags, layoutFlags);
                                        else
                                            targetSpec = new KeyboardSpec("nrg_kor", "mode_im", inputFlags, true, 0, layoutFlags, 1);
                                        break;
                                    case 6:
                                        if (hangulLayout <= 0 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_eng", "mode_im", inputFlags, true, 0, layoutFlags, 1);
                                        else
                                            targetSpec = createSpec(keyCodeValue,"mode_im",inputFlags,layoutFlags);
                                        break;
                                    case 7:
                                        if (hangulLayout != 2 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_sym0", "mode_im", inputFlags, false, 0, layoutFlags, 1);
                                        else
                                            targetSpec = new KeyboardSpec("kbd_symbols", "mode_im", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    default:
                                        if (usesHangulKeys())
                                            targetSpec = createHangulSpec(hangulKeyMode, "mode_normal", inputFlags, layoutFlags);
                                        else
                                            targetSpec = new KeyboardSpec("nrg_kor", "mode_normal", inputFlags, true, 0, layoutFlags, 1);
                                        break;
                                }
                                break;
                            case 6:
                                switch (actualMode) {
                                    case 1:
                                        if (hangulLayout <= 0 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_eng", "mode_normal", inputFlags, true, 0, layoutFlags, 1);
                                        else
                                            targetSpec = createSpec(keyCodeValue,"mode_normal",inputFlags,layoutFlags);
                                        break;
                                    case 2:
                                        if (hangulLayout != 2 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_sym0", "mode_normal", inputFlags, false, 0, layoutFlags, 1);
                                        else
                                            targetSpec = new KeyboardSpec("kbd_symbols", "mode_normal", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    case 5:
                                        if (usesHangulKeys())
                                            targetSpec = createHangulSpec(hangulKeyMode, "mode_im", inputFlags, layoutFlags);
                                        else
                                            targetSpec = new KeyboardSpec("sky2_kor", "mode_im", inputFlags, true, 0, layoutFlags, 1);
                                        break;
                                    case 6:
                                        if (hangulLayout <= 0 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_eng", "mode_im", inputFlags, true, 0, layoutFlags, 1);
                                        else
                                            targetSpec = createSpec(keyCodeValue,"mode_im",inputFlags,layoutFlags);
                                        break;
                                    case 7:
                                        if (hangulLayout != 2 && !usesHangulKeys())
                                            targetSpec = new KeyboardSpec("chunjiin_sym0", "mode_im", inputFlags, false, 0, layoutFlags, 1);
                                        else
                                            targetSpec = new KeyboardSpec("kbd_symbols", "mode_im", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    default:
                                        if (usesHangulKeys())
                                            targetSpec = createHangulSpec(hangulKeyMode, "mode_normal", inputFlags, layoutFlags);
                                        else
                                            targetSpec = new KeyboardSpec("sky2_kor", "mode_normal", inputFlags, true, 0, layoutFlags, 1);
                                        break;
                                }
                                break;
                            // Types 7 and 8 share one table and differ only in the Hangul layout
                            // for modes 0 and 5.
                            case 7:
                            case 8:
                                switch (actualMode) {
                                    case 1:
                                        targetSpec = createSpec(keyCodeValue,"mode_normal",inputFlags,layoutFlags);
                                        break;
                                    case 2:
                                        targetSpec = new KeyboardSpec("kbd_symbols", "mode_normal", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    case 5:
                                        if (baseMode == 8)
                                            targetSpec = new KeyboardSpec("qwerty_kor_3set_newmodified", "mode_im", inputFlags, true, 0, layoutFlags, 3);
                                        else
                                            targetSpec = new KeyboardSpec("qwerty_kor_3set_391_final", "mode_im", inputFlags, true, 0, layoutFlags, 3);
                                        break;
                                    case 6:
                                        targetSpec = createSpec(keyCodeValue,"mode_im",inputFlags,layoutFlags);
                                        break;
                                    case 7:
                                        targetSpec = new KeyboardSpec("kbd_symbols", "mode_im", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    default:
                                        if (baseMode == 8)
                                            targetSpec = new KeyboardSpec("qwerty_kor_3set_newmodified", "mode_normal", inputFlags, true, 0, layoutFlags, 3);
                                        else
                                            targetSpec = new KeyboardSpec("qwerty_kor_3set_391_final", "mode_normal", inputFlags, true, 0, layoutFlags, 3);
                                        break;
                                }
                                break;
                            // Any other base type, including 1 and the -1 from an unmapped index,
                            // uses qwerty_kor.
                            default:
                                switch (actualMode) {
                                    case 1:
                                        targetSpec = createSpec(keyCodeValue,"mode_normal",inputFlags,layoutFlags);
                                        break;
                                    case 2:
                                        targetSpec = new KeyboardSpec("kbd_symbols", "mode_normal", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    case 5:
                                        targetSpec = new KeyboardSpec("qwerty_kor", "mode_im", inputFlags, true, 0, layoutFlags, 3);
                                        break;
                                    case 6:
                                        targetSpec = createSpec(keyCodeValue,"mode_im",inputFlags,layoutFlags);
                                        break;
                                    case 7:
                                        targetSpec = new KeyboardSpec("kbd_symbols", "mode_im", inputFlags, false, 0, layoutFlags, 3);
                                        break;
                                    default:
                                        targetSpec = new KeyboardSpec("qwerty_kor", "mode_normal", inputFlags, true, 0, layoutFlags, 3);
                                        break;
                                }
                                break;
                        }
                        break;
                }
            }
        }
        
        // Apply the spec if valid
        if (targetSpec != null) {
            // Mode, options and index are stored only once a spec exists. The stored index is what
            // the next call compares to decide whether to finish composing.
            keyboardMode = actualMode;
            mappingFlags = options;
            editorActionId = index;
            // cm true shows the candidates view; false leaves its visibility as it was.
            if(cm && inputService != null)
            inputService.setCandidatesViewShown(true);
            // Get or create keyboard from cache
            ShiftAwareKeyboardInflator kb = getOrCreateKeyboard(targetSpec);
            
            // Handle phone keyboard special logic
            if(actualMode==3||passMode) {
                // Phone layouts and all pass layouts go through setPhoneKeyboard and lose key
                // preview.
                keyboardView.setPhoneKeyboard(kb);
                keyboardView.setPreviewEnabled(false);
            }
            // Kept for updateLeadingKey, which looks the layout up again by this spec.
            currentSpec = targetSpec;
            // Set keyboard on view
            keyboardView.setKeyboard(kb, baseMode,keyboardMode,this);
            
            // Handle ainput pass mode
            if (passMode) {
                keyboardView.setPreviewEnabled(false);
                // With setting_shuffle on, each shuffleable key swaps codes, label and popup name
                // with a random shuffleable key. The partner is found by drawing random indices
                // until a shuffleable one comes up, and a key may swap with itself. Because
                // getOrCreateKeyboard rebuilds pass layouts, each application shuffles the
                // original order.
                if (getPrefs(appContext).getBoolean("setting_shuffle", false)) {
                    // Shuffle keys if enabled
                    List<MNKeyboardLayoutInflator.Key> keys = kb.getKeys();
                    Random rand = new Random();
                    for (int i = 0; i < keys.size(); i++) {
                        ShiftAwareKeyboardInflator.SpecialKey key=(ShiftAwareKeyboardInflator.SpecialKey)keys.get(i);
                        if (key.shuffleable) {
                            int j = 0;
                            do {
                                j = rand.nextInt(keys.size());
                            } while (!((ShiftAwareKeyboardInflator.SpecialKey)keys.get(j)).shuffleable);
                            // The old values are copied first, so the two keys exchange values
                            // rather than both ending up with key j's. The label is kept as a
                            // String.
                            String labelOld = key.label.toString();
                            int[] codesOld = key.codes;
                            String sOld = key.popupName;
                            keys.get(i).codes = keys.get(j).codes;
                            keys.get(i).label = keys.get(j).label;
                            keys.get(i).popupName = keys.get(j).popupName;
                            keys.get(j).codes = codesOld;
                            keys.get(j).label = labelOld;
                            keys.get(j).popupName = sOld;
                        }
                    }
                    shuffleEnabled = false;
                } else if (!shuffleEnabled) {
                    shuffleEnabled = true;
                }
            } else {
                keyboardView.setPreviewEnabled(previewOn);
            }



                // The first -30 key is labeled with the leading characters of the long-press
                // input's charSet. longPressInput is read without a null check, so it must exist
                // once a layout has such a key.
                List<MNKeyboardLayoutInflator.Key> keys = kb.getKeys();
                for (int i = 0; i < keys.size(); i++) {
                    ShiftAwareKeyboardInflator.SpecialKey key = (ShiftAwareKeyboardInflator.SpecialKey)keys.get(i);
                    if (key.codes[0] == -30) {
                        // Set appropriate char set based on screen size and baseMode
                        int charLength = 1;
                        // The label length depends on orientation and base type. Example:
                        // portrait, base type 3 and mode 0 show 4 characters; landscape with base
                        // type 3 shows 6; unknown types show 1.
                        if (!MNHelpers.DisplayUtils.isLandscape(appContext)) {
                            switch (baseMode) {
                                case 1: charLength = 3; break;
                                case 2: charLength = 5; break;
                                case 3: charLength =  (keyboardMode == 0 || keyboardMode == 5) ? 4 : 3; break;                                case 7: charLength = 3; break;
                                case 4: charLength = 5; break;
                                case 5: charLength = 5; break;
                                case 6: charLength = 5; break;
                                default: charLength = 1; break;
                            }
                        } else {
                            switch (baseMode) {
                                case 1: charLength = 5; break;
                                case 2: charLength = 7; break;
                                case 3: charLength = 6; break;

                                case 7: charLength = 7; break;
                                case 4: charLength = 7; break;
                                case 5: charLength = 7; break;
                                case 6: charLength = 7; break;
                                default: charLength = 1; break;
                            }

                        }
                        String cs =  longPressInput.getCharSet();
                        // The cut is capped at the set's length, so a 5-character set with
                        // charLength 7 shows all 5.
                        key.label = cs.substring(0, (cs.length() < charLength) ? cs.length() : charLength);
                        
                        break;
                    }
                }
                // Clearing shuffling lets updateLeadingKey relabel the -2 key on the new layout.
                shuffling = false;

            // Update -2 key label in modes 1 and 6
            if (keyboardMode == 1 || keyboardMode == 6) {
                // Layouts are cached and shared, so the ?123 label set here stays on the cached
                // key until updateLeadingKey or a later call changes it.
                List<MNKeyboardLayoutInflator.Key> qwertyKeys = kb.getKeys();
                for (int i = 0; i < qwertyKeys.size(); i++) {
                    ShiftAwareKeyboardInflator.SpecialKey key = (ShiftAwareKeyboardInflator.SpecialKey)qwertyKeys.get(i);
                    if (key.codes[0] == -2) {
                        key.label = "?123";
                        break;
                    }
                }
            }
            
            // Reset shift state
            keyboardView.setShifted(false);
            // The view, the layout and the shift icon are reset together, so each applied layout
            // starts unshifted.
            kb.setShifted(false);
            kb.applyShiftIcon(false);
            
            // Set enter key label and icon based on IME options
            Resources res = appContext.getResources();
            if (kb.enterKey != null) {
                // Clears text and popup values left on the cached enter key by an earlier mode,
                // since only the shift-mode default sets them.
                kb.enterKey.popupCharacters = null;
                kb.enterKey.popupName = null;
                kb.enterKey.text = null;
                
                // The no-enter-action flag is kept in the mask, so when it is set the value
                // matches no action case and falls to the default, giving the plain enter label or
                // the shift-mode text key.
                int imeAction = options & (EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                switch (imeAction) {
                    case EditorInfo.IME_ACTION_GO:
                        kb.enterKey.icon = null;
                        kb.enterKey.iconPreview = null;
                        kb.enterKey.label = res.getText(R.string.label_go_key);
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        kb.enterKey.icon = null;
                        kb.enterKey.iconPreview = null;
                        kb.enterKey.label = res.getText(R.string.label_next_key);
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        kb.enterKey.icon = null;
                        kb.enterKey.iconPreview = null;
                        kb.enterKey.label = "\ue807";
                        break;
                    case EditorInfo.IME_ACTION_SEND:
                        kb.enterKey.icon = null;
                        kb.enterKey.iconPreview = null;
                        kb.enterKey.label = res.getText(R.string.label_send_key);
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        kb.enterKey.icon = null;
                        kb.enterKey.iconPreview = null;
                        kb.enterKey.label = res.getText(R.string.label_done_key);
                        break;
                    default:
                        // In modes 5, 6 and 7 the enter key types its label followed by a space
                        // and opens popup_smileys.
                        if (isShiftMode()) {
                            kb.enterKey.iconPreview = (null);
                            kb.enterKey.icon = (null);
                            kb.enterKey.label = ("ㅋㅋㅋ");
                            kb.enterKey.text = ("ㅋㅋㅋ ");
                            kb.enterKey.popupName = ("popup_smileys");
                        } else {
                            kb.enterKey.icon = (null);
                            kb.enterKey.iconPreview = (null);
                            kb.enterKey.label = "\ue802";
                        }
                        break;
                }
                
                // Set icon bounds
                Drawable icon = kb.enterKey.icon;
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), kb.enterKey.icon.getIntrinsicHeight());
                }
            }
        }
        if (isPassInputActive()) {
            int lastMode = keyboardMode;
        }
    }

    
    /**
     * Switch keyboard with settings modification
     */
    public static void switchKeyboardWithSettings(int keyboardMode, int mode,boolean cm) {
        // Changes the stored layout type. It drops all layouts and both cached values, then caches
        // the new type directly so resolveKeyboardMode need not read it again. Unless cm is true,
        // a worker thread runs MessageSenderTask with the type, and the index is saved the same
        // way. It ends by calling the service's processKey with 0 and false.
        resetKeyboardCache(true, true);
        cachedKeyboardMode=keyboardMode;
        if(!cm) {
            new Thread(new MessageSenderTask(keyboardMode)).start();
        }
        setLatestKeyboardIndex(mode,cm);
        if (inputService != null) {
            inputService.processKey(0,false);
        }
        }
    
// Static variables for dialog management
public static View selectionView = null;
/**
 * Each dialog is held in a static field so the matching dismiss method can close it, and a new
 * dialog first replaces the old one.
 */
public static AlertDialog optionsDialog = null;
public static AlertDialog autoShrinkDialog = null;
/**
 * Show keyboard type selection dialog
 */
public static synchronized void showKeyboardTypeDialog(final Context context,View anchorView){
    // Closes any earlier options dialog first, so only one exists at a time.
    dismissOptionsDialog();
    
    // A finishing activity cannot host a dialog, so nothing is shown; a null context also stops
    // here.
    if (context == null || context instanceof Activity && ((Activity)context).isFinishing()) {
        return;
    }
    
    // Eight entries. List position p stands for stored type p + 1, so types 1..8 map to positions
    // 0..7 in both the preselection and the click handler.
    String[] kbdTypes = new String[]{
        context.getString(R.string.option_kbdtype_2),
        context.getString(R.string.option_kbdtype_3),
        context.getString(R.string.option_kbdtype_4),
        context.getString(R.string.option_kbdtype_5),
        context.getString(R.string.option_kbdtype_6),
        context.getString(R.string.option_kbdtype_7),
        context.getString(R.string.option_kbdtype_8),
        context.getString(R.string.option_kbdtype_9)
    };
    
    Context themed = new ContextThemeWrapper(context, MNHelpers.ThemeHelper.getThemeResId(context, true));
    AlertDialog.Builder builder = new AlertDialog.Builder(themed);
    builder.setCustomTitle(MNStdUtils.createIconTextRow(
        context, MNStdUtils.getAppIcon(context), 
        context.getString(R.string.option_kbdtype_title)));
    
    // The inflated selection layout is used as a Button, so its root view must be a Button. Its
    // tag carries anchorView to the click handler, which needs it for the window token.
    selectionView = LayoutInflater.from(context).inflate(R.layout.selection, null);
    builder.setView(selectionView);
    
    // Opens the auto-shrink dialog
    Button dismissBtn = (Button)selectionView;
    dismissBtn.setTag(anchorView);
    dismissBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissOptionsDialog();
            
            // ===== INNER AUTO-SHRINK DIALOG (uses outer 'context') =====
            Context autoCtx = new ContextThemeWrapper(context, MNHelpers.ThemeHelper.getThemeResId(context, true));
            String[] autoOpts = context.getResources().getStringArray(R.array.setting_auto_shrink_on_list_preference);
            AlertDialog.Builder autoBuilder = new AlertDialog.Builder(autoCtx);
            autoBuilder.setCustomTitle(MNStdUtils.createIconTextRow(
                context, MNStdUtils.getAppIcon(context), 
                context.getString(R.string.setting_auto_shrink_on_t)));
            
            // The stored option is a string, default "2", whose number is also the list position.
            // A non-numeric value would make Integer.valueOf throw.
            int selected = Integer.valueOf(getPrefs(appContext).getString("setting_auto_shrink_on4", "2"));
            autoBuilder.setSingleChoiceItems(autoOpts, selected, 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Saves the choice and copies it to the service's static autoShrink.
                        // Cached layouts are dropped only when the option really changed, because
                        // layoutFlags, and with it the cache keys, depend on it.
                        // refreshImeKeyboard then redraws the current mode.
                        SharedPreferences.Editor ed = getPrefs(appContext).edit();
                        ed.putString("setting_auto_shrink_on4", String.valueOf(which));
                        ed.commit();
                        MNLogInIME.autoShrink = which;
                        if (autoShrinkOption != which) {
                            resetKeyboardCache(true, false);
                            autoShrinkOption = which;
                        }
                        dismissAutoShrinkDialog();
                        refreshImeKeyboard();
                    }
                });
            
            autoBuilder.setNegativeButton(R.string.label_toggle_cancel, 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dismissAutoShrinkDialog();
                    }
                });
            
            autoShrinkDialog = autoBuilder.create();
            autoShrinkDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    AlertDialog alert = (AlertDialog) dialog;
                    // -1 and -2 are DialogInterface's positive and negative button ids; only the
                    // negative button gets the custom look.
                    Button autoOkBtn = alert.getButton(-1);
                    final ListView list = alert.getListView();
                    // Scrolling the list resets the service's idle timer, so browsing the options
                    // counts as activity.
                    list.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (inputService != null) {
                                inputService.resetIdleTimer();
                            }
                        }
                        @Override
                        public void onScroll(AbsListView view, int firstId, int total, int last) {
                        }
                    });
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)autoOkBtn.getLayoutParams();
                    Button btnCancel = alert.getButton(-2);
                    LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams)btnCancel.getLayoutParams();
                    p2.weight = 1.0f;
                    p2.topMargin = MNHelpers.DisplayUtils.dpToPixels(context, 4.0f, false);
                    p2.height = LinearLayout.LayoutParams.FILL_PARENT;
                    btnCancel.setLayoutParams(p2);
                    btnCancel.setGravity(Gravity.CENTER);
                    btnCancel.setTextAppearance(context, android.R.style.TextAppearance_Medium_Inverse);
                    int apiLevel = Build.VERSION.SDK_INT;
                    btnCancel.setBackgroundDrawable(MNStdUtils.createPressedStateDrawable(context, 0xFFC0C0C0));
                    btnCancel.setTextColor(Color.WHITE);
                    btnCancel.setShadowLayer(1.5f, 1.0f, 1.0f, Color.BLACK);
                    btnCancel.setPadding(0, 0, 0, 0);
                }
            });
            
            // Outside an activity the dialog must attach to an existing window. It takes the token
            // of the anchor kept in the button's tag, or the keyboard view's when the tag is null,
            // and is typed as an attached application dialog. FLAG_ALT_FOCUSABLE_IM lets the
            // dialog be shown without taking over the input method.
            View tag = (View)v.getTag();
            if (context instanceof Activity) {
                Activity a = (Activity) context;
                if (!a.isFinishing()) autoShrinkDialog.show();
            } else if (keyboardView != null || anchorView != null) {
                Window w = autoShrinkDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.token = tag != null ? tag.getWindowToken() : keyboardView.getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                lp.x = 0;
                w.setAttributes(lp);
                w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                autoShrinkDialog.show();
            } else {
                // With neither an activity nor a window source, the dialog is not shown and a
                // handled exception is reported through ACRA.
                ACRA.getErrorReporter().handleException(
                    new RuntimeException("Wrong token pair1"));
            }
        }
    });
    
    int apiLevel = Build.VERSION.SDK_INT;
    dismissBtn.setBackgroundDrawable(MNStdUtils.createPressedStateDrawable(context, 0xFFC0C0C0));
    dismissBtn.setTextColor(Color.BLACK);
    dismissBtn.setShadowLayer(1.5f, 1.0f, 1.0f, Color.WHITE);
    dismissBtn.setPadding(0, 0, 0, 0);
    
    // Toggle button
    DialogInterface.OnClickListener toggleListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface d, int which) {
            // Flips pass mode on the controller and the engine, then reloads with the current base
            // type. Turning it off saves index 0; turning it on sets index 1 and saves neither the
            // type nor the index.
            dismissOptionsDialog();
            if (passMode) {
                passMode = false;
                MNAutomataEngine.setPassMode(false);
                switchKeyboardWithSettings(baseMode, 0,false);
            } else {
                passMode = true;
                MNAutomataEngine.setPassMode(true);
                switchKeyboardWithSettings(baseMode, 1,true);
            }
        }
    };
    
    // In pass mode the dialog shows only an info message and the toggle. The layout list exists
    // only when pass mode is off, which is why the scroll listener below is attached only then.
    if (passMode) {
        builder.setPositiveButton(R.string.label_toggle_on, toggleListener);
        builder.setMessage(context.getString(R.string.info_toggle_on));
    } else {
        builder.setPositiveButton(R.string.label_toggle_off, toggleListener);
        builder.setSingleChoiceItems(kbdTypes, 
            getPrefs(context).getInt("setting_keyboard_mode_20120502", 1) - 1, 
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    dismissOptionsDialog();
                    switchKeyboardWithSettings(which + 1, 0,false);
                }
            });
    }
    
    builder.setNegativeButton(R.string.about_close, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissOptionsDialog();
        }
    });
    
    optionsDialog = builder.create();
    // Clears the static reference however the dialog closes, so dismissOptionsDialog never acts on
    // a dismissed dialog.
    optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface d) {
            optionsDialog = null;
        }
    });
    
    MNStdUtils.attachDialogStyler(context, optionsDialog, null, 0.0F, null, 0.0F, null, 0.0F);
    if (!passMode) {
        optionsDialog.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (inputService != null) {
                    inputService.resetIdleTimer();
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
    
    // The same window-token rules as the auto-shrink dialog, except that anchorView is used
    // directly.
    Window win = optionsDialog.getWindow();
    if (context instanceof Activity) {
        Activity activity = (Activity)context;
        if (!activity.isFinishing()) {
            optionsDialog.show();
        }
    } else if (keyboardView != null || anchorView != null) {
        WindowManager.LayoutParams params = win.getAttributes();
        params.token = anchorView != null ? anchorView.getWindowToken() : keyboardView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.x = 0;
        win.setAttributes(params);
        win.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        optionsDialog.show();
    } else {
        ACRA.getErrorReporter().handleException(
            new RuntimeException("Wrong token pair2"));
    }
}

/**
 * Dismiss options dialog if showing.
 */
public static void dismissOptionsDialog() {
    // Nulling the reference after dismiss makes repeated calls harmless.
    if (optionsDialog != null) {
        optionsDialog.dismiss();
        optionsDialog = null;
    }
}

/**
 * Dismiss auto-shrink dialog if showing.
 */
public static void dismissAutoShrinkDialog() {
    if (autoShrinkDialog != null) {
        autoShrinkDialog.dismiss();
        autoShrinkDialog = null;
    }
}

/**
 * Refresh the IME keyboard display for the current mode.
 */
public static void refreshImeKeyboard() {
    // Passes the current keyboardMode to the service's processKey with true, as restoreSavedMode
    // does; the instanceof test adds nothing beyond a null check.
    if (inputService != null && inputService instanceof MNLogInIME) {
        inputService.processKey(keyboardMode, true);
    }
}


    
    /**
     * Check if auto shrink is active based on current settings.
     * @return true if auto shrink should be applied
     */
    public static boolean isAutoShrinkActive() {
        // Example: option 2 in portrait with no orientation mismatch gives false, and option 1 in
        // landscape without a mismatch also gives false.
        switch (autoShrinkOption) {
            case 1:
                return MNHelpers.DisplayUtils.hasOrientationMismatch(appContext);
            case 2:
                return MNHelpers.DisplayUtils.isLandscape(appContext) ||
                       MNHelpers.DisplayUtils.hasOrientationMismatch(appContext);
            case 3: // Always
                return true;
            case 0: // Off
            default:
               return false;
        }
    }

    /**
     * Finishes the engine's composition only in modes 0 and 5; the return value tells the caller
     * whether it did.
     */
    public boolean commitIfReady() {
        if (isEngineReady()) {
            getAutomataEngine().finishComposing(true);
            return true;
        }
        return false;
    }

    /**
     * The key reaches the engine's At only in modes 0 and 5; false means the engine did not
     * receive it.
     */
    public boolean sendKeyToEngine(int keyCode, boolean isReleased) {
        if (isEngineReady()) {
            getAutomataEngine().At(keyCode, isReleased);
            return true;
        }
        return false;
    }

    public void passBuffersToEngine(StringBuilder buf1, StringBuilder buf2) {
        getAutomataEngine().setBuffers(buf1, buf2);
    }

    /**
     * Forwards the value to the engine's setTimeout, the same setting getAutomataEngine seeds from
     * autocommitTimeout when it creates the engine.
     */
    public void setCandidateMode(int mode) {
        if (getAutomataEngine() != null) {
            getAutomataEngine().setTimeout(mode);
        }
    }

    public void setCommitBySpace(boolean enabled) {
        getAutomataEngine().setSettingCommitBySpace(enabled);
    }



    /**
     * Reset the engine state.
     * @return true if reset was performed
     */
    public static boolean resetEngine() {
        // Calls the engine's static resetState only in modes 0 and 5; resetKeyboardCache calls
        // this after a width change.
        if (isEngineReady()) {
            MNAutomataEngine.resetState();
            return true;
        }
        return false;
    }
    
    public void onResume() {
    }
    
    /**
     * @return always false
     */
    public boolean isSpecialKeyboard() {
        return false;
    }

}
