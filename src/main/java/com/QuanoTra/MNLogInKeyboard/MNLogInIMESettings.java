/*
 * Tab host activity that frames the settings screen and keeps itself in a static instance so
 * MNLogInIMEPref can reach it. flags is a bitmask of permission groups passed to PermissionHelper:
 * 4 is set when the contacts dictionary is on and 0x30 when a background photo is in use. onStart,
 * permission results and hasPendingRequest each re-check the bitmask, then go either to the
 * permission request tab or to MNLogInIMEPref. A panel view is built on start and released on
 * stop, and a preview text field lets the user try the keyboard until the activity pauses or loses
 * focus.
 */
package com.QuanoTra.MNLogInKeyboard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.QuanoTra.MNStd.AdBannerRotator;
import com.QuanoTra.MNStd.GcmRegistration;
import com.QuanoTra.MNStd.IdleTabActivity;
import com.QuanoTra.MNStd.IntCallback;
import com.QuanoTra.MNStd.MNHelpers;
import com.QuanoTra.MNStd.MNStdActivityPermissionRequest;
import com.QuanoTra.MNStd.MNStdView;
import com.QuanoTra.MNStd.PermissionHelper;

public class MNLogInIMESettings extends IdleTabActivity implements IntCallback, View.OnClickListener {
    public SharedPreferences sharedPrefs;
    /**
     * Only ever grows during the activity's life through addFlag; onCreate rebuilds it from the
     * stored preferences.
     */
    public int flags = 0;
    
    public static RelativeLayout panelLayout;
    
    public static MNLogInIMESettings instance = null;
    
    /**
     * Static entry point used by the delayed Runnable in hasPendingRequest.
     */
    public static void updatePermissionState(MNLogInIMESettings pref, boolean triggerLoading, boolean readyCallback){
        pref.navigateByPermission(triggerLoading, readyCallback);
    }
    
    public void addFlag(int flag){
        this.flags |= flag;
    }
    
    public void createPanel(){
        // Any existing panel is removed first, so repeated starts never stack two panels in
        // mainViewLayout.
        removePanel();

        panelLayout = AdBannerRotator.createContainer(this, (ViewGroup) findViewById(R.id.mainViewLayout), "fit", 0, 45, 42, true, 0);

        // 26478 is the id of the panel's MNStdView
        MNStdView iPanel = (MNStdView) panelLayout.findViewById(26478);
        // The panel reports back through onResult, which shows the network warning toast.
        iPanel.setCallback(this);
        iPanel.getNativeHelper().sl(-1);

    }
    

    /** Called when the activity is first created. */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // If either early check fails, the activity finishes before any content view or static
        // instance is set. The rest of onCreate assumes it is the live settings host.
        if(!trimCache(this)){
            releaseResources();
            finish();
            return;
        }
        
        if(isTablet(this)){
            releaseResources();
            finish();
            applyThemeName(this.getString(R.string.tooltip));
            return;
        }

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        flags = 0;
        // The option flags are set before setContentView and before onStart uses them in its first
        // permission check.
        if(Boolean.valueOf(sharedPrefs.getBoolean("setting_use_background_photo", false))==true)
            flags |= 0x30;
        
