/*
 * Builds the app's preference screens on PreferenceActivity and provides the static helpers behind
 * their action entries: store and share links, a support email carrying device details and a
 * filtered dump of the preferences file, about and how-to dialogs, and a list of localized strings
 * shown beside their US-English text. Every preference XML added through
 * addPreferencesFromResource is wrapped in a shared header and footer, and then one click listener
 * is attached that dispatches on the preference key. Changing the theme key shows a restart notice
 * and sets ThemeHelper.themeApplied, so the next onResume ends the process. An inactivity timer
 * posts message 1 to a Handler that exits the app after 110 seconds; setActive arms or disarms it,
 * touches restart it, and onDestroy cancels it.
 */
package com.QuanoTra.MNStd;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.QuanoTra.MNStd.MNHelpers.HapticFeedback;
import com.QuanoTra.MNStd.MNHelpers.ResourceHelper;
import com.QuanoTra.MNStd.MNHelpers.SecurityChecker;
import com.QuanoTra.MNStd.MNHelpers.SimHelper;
import com.QuanoTra.MNStd.MNHelpers.ThemeHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,SettingsHost
{

    @Override
	public void addPreferencesFromResource(int preferencesResId)
	{
        // The header and footer resources go before and after the caller's XML, so every screen
        // shows the shared entries in the order header, body, footer.
        super.addPreferencesFromResource(ResourceHelper.getResourceId(this, "xml", "mnstandard_pref_header"));
		super.addPreferencesFromResource(preferencesResId);
        super.addPreferencesFromResource(ResourceHelper.getResourceId(this, "xml", "mnstandard_pref_footer"));

        // This must come after all three resources are inflated, because findPreference only finds
        // preferences already added to the hierarchy.
        attachPreferenceListeners();
        // onDestroy removes this registration, so changes are handled only while the activity
        // exists.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void loadHeadersFromResource(int resid, List<Header> target)
	{
		super.loadHeadersFromResource(resid, target);
		// Screens built from headers may never call addPreferencesFromResource, so the change
		// listener is registered here as well.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	public void showLoading(final boolean cancelable, final DialogInterface.OnCancelListener cancelListener)
	{
        MNHelpers.ProgressHelper.showProgress(this, cancelable, cancelListener, false);
	}

	public void hideLoading()
	{
        MNHelpers.ProgressHelper.dismissProgress();
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // The ACTION_DOWN check gives feedback once per gesture, not on every move or up event.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            HapticFeedback hapticFeedback = null;
            hapticFeedback.performHapticFeedback(this);
        }
        // any touch restarts the inactivity countdown
        if (inactivityArmed && inactivityEnabled)
        {
            resetInactivityTimer();
        }
        return super.dispatchTouchEvent(event);
    }
	
	/**
	 * This static field outlives any single activity. It holds the how-to dialog while it is
	 * shown; the close button and the dismiss listener in showHowTo set it back to null.
	 */
	public static AlertDialog helpDialog = null;

	/**
	 * This flag is true only after setActive(true). It gates both the touch-driven timer restarts
	 * and finishing the activity in onStop.
	 */
	public boolean inactivityArmed = false;
	/**
	 * This is set to the activity when the about dialog is first built.
	 */
	public static Context appContext = null;

	@Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        // ResourceHelper is initialised first because ThemeHelper and the rest of this class look
        // up resources through getResourceId.
        ResourceHelper.init(this);
        showLoading(false,null);

        // The theme is applied before super.onCreate so that it is in place before the preference
        // views are inflated.
        ThemeHelper.applyTheme(this);

    	super.onCreate(savedInstanceState);
    	
    	// The activity starts disarmed. With inactivityEnabled true, this also clears any pending
    	// exit message.
    	setActive(false);

    }

    @Override
    public void onDestroy()
    {
    	if(inactivityHandler != null)
    	{
            // Any pending exit message is dropped, so a destroyed screen cannot later close the
            // app.
            stopInactivityTimer();
        }
    	// If getPreferenceManager() returns null, there is nothing to unregister, so the step is
    	// skipped.
    	if(getPreferenceManager() != null)
    	{
	    	getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    }
        // This removes the PurchaseManager listener identified by 4446 before the activity goes
        // away.
        PurchaseManager.removeListener(4446);

        super.onDestroy();
	}
	

    @Override
	public void onResume()
    {
		super.onResume();
		// ThemeHelper.themeApplied is set to true in onSharedPreferenceChanged once the theme key
		// changes and the notice has been built. The first onResume afterwards takes this branch.
		if(ThemeHelper.themeApplied)
		{
	    	// restart the process so the new theme takes effect
	    	ThemeHelper.themeApplied = false;
			System.exit(0);
		}
        
        HapticFeedback hapticFeedback = null;
        hapticFeedback.loadSettings(this);
	};

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// A null key is ignored. Keys are compared without regard to case.
		if(key != null)
		{
            if(key.equalsIgnoreCase("mnstd_setting_theme"))
            {
                //
                // 1) 테마 정보가 바뀔 경우, 띄어 주는 경고.
                //
                String appTitle = new String(MNStdUtils.getAppLabel(this));
                String msgInfoAppRestart = new String(getString(ResourceHelper.getResourceId(this, "string", "mnstd_info_apprestart")));

                AlertDialog.Builder builder = null;
                // Above API 10 (GINGERBREAD_MR1), the dialog is wrapped in the Holo Light dialog
                // theme. Older releases use the activity's own context.
                if(SecurityChecker.getSdkVersion() > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
                {
                    builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                }
                else
                {
                    builder = new AlertDialog.Builder(this);
                }

                builder.setTitle(appTitle);
                applyDialogIcon(this, builder);
                builder.setMessage(msgInfoAppRestart);
                // The OK button has a null listener, so tapping it only closes the notice. The
                // restart happens later, in onResume.
                builder.setPositiveButton(getString(android.R.string.ok), 	null);
                // The flag is raised before the dialog is shown, so returning to this activity
                // ends the process even if the notice is never acknowledged.
                ThemeHelper.themeApplied = true;
                builder.show();
            }
            else if(key.equalsIgnoreCase(SettingsActivity.PREFKEY_NOTIFICATIONLINK))
            {
                // When the notification-link preference changes, the link notification is posted
                // again.
                MNHelpers.NotificationHelper.showLinkNotification(this);
            }
            else if(key.equalsIgnoreCase(SettingsActivity.prefsKeyHapticSound))
            {
            }
            else if(key.equalsIgnoreCase(SettingsActivity.prefsKeyHapticVibrate))
            {
            }

        }
    }

	/**
	 * This Handler is created while the activity is constructed, so it runs on that thread's
	 * looper. It ignores the message's what code: any delivered message exits the app.
	 */
	public Handler inactivityHandler = new Handler()
    {
        @Override
        public void handleMessage(Message inputMessage)
        {
            MNStdUtils.exitApp(true);
        }
    };
	/**
	 * When this is true, onStop finishes the activity, but only while inactivityArmed is also
	 * true. setActive sets both flags together.
	 */
	public boolean finishOnStop = false;
	/**
	 * When this is false, setActive neither starts nor stops the timer, and touches do not restart
	 * it.
	 */
	public boolean inactivityEnabled = true;
	
	@Override
	public void onStart() {

		super.onStart();

        // Analytics must not stop the screen from starting, so any exception here, including a
        // failed cast, is swallowed.
        try
        {
            // A MultiDexApplication is cast to MultiDexAnalyticsApplication. Any other application
            // is cast to AnalyticsApplication. The package name is logged as both arguments.
            if (getApplication() instanceof MultiDexApplication)
            {
                MultiDexAnalyticsApplication multiDexAppHook = (MultiDexAnalyticsApplication)getApplication();
                multiDexAppHook.logSelectContent(this.getPackageName(), this.getPackageName());
            }
            else
            {
                AnalyticsApplication application = (AnalyticsApplication)getApplication();
                application.logSelectContent(this.getPackageName(), this.getPackageName());
            }
        }
        catch(Exception e)
        {
        }
    }
	
	@Override
	public void onStop() {

		super.onStop();
		
		// When armed with finishOnStop, the activity finishes as it leaves the foreground, whether
		// or not it is embedded in a parent activity.
		if(inactivityArmed && finishOnStop)
		{
			if(this.getParent() != null)
			{
				this.finish();
			}
			else
			{
	        	this.finish();
			}
		}

        System.gc();
    }
	
	/**
	 * This arms or disarms both the idle timeout and finish-on-stop. Arming restarts the
	 * 110-second countdown from zero, and disarming removes any pending exit.
	 */
	public void setActive(boolean active)
	{
		inactivityArmed = active;
		finishOnStop = active;
		
		if(inactivityArmed)
		{
			if(inactivityEnabled)
			{
				resetInactivityTimer();
			}
		}
		else
		{
			if(inactivityEnabled)
			{
				stopInactivityTimer();
			}
		}
	}
	
	public final void stopInactivityTimer()
	{
		// This removes only what-code 1, the code that resetInactivityTimer posts.
		inactivityHandler.removeMessages(1);
	}
	
	public void resetInactivityTimer()
	{
		// Clearing first keeps at most one exit message queued. Without it, each restart would add
		// another delayed exit.
		stopInactivityTimer();
		// The delay is 1000 * 110 = 110,000 ms, that is 110 seconds after the last reset.
		inactivityHandler.sendEmptyMessageDelayed(1, 1000 * 110);
	}
	
	/**
	 * This key is public so other classes can refer to the notification-link preference.
	 * onSharedPreferenceChanged compares against it.
	 */
	public static final String PREFKEY_NOTIFICATIONLINK = "mnstd_setting_notificationlink";
	
	private final static String prefsKeyHapticSound = "mnstd_setting_usehapticsound";
	private final static String prefsKeyHapticVibrate = "mnstd_setting_usehapticvibrate";

	public static AlertDialog aboutDialog = null;

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
    }

    /**
     * The icon is set only when MNStdUtils.getAppIcon returns non-null. Otherwise the builder
     * keeps its default.
     */
    public static void applyDialogIcon(Context context, AlertDialog.Builder builder)
    {
        Drawable icon = MNStdUtils.getAppIcon(context);
        if(icon != null)
        {
            builder.setIcon(icon);
        }
    }

    /**
     * Holds one entry for showTranslationSupport: the string's field name in R.string, its text in
     * the current locale, and its text in US English.
     */
    public static class TranslationInfo
    {
        public String localizedText;
        public String englishText;
        public String resourceName;
    }

    public void disableHapticFeedback()
    {
        HapticFeedback hapticFeedback = null;
        hapticFeedback.initialized = false;

        // The writes go to the default shared preferences, the same store this screen's listener
        // watches.
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();

        ed.putBoolean(prefsKeyHapticVibrate,false);
        ed.putBoolean(prefsKeyHapticSound,false);
        // commit() writes synchronously, so both haptic flags are stored as false before the
        // method returns. The change callbacks for these keys do nothing here.
        ed.commit();
    }

    public PurchaseManager getPurchaseManager()
    {
        return PurchaseManager.getInstance(this);
    }

    /**
     * Lists every non-empty string in R.string in the current locale next to its US-English text,
     * sorted by the localized text.
     */
    public static void showTranslationSupport(Context context)
    {
        List<TranslationInfo> translationInfos = new ArrayList<TranslationInfo>();

        //
        // 1) R.string 해당 타입의 Field를 쭉 뽑아 오차!
        //
        Resources currentResource = context.getResources();

        AssetManager assetManager = currentResource.getAssets();
        DisplayMetrics metrics = currentResource.getDisplayMetrics();
        // The Configuration copy constructor is used, so forcing the locale below does not change
        // the context's live configuration.
        Configuration config = new Configuration(currentResource.getConfiguration());

        config.locale = Locale.US;

        // This Resources object shares the app's assets and display metrics but resolves strings
        // in US English. The same id can therefore be read in both languages.
        Resources enResource = new Resources(assetManager, metrics, config);

        // getFields returns the public static int ids of R.string, found by reflection. Each id is
        // read with getInt.
        Field fields[] = R.string.class.getFields();
        for(Field field : fields)
        {
            try
            {
                int id = field.getInt(R.string.class);
                String string = context.getString(id);

                // do/while(false) gives a single pass that can be left early with break.
                do
                {
                    // Strings that are empty or start with whitespace are skipped.
                    if(TextUtils.isEmpty(string) || Character.isWhitespace(string.charAt(0)))
                    {
                        break;
                    }

                    //
                    // 영어... 사전을 붙이자~
                    //

                    TranslationInfo translationInfo = new TranslationInfo();
                    translationInfo.localizedText = string;
                    translationInfo.resourceName = field.getName();
                    translationInfo.englishText = enResource.getString(id);

                    translationInfos.add(translationInfo);
                }
                while(false);
            }
            catch(Exception e)
            {

            }
        }

        // The sort is by localized text, ignoring case. For example, "banana" comes before
        // "Cherry" even though 'C' comes before 'b' in raw character order.
        Collections.sort(translationInfos, new Comparator()
        {
            @Override
            public int compare(Object lhs, Object rhs)
            {
                TranslationInfo info1 = (TranslationInfo)lhs;
                TranslationInfo info2 = (TranslationInfo)rhs;

                return info1.localizedText.compareToIgnoreCase(info2.localizedText);
            }
        });

        List<String> infoList = new ArrayList<String>();

        for(int i=0; i<translationInfos.size(); ++i)
        {
            // Each row reads localized text followed by the English text in parentheses, for
            // example "Abrir(Open)".
            infoList.add(translationInfos.get(i).localizedText + "(" + translationInfos.get(i).englishText + ")");
        }

        final String strSupport = "";
        TranslationDialog dialog = new TranslationDialog(context, strSupport, infoList, translationInfos);
        // The click listener is empty, so tapping a row has no effect.
        dialog.clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        };

        // The Holo Light themed context is used only to build the custom title row.
        Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);

        String title = context.getString(R.string.mnstd_setting_translation_support_t);
        dialog.setCustomTitle(MNStdUtils.createIconTextRow(dialogContext, null, title));
        dialog.show();
    }
	
	/**
	 * This gives the path of the default shared preferences file: the app's data directory, then
	 * /shared_prefs/, then the package name followed by _preferences.xml. It returns null when the
	 * package lookup fails.
	 */
	public static String getPrefsFilePath(Context parentActivity)
    {
		String filePath = null;

		String packageName = parentActivity.getPackageName();
		PackageInfo packageInfo = null;

		try
        {
			packageInfo = parentActivity.getPackageManager().getPackageInfo(packageName, 0);
		}
        catch (PackageManager.NameNotFoundException e)
        {
		}

		if (packageInfo != null) {
			filePath = packageInfo.applicationInfo.dataDir + "/shared_prefs/" + packageName + "_preferences.xml";
		}
		return filePath;
	}
	
	
	public static void sendSupportEmail(Context context)
    {
		// The message body is built in this order: a notice, package and version details, device
		// and build fields, the filtered preferences, then the same notice again.
		String appName = MNStdUtils.getAppLabel(context);

		int width = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getWidth();
		int height = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getHeight();

		String infoAbout = context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_string_notice_for_support"));
		StringBuffer bufInfo = new StringBuffer();
		bufInfo.append("\n\n\n");
		bufInfo.append("-------------\n" + infoAbout + "\n\n");

		String packageName = context.getPackageName();

		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

			bufInfo.append(context.getPackageName() + ",\n");
			bufInfo.append("Code : " + packageInfo.versionName + "/Ver : " + packageInfo.versionCode + ",\n");
			// "000000" takes the place of both operator codes when SimHelper.isSimReady reports
			// that no SIM is ready.
			bufInfo.append("Operator : " + (SimHelper.isSimReady(context) ? SimHelper.telephonyManager.getSimOperator() : "000000") + "/Network : " + (SimHelper.isSimReady(context) ? SimHelper.telephonyManager.getNetworkOperator() : "000000") + ",\n");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		bufInfo.append("MODEL {" + Build.MODEL + "},\n");
		bufInfo.append("PRODUCT {" + Build.PRODUCT + "},\n");
		bufInfo.append("MANUFACTURER {" + Build.MANUFACTURER + "},\n");

		float physicalScreenSize = MNHelpers.DisplayHelper.physicalScreenSize;
		// The value is computed on first use and stored in DisplayHelper.physicalScreenSize. A
		// negated comparison is used, so zero, negative values and NaN all trigger the
		// computation.
		if (!(physicalScreenSize > 0.0F)) {
			// compute and cache the screen size on first use
			MNHelpers.DisplayHelper.loadDisplayInfo(context);
			MNHelpers.DisplayHelper.physicalScreenSize = MNHelpersEx.getInstance(context).physicalScreenSize(MNHelpers.DisplayHelper.displayInfo);
			physicalScreenSize = MNHelpers.DisplayHelper.physicalScreenSize;
		}
		bufInfo.append("DISPLAY_RESOLUTION {" + width + "x" + height + "(" + String.valueOf(physicalScreenSize) + ", " + String.valueOf(context.getResources().getDisplayMetrics().densityDpi) + ")},\n");
		bufInfo.append("VERSION.RELEASE {" + Build.VERSION.RELEASE + "},\n");
		bufInfo.append("VERSION.SDK_INT {" + Build.VERSION.SDK_INT + "},\n");
		bufInfo.append("VERSION.CODENAME {" + Build.VERSION.CODENAME + "},\n");
		bufInfo.append("CPU_ABI {" + Build.CPU_ABI + "},\n");
		bufInfo.append("DISPLAY {" + Build.DISPLAY + "},\n");
		bufInfo.append("VERSION.INCREMENTAL {" + Build.VERSION.INCREMENTAL + "},\n");
		bufInfo.append("VERSION.SDK {" + Build.VERSION.SDK + "},\n");
		bufInfo.append("BOARD {" + Build.BOARD + "},\n");
		bufInfo.append("BRAND {" + Build.BRAND + "},\n");
		bufInfo.append("DEVICE {" + Build.DEVICE + "},\n");
		bufInfo.append("FINGERPRINT {" + Build.FINGERPRINT + "},\n");
		bufInfo.append("HOST {" + Build.HOST + "},\n");
		bufInfo.append("ID {" + Build.ID + "},\n");
		bufInfo.append("USER {" + Build.USER + "}\n");

		bufInfo.append("Settings >>" + "\n");

		try {

			// The preferences file is read as raw XML and parsed directly.
			String filePath = getPrefsFilePath(context);

			InputStream is = new FileInputStream(filePath);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(is, "utf-8");

            // The first next() moves past START_DOCUMENT, so the loop starts on the first real
            // event.
            int eventType = xpp.next();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                    {
                        if (eventType != XmlPullParser.START_DOCUMENT)
                        {
                            // entries named "mnstd_..." or containing "password" are left out
                            boolean bProceed = true;
                            // Each attribute value of an entry is appended followed by ':'. For
                            // example, <boolean name="sound" value="true" /> gives "sound:true:".
                            for (int i = 0; i < xpp.getAttributeCount(); i++)
                            {
                                if (xpp.getName() == null)
                                {
                                    break;
                                }
                                String name = xpp.getAttributeName(i);
                                String value = xpp.getAttributeValue(i);
                                if (name.equals("name"))
                                {
                                    if (value.startsWith("mnstd_"))
                                    {
                                        bProceed = false;
                                        break;
                                    }
                                    else if (value.contains("password"))
                                    {
                                        bProceed = false;
                                        break;
                                    }
                                }
                                // The root map tag has no attributes, so nothing is appended for
                                // it here.
                                bufInfo.append(value + ":");
                            }
                            if (bProceed)
                            {
                                String text = null;
                                // This extra next() consumes the event after the start tag. For a
                                // string entry, that event is its TEXT, which is appended trimmed
                                // in parentheses. For a self-closing entry it is END_TAG, so only
                                // the newline is written.
                                if (xpp.next() == XmlPullParser.TEXT)
                                {
                                    text = xpp.getText().trim();
                                }
                                if (text != null && text.length() > 0)
                                {
                                    bufInfo.append("(" + text + ")");
                                }
                                bufInfo.append("\n");
                            }
                        }
                        break;
                    }
                    case XmlPullParser.START_DOCUMENT:
                    {
                        break;
                    }
                    case XmlPullParser.END_TAG:
                    {
                        break;
                    }
                    case XmlPullParser.TEXT:
                    {
                        break;
                    }
                }
                // The loop's own next() then moves past the event consumed above. Each entry is
                // therefore handled once.
                eventType = xpp.next();
            }

            is.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (XmlPullParserException ex1) {
			ex1.printStackTrace();
		}

		bufInfo.append("-------------\n" + infoAbout + "\n\n");

		Intent itEmail = new Intent(Intent.ACTION_SEND);
		// FLAG_ACTIVITY_NEW_TASK allows the launch from a context that is not an Activity.
		itEmail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		itEmail.setType("plain/text");
		String[] sendTo = { "support@publisher.example" };
		itEmail.putExtra(Intent.EXTRA_EMAIL, sendTo);
		itEmail.putExtra(Intent.EXTRA_SUBJECT, "About " + appName);
		itEmail.putExtra(Intent.EXTRA_TEXT, bufInfo.toString());

		try
        {
			context.startActivity(itEmail);
		}
        catch (ActivityNotFoundException e)
        {
			// If no app takes ACTION_SEND directly, a chooser is tried. Failures there are
			// swallowed, so the method returns without sending.
			try
            {
				context.startActivity(Intent.createChooser(itEmail, "About " + appName));
			} catch (Exception e2)
            {

			}
		}
	}
	
	public static void openStorePage(Context context)
    {
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent;
        if (!MNHelpers.isKindleFire()) {
            intent =new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        } else {
            intent =new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The share text is share_body1, then the store URI, then share_body2, then a web URL for the
     * same package. They are joined with no separator, so any spacing must come from the two
     * strings.
     */
    public static void shareApp(Context context)
    {
        String packageName = context.getApplicationContext().getPackageName();
        Intent itShare = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, new String(context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_string_setting_share_title"))));

        String textBody1 = new String(context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_string_setting_share_body1")));
        String textBody2 = new String(context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_string_setting_share_body2")));
        String fullText;

        if (!MNHelpers.isKindleFire()) {
            StringBuilder webLinkText = new StringBuilder(textBody1);
            webLinkText.append("market://details?id=" + packageName);
            webLinkText.append(textBody2);
            webLinkText.append("http://market.android.com/details?id=" + packageName);
            fullText = webLinkText.toString();
        } else {
            StringBuilder webLinkText = new StringBuilder(textBody1);
            webLinkText.append("amzn://apps/android?p=" + packageName);
            webLinkText.append(textBody2);
            webLinkText.append("http://www.amazon.com/gp/mas/dl/android?p=" + packageName);
            fullText = webLinkText.toString();
        }
        itShare = itShare.putExtra(Intent.EXTRA_TEXT, fullText).setType("text/plain");
        itShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(itShare);
    }

    /**
     * This uses the same text layout as shareApp. The normal branch links to a publisher search
     * instead of this package. The isKindleFire() branch links to this package with showAll=1.
     */
    public static void sharePublisher(Context context)
    {
        String packageName = context.getApplicationContext().getPackageName();
        Intent itShare = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, new String(context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_string_setting_share_title"))));

        String textBody1 = new String(context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_string_setting_share_body1")));
        String textBody2 = new String(context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_string_setting_share_body2")));

        String fullText;

        if (!MNHelpers.isKindleFire()) {
            StringBuilder webLinkText = new StringBuilder(textBody1);
            webLinkText.append("market://search?q=pub:ExamplePublisher");
            webLinkText.append(textBody2);
            webLinkText.append("http://market.android.com/search?q=pub:ExamplePublisher");
            fullText = webLinkText.toString();
        } else {
            StringBuilder webLinkText = new StringBuilder(textBody1);
            webLinkText.append("amzn://apps/android?p=" + packageName + "&showAll=1");
            webLinkText.append(textBody2);
            webLinkText.append("http://www.amazon.com/gp/mas/dl/android?p=" + packageName + "&showAll=1");
            fullText = webLinkText.toString();
        }
        itShare = itShare.putExtra(Intent.EXTRA_TEXT, fullText).setType("text/plain");
        itShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(itShare);
    }

    public static void openSubscriptionPage(Context context)
    {
        String packageName = context.getPackageName();
        String uriString = "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        context.startActivity(intent);
    }

    public static void resetSettings(Context context)
    {
        // This calls clearDismissFlags with (true, false), while showUpdateInfo passes (false,
        // true). It is reached from the "mnstd_setting_copyright" entry.
        MNStdUtils.clearDismissFlags(context, true, false);

        String msg = null;
        MNStdUtils.showMessagePopup(context, msg);
        MNStdUtils.showPendingPopup(context, true);
    }

    public static void showUpdateInfo(Context context)
    {
        MNStdUtils.clearDismissFlags(context, false, true);
        String tooltip = context.getString(ResourceHelper.getResourceId(context, "string", "tooltip"));
        // If the "tooltip" string is empty, the text falls back to the "howto" string.
        if (TextUtils.isEmpty(tooltip)) {
            tooltip = context.getString(ResourceHelper.getResourceId(context, "string", "howto"));
        }
        MNStdUtils.showMessagePopup(context, tooltip);
        MNStdUtils.showPendingPopup(context, true);
    }

    public static void showHowTo(Context context, IBinder token)
    {
        String title = new String(context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_menu_6")));

        int textId = ResourceHelper.getResourceId(context, "string", "howto");
        // A zero id for "howto" is rejected with IllegalStateException before any dialog is built.
        if (textId == 0) {
            throw new IllegalStateException("");
        }

        String text = new String(context.getString(textId));
        StringBuffer bufInfo = new StringBuffer();

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, this version prefix is left out and the message is just
            // the how-to text.
            bufInfo.append("Code : " + packageInfo.versionName + "/Ver : " + packageInfo.versionCode + "\n\n");
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = null;
        if(SecurityChecker.getSdkVersion() > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
        }
        else
        {
            builder = new AlertDialog.Builder(context);
        }

        Context dialogContext = context;
        String info = context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_menu_6"));
        builder.setCustomTitle(MNStdUtils.createIconTextRow(dialogContext, MNStdUtils.getAppIcon(dialogContext), info));

        Drawable appIcon = MNStdUtils.getAppIcon(context);
        if(appIcon != null)
        {
            builder.setIcon(appIcon);
        }

        builder.setMessage(bufInfo + text);
        builder.setNeutralButton(context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_about_close")), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (SettingsActivity.helpDialog != null)
                {
                    SettingsActivity.helpDialog.dismiss();
                    SettingsActivity.helpDialog = null;
                }
            }
        });

        // The dialog is kept in the static helpDialog so the close button can dismiss it.
        helpDialog = builder.create();

        // When a window token is given, the dialog's window is attached to it as
        // TYPE_APPLICATION_ATTACHED_DIALOG, with x set to 0 and FLAG_ALT_FOCUSABLE_IM added. A
        // null token keeps the builder's default window.
        if(token != null)
        {
            Window window = helpDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = token;
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            lp.x = 0;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        // Clearing helpDialog on any dismissal, including back or touching outside, keeps the
        // static field from holding a closed dialog.
        helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                SettingsActivity.helpDialog = null;
            }
        });

        MNStdUtils.attachDialogStyler(context, helpDialog, null, 0.0F, null, 0.0F, MNStdUtils.createPressedStateDrawable(context, -4144960), 1.0F);

        helpDialog.show();
    }

    public void attachPreferenceListeners() {

        // One listener serves every action key and dispatches on preference.getKey(). Returning
        // true marks a click as handled; returning false lets the default preference handling run.
        Preference.OnPreferenceClickListener ls = new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                if (preference.getKey().equals("mnstd_setting_appdetail")) {
                    openStorePage(SettingsActivity.this);
                }
                else if (preference.getKey().equals("mnstd_setting_appdetail_other_featured_apps")) {
                    Uri uri = null;
                    Intent intent;
                    if (!MNHelpers.isKindleFire()) {
                        uri = Uri.parse("market://search?q=pub:ExamplePublisher");
                    } else {
                        uri = Uri.parse("amzn://apps/android?s=com.ExamplePublisher");
                    }
                    intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SettingsActivity.this.startActivity(intent);
                }
                else if (preference.getKey().equals("mnstd_setting_sendemail")) {
                    sendSupportEmail(SettingsActivity.this);
                }
                else if (preference.getKey().equals("mnstd_setting_copyright")) {
                    resetSettings(SettingsActivity.this);
                }
                else if (preference.getKey().equals("mnstd_setting_about")) {
                    Context activity = SettingsActivity.this;

                    // The dialog is built only while aboutDialog is null, so repeated taps do not
                    // stack about dialogs.
                    if (aboutDialog == null)
                    {
                        String titleText;
                        String infoVersion;
                        String infoAbout;
                        String infoAdditional = null;

                        appContext = activity;
                        String packageName = activity.getApplicationContext().getPackageName();

                        titleText = activity.getString(ResourceHelper.getResourceId(activity, "string", "mnstd_menu_1"));

                        PackageInfo packageInfo;
                        try {
                            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
                            infoVersion = "\n\n(Code : " + packageInfo.versionName + "/ Ver : " + packageInfo.versionCode + ")";
                        }
                        catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            // If the package lookup fails, the version part becomes "()".
                            infoVersion = "()";
                        }

                        infoAbout = activity.getString(ResourceHelper.getResourceId(activity, "string", "mnstd_about"));

                        int resourceId = ResourceHelper.getResourceId(activity, "string", "about_extra");
                        // The about_extra text is appended only when its resource id is positive.
                        if(resourceId > 0)
                        {
                            infoAdditional = "\n\n" + activity.getString(resourceId);
                        }

                        AlertDialog.Builder builder = null;
                        if(SecurityChecker.getSdkVersion() > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
                        {
                            builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));
                        }
                        else
                        {
                            builder = new AlertDialog.Builder(activity);
                        }

                        builder.setCustomTitle(MNStdUtils.createIconTextRow(activity, MNStdUtils.getAppIcon(activity), titleText));
                        builder.setMessage(infoAbout + infoVersion + (infoAdditional == null ? "" : infoAdditional));

                        builder.setPositiveButton(activity.getString(ResourceHelper.getResourceId(activity, "string", "mnstd_about_sendemail")),
                                new SendEmailListener());
                        builder.setNegativeButton(activity.getString(ResourceHelper.getResourceId(activity, "string", "mnstd_about_close")),
                                new CancelListener());
                        aboutDialog = builder.create();
                        aboutDialog.setOnDismissListener(new DismissListener());

                        MNStdUtils.styleDialogDefault(activity, aboutDialog);
                        aboutDialog.show();
                    }
                }
                else if (preference.getKey().equals("mnstd_setting_share")) {
                    shareApp(SettingsActivity.this);
                }
                else if (preference.getKey().equals("mnstd_setting_share_publisher")) {
                    sharePublisher(SettingsActivity.this);
                }
                else if (preference.getKey().equals("mnstd_setting_howto")) {
                    showHowTo(SettingsActivity.this, null);
                }
                else if (preference.getKey().equals("mnstd_setting_updateinfo")) {
                    SettingsActivity.this.showUpdateInfo(SettingsActivity.this);
                }
                else if (preference.getKey().equals("mnstd_setting_donation")) {
                    getPurchaseManager().showDonationDialog(SettingsActivity.this, 1001);
                }
                else if (preference.getKey().equals("mnstd_setting_subscription")) {
                    getPurchaseManager().showDonationDialog(SettingsActivity.this, 1356);
                    // the screen's own click handling (it stops the idle timeout) runs as well
                    return false;
                }
                else if (preference.getKey().equals("mnstd_setting_subscription_c")) {
                    openSubscriptionPage(SettingsActivity.this);
                }
                else if(preference.getKey().equals("mnstd_setting_translation_support"))
                {
                    showTranslationSupport(SettingsActivity.this);


                }
                else {
                    // Unrecognised keys return false, leaving them to the preference's own
                    // handling.
                    return false;
                }

                return true;
            }

        };

        // Each key is bound in its own try, so a screen without that key is skipped without
        // affecting the others. For a missing key, findPreference returns null and the call
        // throws.
        try {
            findPreference("mnstd_setting_appdetail").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_appdetail_other_featured_apps").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_sendemail").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_copyright").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_about").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_share").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_share_publisher").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_howto").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_updateinfo").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_donation").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_subscription").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_subscription_c").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
        try {
            findPreference("mnstd_setting_translation_support").setOnPreferenceClickListener(ls);
        } catch (Exception e) {
        }
    }
}
