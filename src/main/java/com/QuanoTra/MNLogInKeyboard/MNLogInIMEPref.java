/*
 * Settings screen for the keyboard, shown as a tab inside MNLogInIMESettings, which it reaches
 * through that class's static instance. It loads the preference XML and handles clicks by
 * preference key: pack pickers, store searches, the system input-method screens and permission
 * requests. Photos picked for the keyboard background come back through onActivityResult and are
 * stored. A static Handler, driven by scheduleCheck from onStart and from focus changes, checks
 * whether this package's keyboard is enabled and default, shows at most one warning dialog, and
 * updates which activation items can be clicked.
 */
package com.QuanoTra.MNLogInKeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.AutoText;
import android.view.ContextThemeWrapper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Toast;

import java.util.List;

import com.QuanoTra.MNStd.AlertDismissListener;
import com.QuanoTra.MNStd.BackgroundImageStore;
import com.QuanoTra.MNStd.BaseMessageTask;
import com.QuanoTra.MNStd.PurchaseManager;
import com.QuanoTra.MNStd.ChKrDictionary;
import com.QuanoTra.MNStd.DismissDialogListener;
import com.QuanoTra.MNStd.FontPreference;
import com.QuanoTra.MNStd.IdleTabActivity;
import com.QuanoTra.MNStd.ImeSettingsClickListener;
import com.QuanoTra.MNStd.KeyboardController;
import com.QuanoTra.MNStd.MNHelpers;
import com.QuanoTra.MNStd.MNStdUtils;
import com.QuanoTra.MNStd.MNWidgetPhotoListPreference;
import com.QuanoTra.MNStd.PermissionHelper;
import com.QuanoTra.MNStd.PresetListDialog;
import com.QuanoTra.MNStd.PriorityThread;
import com.QuanoTra.MNStd.SettingsActivity;
import com.QuanoTra.MNStd.SkinPreference;
import com.QuanoTra.MNStd.SoundEffectPreference;