        if(Boolean.valueOf(sharedPrefs.getBoolean("pref_adv_use_contacts_dict", false))==true)
            flags |= 4;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pref);

        this.getMenuHelper().setTestMode(true);
        
        // Published before the tabs are set up, since the preference tab looks up this instance
        // during its own lifecycle.
        MNLogInIMESettings.instance = this;
        
        setupTabHost(true).setCurrentTab(0);
                
        setIdleMode(false);
        
        //enable idleTimeout
        setIdleTimeoutEnabled(true);

        findViewById(R.id.button_preview).setOnClickListener(this);
        
        // The one-argument setTextAppearance exists only from API 23; older versions need the
        // overload that takes a Context.
        if(MNHelpers.SecurityChecker.getSdkVersion() < 23){
            ((EditText) findViewById(R.id.edit_preview)).setTextAppearance(this, android.R.style.TextAppearance_Medium);
        }
        else{
            ((EditText) findViewById(R.id.edit_preview)).setTextAppearance(android.R.style.TextAppearance_Medium);
        }

        
        GcmRegistration.getInstance(this, "YOUR_GCM_SENDER_ID");
        
        // Coloring the system bars needs the draw-system-bar-backgrounds flag, which exists only
        // from Lollipop.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF008CE6);
            window.setNavigationBarColor(0xFF008CE6);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always closes the preview, so the soft keyboard does not stay open for a hidden
        // field.
        Button vb = ((Button) findViewById(R.id.button_preview));
        resetPreview((EditText) findViewById(R.id.edit_preview), vb);
    }
    
    @Override
    public void onStart(){
        super.onStart();
        
        createPanel();
        
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M){
            // Missing permissions send the user to the request tab and return early. Otherwise,
            // and always below API 23, the settings tab opens.
            PermissionHelper.PermissionCheck toRequest = PermissionHelper.checkPermissions(this, flags);
            
            if(toRequest!=null){
                navigateTo(MNStdActivityPermissionRequest.class);
                PermissionHelper.requestPermissions(this, null, toRequest, flags);
                return;
            }
            navigateTo(MNLogInIMEPref.class);
        }
        else{
            navigateTo(MNLogInIMEPref.class);
        }
        
    }
    
    @Override
    public void onStop(){

        // The panel is released before super.onStop; createPanel in the next onStart builds a new
        // one.
        removePanel();
        
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public final void navigateByPermission(boolean triggerLoading, boolean readyCallback){
        // go to the preferences
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M){
            PermissionHelper.PermissionCheck toRequest = PermissionHelper.checkPermissions(this, flags);
            
            if(toRequest!=null){
                
                // triggerLoading controls whether the request tab is shown. readyCallback controls
                // whether the current flags or 0 go to requestPermissions.
                if(triggerLoading){
                    navigateTo(MNStdActivityPermissionRequest.class);
                }
                PermissionHelper.requestPermissions(this, null, toRequest, readyCallback?flags:0);
            }
            else{
                navigateTo(MNLogInIMEPref.class);
            }
        }
        else{
            navigateTo(MNLogInIMEPref.class);
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        EditText et = ((EditText) findViewById(R.id.edit_preview));
        Button vb = ((Button) findViewById(R.id.button_preview));
        // Only focus loss is handled; gaining focus leaves the preview as it is.
        if (!hasFocus) {
            resetPreview(et, vb);
        }

    }

    @Override
    public void onClick(View view) {
        // Only the preview button registers this listener, so the cast always succeeds.
        Button vb = ((Button) view);
        EditText et = ((EditText) findViewById(R.id.edit_preview));
        // The field's enabled state is what toggles the preview. An enabled field is reset; a
        // disabled one gets fresh packs first so the keyboard shown reflects current settings,
        // then is enabled and focused.
        if (et.isEnabled()) {
            resetPreview(et, vb);
        } else {

            // Refresh keyboard for edittext

            MNLogInIMEPref.refreshPacks(this, true);

            et.setEnabled(true);
            vb.setText(R.string.setting_verification_t2);
            et.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Returns the field and button to the idle state, empties the text and hides the soft keyboard
     * using the field's window token.
     */
    public final void resetPreview(EditText et, Button vb) {
        et.clearFocus();
        vb.setText(R.string.setting_verification_t);
        et.setEnabled(false);
        et.setText("");
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission arrays and request code are ignored; the outcome comes only from
        // re-checking flags.
        PermissionHelper.PermissionCheck toRequest = PermissionHelper.checkPermissions(this, flags);
        
        if(toRequest==null){
            navigateTo(MNLogInIMEPref.class);
        }
        else{
            navigateTo(MNStdActivityPermissionRequest.class);
        }
        
    }
    
    /**
     * Returns true when permissions for the current flags are missing. In that case
     * updatePermissionState(false, false) runs 50 ms later, which requests permissions without
     * changing tabs and passes 0 as flags. Below API 23 it always returns false.
     */
    public boolean hasPendingRequest(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PermissionHelper.PermissionCheck toRequest = PermissionHelper.checkPermissions(this, flags);
            
            if(toRequest!=null){
                new Handler().postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        updatePermissionState(MNLogInIMESettings.this, false, false);
                    }
                    
                }, 50);
                return true;
            }
            else
                return false;
        }
        else
            return false;
    }

    @Override
    public void onResult(int msg) {
        // Any result code from the panel callback shows the same network warning.
        MNHelpers.showToast(this, this.getString(R.string.info_netowrk_warning));
        
    }
    
    /**
     * The panel's MNStdView is released before its container is removed, and the static reference
     * is cleared even when no panel was found.
     */
    public final void removePanel(){
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainViewLayout);
        // 13754 is the id of the panel container
        ViewGroup prevPanel = (ViewGroup) mainLayout.findViewById(13754);
        if(prevPanel!=null){            
            ((MNStdView) mainLayout.findViewById(26478)).release();
            mainLayout.removeView(prevPanel);
        }
        panelLayout = null;

    }
}