public class MNLogInIMEPref extends SettingsActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared by all instances; isImeEnabled fills it from the first Activity it is given and
     * reuses it after that.
     */
    public static InputMethodManager inputMethodManager;

    /**
     * Set in onCreate from isDefaultInputMethod, then overwritten by updateSettingsState with the
     * "enabled" state. A change from false to true is what makes the keyboard type dialog open.
     */
    public boolean imeSelected = false;

    // suggestions preferences
    public Preference suggestionsPref;
    public Preference quickFixesPref;
    public SharedPreferences sharedPrefs;

    /**
     * onStart sets this to 0 and onWindowFocusChanged sets it to 2. At 2, later focus gains do no
     * checks until the next onStart resets it.
     */
    public static int focusState = 0;

    static {
        String[] contactsPermission = new String[] { "android.permission.READ_CONTACTS" };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Called before the preferences are inflated, so the purchase manager is in test mode
        // before any purchase-related preference can be used.
        getPurchaseManager().setTestMode(true);

        // load the preferences from an XML resource
        addPreferencesFromResource(R.xml.prefs);
        

        // Kept as fields because onResume may later detach quickFixesPref from its category, and
        // after that findPreference can no longer reach it.
        quickFixesPref = findPreference("quick_fixes");
        suggestionsPref = findPreference("show_suggestions");

        // Paired with the unregister call in onDestroy, so the listener only lives as long as this
        // activity.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // validate the stored key height selections
        String value1 = sharedPrefs.getString("setting_keybutton_height_listselect_20120312", "0");
        Integer.valueOf(value1);
        String value2 = sharedPrefs.getString("setting_keybutton_height_landscape_listselect", "0");
        Integer.valueOf(value2);

        // Runs before the startup flag below is reset and before the loading indicator is hidden.
        disableHapticFeedback();

        // reset the notification link startup flag
        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // commit() writes synchronously, so the cleared flag is on disk before onCreate goes on.
        sharedPrefsEditor.putBoolean("mnstd_setting_notificationlink_on_startup", false);
        sharedPrefsEditor.commit();
        
        hideLoading();
        
        // Only onScroll acts. Every scroll event turns the host tab activity's idle timeout back
        // on, provided that host instance exists.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                IdleTabActivity currentActivity = MNLogInIMESettings.instance;
                if (currentActivity != null)
                    currentActivity.setIdleTimeoutEnabled(true);
                
                
            }
        });
        
        // Runtime permissions exist only from API 23, so only there is the contacts-dictionary
        // switch guarded.
        if(Build.VERSION.SDK_INT >= 23){
            findPreference("pref_adv_use_contacts_dict").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean canRequest = true;
                    // Only switching the option on is checked; switching it off is always
                    // accepted.
                    if(Boolean.valueOf(newValue.toString())){
                        // A non-null result means permissions for flag 4 are missing. In that case
                        // the change is refused (returns false, so the checkbox keeps its old
                        // value). The flag is added to the host, and hasPendingRequest starts the
                        // request flow 50 ms later.
                        if(PermissionHelper.checkPermissions(MNLogInIMEPref.this, 4)!=null){
                            canRequest = false;
                            
                            MNLogInIMESettings.instance.addFlag(4);
                            MNLogInIMESettings.instance.hasPendingRequest();
                        }
                    }
                    return canRequest;
                }
            });

        }
        
        // Captured before any check runs, so updateSettingsState can tell whether the keyboard has
        // just become enabled.
        imeSelected = isDefaultInputMethod(this);
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 10 is the portrait photo and 11 the landscape photo. Request 38944 goes to the
        // purchase manager. Any other code, or a result other than RESULT_OK, does no storing.
        if (requestCode != 10 && requestCode != 11) {
            if (requestCode == 38944) {
                PurchaseManager.getInstance(this).handleActivityResult(requestCode, resultCode, intent);
            }
        }
        else if (resultCode == RESULT_OK) {
            // When the picker returns no data URI, the temporary image path is used instead.
            Uri imageUri = intent.getData();
            if (requestCode != 10) {
                if (requestCode == 11) {
                    // landscape background photo
                    BackgroundImageStore.getInstance(this, false).setImage(this,
                            imageUri != null ? BackgroundImageStore.getPathFromUri(this, imageUri) : BackgroundImageStore.getTempImagePath());
                    MNWidgetPhotoListPreference.setPhotoSource(this, "landscape", 1);
                    int width;
                    int height;
                    // The width and height are always put in landscape order. For example, a
                    // device reporting 1080x1920 in portrait gives width 1920 and height 1080
                    // here.
                    if (MNHelpers.DisplayUtils.isLandscape(this)) {
                        width = MNHelpers.DisplayUtils.getScreenWidth(this);
                        height = MNHelpers.DisplayUtils.getScreenHeight(this);
                    }
                    else {
                        width = MNHelpers.DisplayUtils.getScreenHeight(this);
                        height = MNHelpers.DisplayUtils.getScreenWidth(this);
                    }
                    BackgroundImageStore store = BackgroundImageStore.getInstance(this, false);
                    // The stored image is reloaded at full screen size and passed through
                    // scaleDown with 2.5f before being saved as the "landscape" thumbnail.
                    store.saveThumbnail("landscape", MNStdUtils.scaleDown(store.loadBitmap(this, null, width, height, false), 2.5f));
                }
            }
            else {
                // portrait background photo
                BackgroundImageStore.getInstance(this, true).setImage(this,
                        imageUri != null ? BackgroundImageStore.getPathFromUri(this, imageUri) : BackgroundImageStore.getTempImagePath());
                MNWidgetPhotoListPreference.setPhotoSource(this, "portrait", 1);
                int width;
                int height;
                // This is the mirror of the landscape case: the size is forced into portrait
                // order, so 1920x1080 reported in landscape becomes width 1080 and height 1920.
                if (!MNHelpers.DisplayUtils.isLandscape(this)) {
                    width = MNHelpers.DisplayUtils.getScreenWidth(this);
                    height = MNHelpers.DisplayUtils.getScreenHeight(this);
                }
                else {
                    width = MNHelpers.DisplayUtils.getScreenHeight(this);
                    height = MNHelpers.DisplayUtils.getScreenWidth(this);
                }
                BackgroundImageStore store = BackgroundImageStore.getInstance(this, true);
                store.saveThumbnail("portrait", MNStdUtils.scaleDown(store.loadBitmap(this, null, width, height, false), 2.5f));
            }
        }
        // This runs for every request code and result. It re-enables the host's idle timeout,
        // which the store and preset branches turned off before leaving the screen.
        MNLogInIMESettings.instance.setIdleTimeoutEnabled(true);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        // The listener is removed before super.onDestroy so no preference change can reach a
        // destroyed activity.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending keyboard-state check, so no warning dialog pops up after the screen is
        // left.
        cancelMessages();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // A click on "setting_shuffle" skips all key handling below but still goes to the
        // superclass.
        if (!preference.getKey().equals("setting_shuffle")) {
            // offer the dictionary download when suggestions are turned on
            if (preference.getKey().equals("show_suggestions")) {
                // Reads the stored value, so the store opens only when suggestions are now on and
                // the dictionary add-on package (this package name plus ".MNDict") is not
                // installed.
                if (sharedPrefs.getBoolean("show_suggestions", false)
                        && !MNStdUtils.isPackageInstalled(this, getPackageName() + ".MNDict")) {
                    openMarketDetails();
                }
            }
            else if (preference.getKey().equals("setting_dictionary_download")) {
                openMarketDetails();
            }
            else if (preference.getKey().equals("setting_keyboard_activate")) {
                // The system input-method settings screen may be missing on some devices. If so,
                // the exception is swallowed and nothing happens.
                try {
                    Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                }
            }
            else if (preference.getKey().equals("setting_keyboard_selection")) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showInputMethodPicker();
            }
            else if (preference.getKey().equals("setting_keyboard_startup_style")) {
                KeyboardController.showKeyboardTypeDialog(this, this.getListView());
            }
            else if (preference.getKey().equals("setting_keyboard_fontpack")) {
                // The loading indicator is shown and hidden around the synchronous showDialog
                // call.
                showLoading(false, null);
                
                FontPreference.getInstance(this).showDialog(this, R.drawable.mnstd_btn_gray_round_glossy_shade);
            
                hideLoading();

            }
            else if (preference.getKey().equals("setting_fontpack_download")) {
                // Idle mode and the idle timeout are turned off before leaving for the store;
                // onActivityResult or the scroll listener turns the timeout back on later.
                MNLogInIMESettings.instance.setIdleMode(false);
                MNLogInIMESettings.instance.setIdleTimeoutEnabled(false);
                Uri uri = Uri.parse("market://search?q=SampleVendor");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else if(preference.getKey().equals("setting_keyboard_imagepack")){
                showLoading(false, null);
                
                SkinPreference.getInstance(this).showDialog(this, R.drawable.mnstd_btn_gray_round_glossy_shade);
            
                hideLoading();

            }
            else if (preference.getKey().equals("setting_imagepack_download")) {
                MNLogInIMESettings.instance.setIdleMode(false);
                MNLogInIMESettings.instance.setIdleTimeoutEnabled(false);

                Uri uri = Uri.parse("market://search?q=SampleVendor");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else if (preference.getKey().equals("setting_imagepack_download_for_go")) {
                MNLogInIMESettings.instance.setIdleMode(false);
                MNLogInIMESettings.instance.setIdleTimeoutEnabled(false);

                Uri uri = Uri.parse("market://search?q=Go keyboard theme");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else if(preference.getKey().equals("setting_keyboard_soundpack")){
                showLoading(false, null);
            
                SoundEffectPreference.getInstance(this).showDialog(this, R.drawable.mnstd_btn_gray_round_glossy_shade);

                hideLoading();

            }
            else if (preference.getKey().equals("setting_soundpack_download")) {
                MNLogInIMESettings.instance.setIdleMode(false);
                MNLogInIMESettings.instance.setIdleTimeoutEnabled(false);

                Uri uri = Uri.parse("market://search?q=SampleVendor");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else if(preference.getKey().equals("setting_dict_chkr_select")){
                showLoading(false, null);
                
                ChKrDictionary.getInstance(this).showDialog(this, R.drawable.mnstd_btn_gray_round_glossy_shade);

                hideLoading();
            }
            else if (preference.getKey().equals("setting_dict_chkr_download")) {
                MNLogInIMESettings.instance.setIdleMode(false);
                MNLogInIMESettings.instance.setIdleTimeoutEnabled(false);

                // The search term is built from the application's package name, so it follows any
                // package rename.
                Uri uri = Uri.parse("market://search?q=" + getApplicationContext().getPackageName() + ".MNDict.ChKr");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else if (preference.getKey().equals("setting_preset")) {
                MNLogInIMESettings.instance.setIdleMode(false);
                MNLogInIMESettings.instance.setIdleTimeoutEnabled(false);

                // The dialog works on the default shared preferences. When the user accepts,
                // BackupManager is told the data changed, so a backup pass picks up the applied
                // preset.
                PresetListDialog dlg = new PresetListDialog(this, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
                dlg.positiveListener = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BackupManager mgr = new BackupManager(getApplicationContext());
                        mgr.dataChanged();
                    }
                };
                
                dlg.setCustomTitle( MNStdUtils.createIconTextRow( new ContextThemeWrapper(this, android.R.style.Theme_Light), MNStdUtils.getAppIcon(this), preference.getTitle().toString()));
                
                // The dialog is not shown while the activity is finishing, because showing a
                // window over a finishing activity fails.
                if (!this.isFinishing())
                    dlg.show();
            }
            else if (preference.getKey().equals(
                    "mnstd_setting_subscription")) {
                MNLogInIMESettings.instance.setIdleMode(false);
                MNLogInIMESettings.instance.setIdleTimeoutEnabled(false);
            }
            else if (!preference.getKey().equals("pref_adv_use_contacts_dict") &&
                    (preference.getKey().equals("setting_background_photo_portrait") ||
                    preference.getKey().equals("setting_background_photo_landscape"))){
                // If the permissions for flag 48 are missing, the flag is added and the request
                // flow is scheduled. Returning false skips the superclass, so the photo picker
                // does not open until the permission is handled.
                if(PermissionHelper.checkPermissions(this, 48)!=null){
                    
                    MNLogInIMESettings.instance.addFlag(48);
                    MNLogInIMESettings.instance.hasPendingRequest();
                    
                    return false;
                }
            }

        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Opens the store details page of the dictionary add-on, whose id is this package name plus
     * ".MNDict".
     */
    private void openMarketDetails(){
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName() + ".MNDict");
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(marketIntent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        

        // supports dynamic check of quickfixes
        if (AutoText.getSize(this.getListView()) < 1) {
            PreferenceGroup predictionCat = (PreferenceGroup) findPreference("prediction_settings");
            predictionCat.removePreference(quickFixesPref);
        }
        else {
            suggestionsPref.setDependency("quick_fixes");
        }

        // Checked on every resume, so returning from the store after installing the dictionary
        // disables the download item and changes its title.
        if(MNStdUtils.isPackageInstalled(this, getPackageName() + ".MNDict")){
            findPreference("setting_dictionary_download").setEnabled(false);
            findPreference("setting_dictionary_download").setTitle(R.string.setting_dictionary_download_t_downloaded);
        }
        else{
            findPreference("setting_dictionary_download").setEnabled(true);
        }

        
        hideLoading();
        
    }

    @Override
    public void onStart() {
        super.onStart();

        
        // Permission checks are repeated on each start, because permissions can be revoked while
        // the app is in the background. A missing photo permission is requested; a missing
        // contacts permission only shows a toast.
        if(sharedPrefs.getBoolean("setting_use_background_photo", false)==true){
            if(PermissionHelper.checkPermissions(this, 48)!=null){
                MNLogInIMESettings.instance.addFlag(48);
                MNLogInIMESettings.instance.hasPendingRequest();
            }
        }
        
        if(sharedPrefs.getBoolean("pref_adv_use_contacts_dict", false)==true){
            if(PermissionHelper.checkPermissions(this, 4)!=null){
                MNHelpers.showToast(this, this.getString(R.string.info_contact_suggest_fail));
            }
        }
        
        // Resets the focus state machine and starts a fresh check with reason 0 (WAITING_SELECT).
        focusState = 0;

        scheduleCheck(this, 0);

    }
    
    @Override
    public void onStop(){
        super.onStop();
        
        // Option dialogs are closed so they do not outlive the visible screen.
        KeyboardController.dismissOptionsDialog();
        KeyboardController.dismissAutoShrinkDialog();
        
        // The preset store is reloaded before the packs are reapplied.
        PresetListDialog.PresetStore.getInstance(this).load();

        
        // The font, skin, sound and dictionary choices made on this screen are applied, and the
        // keyboard cache is reset.
        refreshPacks(this, true);
        
        if(sharedPrefs.getBoolean("show_suggestions", false)){
            // The dictionary engine is rebuilt when the add-on's installed state disagrees with
            // the engine's loaded state. For example, it is rebuilt when the add-on was installed
            // while the engine had nothing loaded, or when the add-on was removed while the engine
            // was still loaded.
            if(MNStdUtils.isPackageInstalled(this, MNDictEngineInterface.packageName) != MNDictEngineInterface.getInstance(this, null).isLoaded())
                MNDictEngineInterface.instance = new MNDictEngineInterface(this, null);
                
            // If the add-on is installed but the engine still failed to load after that, the user
            // is warned with a long toast.
            if(MNStdUtils.isPackageInstalled(this, MNDictEngineInterface.packageName)
                    && !MNDictEngineInterface.getInstance(this, null).isLoaded()){
                
                Toast.makeText(this, this.getString(R.string.info_nodict), Toast.LENGTH_LONG).show();
                
            }
        }

        // Every stop notifies BackupManager, since settings may have changed while the screen was
        // open.
        BackupManager mgr = new BackupManager(this);
        mgr.dataChanged();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Focus loss does nothing. On focus gain with state 1 and this keyboard not default,
        // nothing happens. Otherwise, unless already at state 2, the state moves to 2 if the
        // keyboard is default; if not, a new check is scheduled and the state goes back to 0.
        if(hasFocus){
            if(focusState==1 && !isDefaultInputMethod(this)){
                //Do nothing
            }
            else if(focusState != 2){
                if(isDefaultInputMethod(this)){
                    focusState = 2;
                    
                    // set enabled state for settings items
                    updateSettingsState(this);

                }
                else{
                    scheduleCheck(this, 0);
                    focusState  =  0;
                }
            }
        }

        
    }

    // consists the "change input method settings dialog"
    // this dialog is consisted of yes and no buttons
    // the actual button events are handled in ImeSettingsClickListener.java
    public static AlertDialog alertDialog = null;
    

    /**
     * Message codes for the Handler. SELECT and STARTUP re-check the keyboard state quickly;
     * ENABLE and DEFAULT show the matching warning dialog.
     */
    private final static int WAITING_SELECT = 0;
    private final static int WAITING_ENABLE = 1;
    private final static int WAITING_DEFAULT = 2;
    private final static int ON_STARTUP = 99;
        
    
    
    /**
     * Created without a Looper argument, so it runs on the thread that loads this class. Messages
     * are posted to it from PriorityThread workers through scheduleCheck.
     */
    public static Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            int reason = msg.what;
            
            // The check moves through the cases in order: if the keyboard is not enabled it
            // schedules WAITING_ENABLE, if it is not default it schedules WAITING_DEFAULT, and
            // only when both hold does it update the settings items.
            if(reason == WAITING_SELECT || reason == ON_STARTUP){
                MNLogInIMEPref pref = (MNLogInIMEPref) msg.obj;
                
                if (!isImeEnabled(pref)) {
                    scheduleCheck(pref, WAITING_ENABLE);
                    return;
                }
                if (!isDefaultInputMethod(pref)) {
                    scheduleCheck(pref, WAITING_DEFAULT);
                    return;
                }
                
                updateSettingsState(pref);
            }
            else{
                Activity activity = (Activity)msg.obj;
                
                // The keyboard state is tested again when the message arrives, because the user
                // may have fixed it during the 1000 ms delay. If so, or if a dialog is already
                // open, nothing is shown.
                if ((!isImeEnabled(activity) || !isDefaultInputMethod(activity))  && alertDialog == null) {
                    // popup a warning dialog
                    String title, message;
                    Resources res = activity.getResources();

                    // WAITING_ENABLE uses the first title and message pair; any other code in this
                    // branch (WAITING_DEFAULT) uses the second.
                    if(reason == WAITING_ENABLE){
                        title = res.getString(R.string.info_keyboard_selection_alert_title1);
                        message = res.getString(R.string.info_keyboard_selection_alert1);

                    }
                    else{
                        title = res.getString(R.string.info_keyboard_selection_alert_title2);
                        message = res.getString(R.string.info_keyboard_selection_alert2);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCustomTitle(MNStdUtils.createIconTextRow(activity, MNStdUtils.getAppIcon(activity), title));
                    builder.setMessage(message);
                    // The dialog cannot be cancelled, so it can only be closed through its yes or
                    // no button. The yes listener gets the reason so it can act on the matching
                    // state.
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.yes,  new ImeSettingsClickListener(reason, activity));
                    builder.setNegativeButton(android.R.string.no, new DismissDialogListener());
                    alertDialog = builder.create();

                    alertDialog.setOnDismissListener(new AlertDismissListener());

                    
                    MNStdUtils.attachDialogStyler(activity, alertDialog, 
                            MNStdUtils.createPressedStateDrawable(activity, 0xFFFFAD00), 2.0f, MNStdUtils.createPressedStateDrawable(activity, 0xFFC0C0C0), 1.0f, 
                            null, 0);
                    
                    // If the activity is finishing, the dialog is not shown and the static
                    // reference is cleared, so a later check can still show one.
                    if (!activity.isFinishing())
                        alertDialog.show();
                    else
                        alertDialog = null;
                }
            }
            
        }
    };

    /**
     * Removes queued messages of all four codes from the shared handler.
     */
    public static void cancelMessages() {
        handler.removeMessages(WAITING_SELECT);
        handler.removeMessages(WAITING_ENABLE);
        handler.removeMessages(WAITING_DEFAULT);
        handler.removeMessages(ON_STARTUP);
    }

    /**
     * All pending checks are cancelled first, so only the newest reason stays queued. The message
     * is then posted from a PriorityThread: after 50 ms for SELECT or STARTUP, after 1000 ms for
     * the dialog codes. The hasMessages guard skips posting if a message with the same code was
     * queued in the meantime.
     */
    public static void scheduleCheck(final MNLogInIMEPref pref, final int reason) {
        
        cancelMessages();
        
        PriorityThread thread = new PriorityThread(new BaseMessageTask(pref, reason) {
            
            @Override
            public void run() {
                if (handler.hasMessages(reason)) return;
                Message msg = handler.obtainMessage();
                msg.what = reason;
                msg.obj = pref;
                int delayMillis;
                if (reason == WAITING_SELECT || reason == ON_STARTUP) {
                    // quick re-check of the input method state
                    delayMillis = 50;
                } else {
                    // give the user time before showing the warning dialog
                    delayMillis = 1000;
                }
                handler.sendMessageDelayed(msg, delayMillis);
            }
        });
        
        thread.start();

    }
    
    /**
     * Matches by substring. Any default input method id containing this application's package name
     * counts as this keyboard, for example an id made of the package name, a slash and a class
     * name.
     */
    public static boolean isDefaultInputMethod(Context context) {
        String myPackageName = context.getApplicationContext().getPackageName();

        String inputMethodString = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return inputMethodString.contains(myPackageName);
    }

    /**
     * Unlike isDefaultInputMethod, this compares package names exactly against the system's list
     * of enabled input methods.
     */
    public static boolean isImeEnabled(Activity activity) {
        String myPackageName = activity.getApplicationContext().getPackageName();
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);

        List<InputMethodInfo> imis = inputMethodManager.getEnabledInputMethodList();
        for (InputMethodInfo imi : imis) {
            if (imi.getPackageName().equals(myPackageName))
                return true;
        }
        return false;
    }

    /**
     * The activate item is enabled only while the keyboard is not enabled. The selection item is
     * enabled only while it is enabled but not default. The startup style item follows the enabled
     * state.
     */
    public static void updateSettingsState(MNLogInIMEPref pref){
        boolean imeEnabled = isImeEnabled(pref);
        
        pref.findPreference("setting_keyboard_activate").setEnabled(!isImeEnabled(pref));
        pref.findPreference("setting_keyboard_selection").setEnabled(isImeEnabled(pref) && !isDefaultInputMethod(pref));
        pref.findPreference("setting_keyboard_startup_style").setEnabled(imeEnabled);
        
        // The keyboard type dialog opens once, when the state changes from not selected to
        // enabled. Storing imeEnabled afterwards stops it from opening again while the keyboard
        // stays enabled.
        if(!pref.imeSelected && imeEnabled){
            KeyboardController.showKeyboardTypeDialog(pref, pref.getListView());
        }
        
        pref.imeSelected = imeEnabled;
    }
    
    /**
     * Applies the current font, skin, sound and ChKr dictionary selections to the given context.
     * The keyboard cache is reset only when refreshKeyboard is true and
     * MNLogInIME.keyboardSwitcher exists.
     */
    public static void refreshPacks(Context context, boolean refreshKeyboard){
        FontPreference.applyFont(context, FontPreference.getInstance(context));
        SkinPreference.applySkin(context, SkinPreference.getInstance(context));
        SoundEffectPreference.applySound(context, SoundEffectPreference.getInstance(context), 6);
        ChKrDictionary.applySelection(context, ChKrDictionary.getInstance(context));
        if(refreshKeyboard && MNLogInIME.keyboardSwitcher!=null)
            KeyboardController.resetKeyboardCache(true, true);

    }
}
