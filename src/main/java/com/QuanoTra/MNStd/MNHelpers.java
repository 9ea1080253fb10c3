/*
 * Static helpers for an app library: device and environment checks (Kindle, Samsung, root,
 * debugging, SIM, foreground app), display and resource lookups, toasts, notifications and a
 * progress dialog, haptic feedback, preference-backed tooltip and agreement gating, and theme
 * selection. Most nested classes keep public static caches (system services, display metrics,
 * contexts) filled lazily by the first caller's context and kept for the life of the process.
 * Several checks store a three-valued int state (0 not yet checked, 1 yes, -1 no) so the work runs
 * once. The version-name cache is shared: slot 0 stamps the agreement flag and slot 1 stamps and
 * checks the tooltip dismissal.
 */
package com.QuanoTra.MNStd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.security.auth.x500.X500Principal;

/**
 * Holder for static helpers only; every member is static and no instance state is kept.
 */
public class MNHelpers {
	
	
	/**
	 * Returns a value from min up to but not including max: nextInt draws from range×1000 (or
	 * range×10 once range reaches 1000), then the modulo folds it back into range. Example: min 5,
	 * max 10 gives range 5, nextInt(5000) % 5 in 0..4, plus 5, so 5..9. For range 2000 it draws
	 * nextInt(20000) % 2000.
	 */
	public static int randomInRange(int min, int max) {
		// The shared generator is created on first use, seeded from the wall clock, and reused by
		// later calls.
		if (random == null) random = new Random(System.currentTimeMillis());
		int range = max - min;
		return (random.nextInt(range * (range >= 1000 ? 10 : 1000)) % range) + min;
	}

	/**
	 * Requires manufacturer exactly "Amazon" plus a model that is "Kindle Fire" or starts with
	 * "KF" or "AFTB"; comparisons are case-sensitive.
	 */
	public static boolean isKindleFire() {
		return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF") || Build.MODEL.startsWith("AFTB"));
	}

	public static boolean isFireTv() {
		// Only models starting with "AFTB" pass; they also pass isKindleFire, so that check only
		// repeats the manufacturer test.
		return isKindleFire() && Build.MODEL.startsWith("AFTB");
	}

	public static boolean isKoreanLocale() {
		Locale target = new Locale("KOREAN");
		// Matches on the default locale's string form, so "ko_KR" counts but a bare "ko" with no
		// region has no underscore and does not.
		return Locale.getDefault().toString().startsWith("ko_");
	}
	

	
	/**
	 * Changes nothing on SDK levels above 10. Below that, -1 stands for priority 4, and a null
	 * thread means the calling thread.
	 */
	public static void setThreadPriority(Thread thread, int priority) {
		
		if (SecurityChecker.getSdkVersion() > 10) return;
		
		if (priority == -1)
			priority = 4;
		if (thread == null)
			Thread.currentThread().setPriority(priority);
		else
			thread.setPriority(priority);
		
	}
	
	public static class NotificationHelper {
		public static boolean notificationShown = false;
		/**
		 * Tries four named icons in order (two mipmap, two drawable) and falls back to the
		 * application's own icon from its ApplicationInfo; returns 0 when every lookup fails.
		 */
		public static int getNotificationIcon(Context context) {
			
			int icon = 0;
			icon = ResourceHelper.getResourceId(context, "mipmap", "ic_ime_settings");
			if (icon == 0)
				icon = ResourceHelper.getResourceId(context, "mipmap", "ic_launcher_calendar");
			if (icon == 0)
				icon = ResourceHelper.getResourceId(context, "drawable", "icon_noti");
			if (icon == 0)
				icon = ResourceHelper.getResourceId(context, "drawable", "icon");
			if (icon == 0) {
				try {
					ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
					icon = ai.icon;
				} catch (Exception e) { }
			}
			return icon;

		}
		
		
		@SuppressLint("NewApi")
		public static void showLinkNotification(Context context) {
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			
			boolean mnlink = sp.getBoolean("mnstd_setting_notificationlink", false);
			if (mnlink) {
				
				// The static flag keeps repeated calls from re-posting; it is set only after a
				// successful notify.
				if (notificationShown) return;
				
				int iconId = getNotificationIcon(context);
				// With no icon found nothing is posted and the flag stays false, so the next call
				// tries again.
				if (iconId != 0) {

					String title = MNStdUtils.getAppLabel(context);
					String text = context.getString(ResourceHelper.getResourceId(context, "string", "mnstd_string_notification_unregister_info" ));
					NotificationCompat.Builder mnBuilder =  new NotificationCompat.Builder(context)
					        .setSmallIcon(iconId)
					        .setContentTitle(title)
					        .setContentText(text)
					        .setOngoing(true);
					
					// The package manager and package name come from the application context when
					// there is one; the PendingIntent itself is still built with the caller's
					// context.
					Context launchContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
					PendingIntent pi = PendingIntent.getActivity(context, 0, launchContext.getPackageManager().getLaunchIntentForPackage(
							launchContext.getPackageName()
							), 0);
					mnBuilder.setContentIntent(pi);
					
					
					NotificationManager mNotificationManager =
						    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(97531, mnBuilder.build());
					
					notificationShown = true;
					
				}
			} else {
				if (notificationShown || mnlink) {
					NotificationManager mNotificationManager =
						    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(97531);
					notificationShown = false;
				}
			}
			
		}
	}
	

	/**
	 * When the localized string exists, the message is the app label with its version in
	 * parentheses, a newline, and that text; otherwise a fixed English "Please update <label>" is
	 * shown.
	 */
	public static void showUpdateRequest(Context context) {
		int resId = ResourceHelper.getResourceId(context, "string", "mnstd_info_request_update");
		String message = (resId > 0) ?
				MNStdUtils.getAppLabel(context) + "(Version: " + MNStdUtils.getVersionName(context) + ")\n" + context.getString(resId) :
					StringUtils.newBuilder("Please update ").append(MNStdUtils.getAppLabel(context)).toString();
		
		showToast(context, message);
	}

	public static String lastToastText = null;
	public static Toast toast = null;
	/**
	 * Reuses the last Toast object when the text matches the previous call, so tapping the same
	 * message repeatedly re-shows one toast instead of stacking new ones; any different text
	 * builds a fresh toast.
	 */
	public static void showToast(Context context, String strMsg)
	{
		if (toast == null || lastToastText == null || !lastToastText.equals(strMsg))
			toast = Toast.makeText(context, strMsg, Toast.LENGTH_SHORT);
		lastToastText = strMsg;
		toast.show();
	}
	
	
	/**
	 * The window manager, display and metrics are cached from the first context passed in; later
	 * contexts are ignored for these lookups.
	 */
	public static class DisplayUtils {


	    public static WindowManager windowManager;
		public static Display display;
	    public static DisplayMetrics metrics;

		public static int cachedDpi;
	    public static float cachedDensity;

	    public static int getScreenWidth(Context context)
	    {
	        initDisplay(context);
	        return display.getWidth();
	    }
	    
	    public static int getScreenHeight(Context context)
	    {
	        initDisplay(context);
	        return display.getHeight();
	    }

	    public static int getDensityDpi(Context context)
	    {
	        initMetrics(context);
	        return metrics.densityDpi;
	    }

	    public static boolean isLandscape(Context context) {
	    	initDisplay(context);
	    	return MNHelpersEx.getInstance(context).isLandscape(display);
	    }
	    
	    /**
	     * Returns isLandscape when the display is not rotated and its inverse when it is, i.e. the
	     * exclusive-or of the two results from MNHelpersEx.
	     */
	    public static boolean hasOrientationMismatch(Context context) {
	    	
	    	initDisplay(context);
	    	boolean b = MNHelpersEx.getInstance(context).isRotated(display);
	    	
	    	if (!b) {
	    		return isLandscape(context) ;
	    	} else {
	    		return !isLandscape(context);
	    	}
	    }
	    
	    /**
	     * Must run before display is read; the order matters because the display is taken from the
	     * cached window manager.
	     */
	    public static void initDisplay(Context context){

	        if (windowManager == null)
	        {
	            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        }

	        if (display == null)
	        {
	            display = windowManager.getDefaultDisplay();
	        }
	    }

	    /**
	     * Reads the platform's "navigation_bar_height" dimension; returns 0 when the resource does
	     * not exist.
	     */
	    public static int getNavigationBarHeight(Context context) {
	    	int result = 0;
	    	int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
	    	if (resourceId > 0) {
	    	    result = context.getResources().getDimensionPixelSize(resourceId);
	    	}
	    	return result;
	    }
	    
	    public static void initMetrics(Context context)
	    {
	        if (metrics == null)
	        {
	            metrics = context.getResources().getDisplayMetrics();
	        }
	    }

	    /**
	     * Pixels are dp × (densityDpi / 160). Example: 10 dp at 480 dpi gives 30 px; 1 dp at 240
	     * dpi gives 1.5, which becomes 2 with round set (ceiling) and 1 without (truncation).
	     */
	    public static int dpToPixels(Context context, float dp, boolean round)
	    {
	        initMetrics(context);
	        float pixels = dp * (metrics.densityDpi / 160f);
	        return round ? (int)Math.ceil(pixels) : (int)pixels;
	    }

	    /**
	     * Maps density to an icon edge in pixels: up to 120 dpi gives 32, up to 160 gives 48, up
	     * to 240 gives 72, up to 320 gives 96, above that 144. A cachedDpi of 0 means not yet
	     * read.
	     */
	    public static int getIconSizePx(Context context) {
	    	if (cachedDpi == 0) cachedDpi = getDensityDpi(context);

			int width = 96;
	        if (cachedDpi <= 120)
	            width = 32;
	        else if ( cachedDpi <= 160)
	            width = 48;
	        else if (cachedDpi <= 240)
	            width = 72;
	        else if (cachedDpi <= 320)
	            width = 96;
	        else
	            width = 144;
			return width;
	    }
	}
	
	/**
	 * Two slots indexed by the type argument; shown callers use slot 0 for the agreement flag and
	 * slot 1 for the tooltip flag. Any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] versionCache = new String[2];
	
	/**
	 * Once a slot is filled it is returned as is, whatever fullName is on later calls. On the
	 * first call fullName stores the whole version name, otherwise its first eight characters. If
	 * the package info or its name is missing, the slot stays null and null is returned.
	 */
	public static String getVersionName(Context context, int type, boolean fullName) {

		if (versionCache[type] != null) {
			return versionCache[type];
		} else {
			PackageInfo info = null;
			try {
				info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (Exception e) { }


			if (info != null)
				if (info.versionName != null) {
					// Example: "2.10.15-beta" shortens to "2.10.15-"; names of eight characters or
					// fewer are kept whole.
					String cmp = info.versionName.substring(0, Math.min(8, info.versionName.length()));
				if (cmp.equals(cmp)) {
					if (fullName)
						versionCache[type] = info.versionName;
					else
						versionCache[type] = cmp;
				} else
					versionCache[type] = info.versionName;
			}
			return versionCache[type];
		}


	}


	public static class ForegroundHelper {

		public static ActivityManager activityManager;

		/**
		 * Decides whether the top process (SDK 22 and up) or the top task's activity class (older)
		 * matches name. The match is case-insensitive and by prefix, so "com.foo.app" also matches
		 * "com.foo.app:remote". An empty top name gives false.
		 */
		public static boolean isForeground(Context context, String name) {
			int sdkVersion = Build.VERSION.SDK_INT;
			String topName = "";
			if (sdkVersion >= 22) {
				ActivityManager.RunningAppProcessInfo topProcess = null;
				Field processStateField = null;
				try {
					// If the hidden processState field cannot be found, the field is null, getInt
					// then throws and is caught, no process qualifies, and the method returns
					// false.
					processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
				} catch (Exception e) { }
				for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
					// Only processes at foreground importance with reason code 0 are examined.
					if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || process.importanceReasonCode != 0)
						continue;
					Integer state = null;
					try {
						state = processStateField.getInt(process);
					} catch (Exception e) { }
					// process state 2 marks the process holding the top activity
					if (state != null && state.intValue() == 2) {
						topProcess = process;
						break;
					}
				}
				if (topProcess != null)
					topName = topProcess.processName.toLowerCase();
			} else {
				// The older path caches the ActivityManager statically and reads only the single
				// most recent task.
				if (activityManager == null && context != null)
					activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				if (activityManager != null) {
					List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
					if (tasks != null && tasks.size() != 0)
						topName = tasks.get(0).topActivity.getClassName().toLowerCase();
				}
			}
			String target = name.toLowerCase();
			if (TextUtils.isEmpty(topName))
				return false;
			return topName.startsWith(target) || topName.equalsIgnoreCase(target);
		}
	}


	public static class ResourceHelper {

		public static DisplayMetrics metrics;
	    public static String packageName;
	    public static Context appContext;

		/**
		 * Prefers the package registered through init, so lookups resolve against that app's
		 * resources; without init it uses the caller's application package. It returns 0 when the
		 * name is not found or the lookup throws.
		 */
		public static int getResourceId(Context context, String resType, String resName) {

			int id = 0;
			try {
				if (appContext != null)
					id = appContext.getResources().getIdentifier(resName, resType, packageName);
				else if (context != null)
					id = context.getResources().getIdentifier(resName, resType, context.getApplicationContext().getPackageName());
			} catch (IllegalArgumentException nfe) {

			} catch (SecurityException nfe) {

			}
			return id;
		}


        /**
         * On screens denser than xhigh (320 dpi) the drawable is loaded at its xhigh density
         * variant rather than the native one; otherwise it uses the normal lookup. Metrics are
         * cached from the first context.
         */
        public static Drawable getDrawable(Context context, Resources resource, String name, String classPath){

            if (metrics == null) {
                metrics = context.getResources().getDisplayMetrics();
            }
            int resId = 0;
            
            if (metrics.densityDpi > DisplayMetrics.DENSITY_XHIGH) {
                resId = resource.getIdentifier(
                		name, "drawable", classPath);
                return resource.getDrawableForDensity(resId,
                		DisplayMetrics.DENSITY_XHIGH);
            } else {
                resId = resource.getIdentifier(
                		name, "drawable", classPath);
                return resource.getDrawable(resId);
            }
        }
        
		/**
		 * Only the first call takes effect; later contexts never replace the stored one or its
		 * package name.
		 */
		public static void init(Context context) {
			if (appContext == null) {
				appContext = context;
				packageName = context.getPackageName();
			}
		}
        

		/**
		 * Appends the locale language as a suffix, e.g. fileId "help" under Korean tries "help_ko"
		 * before "help". For raw resources a miss on both gives the text "File loading fail". For
		 * assets a miss on both throws FileNotFoundException from the second open.
		 */
		public static String loadLocalizedText(Context context, String fileId, boolean useRawResource) throws IOException
		{
			String packageId;
			InputStream fis = null;
			int id;
			
			packageId = context.getPackageName();
		
			String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
			
			if (useRawResource)	{
				id = context.getResources().getIdentifier(packageId + ":raw/" + fileId + "_" + lang, null, null);
				if (id == 0) {
					id = context.getResources().getIdentifier(StringUtils.concat(packageId, ":raw/", fileId), null, null);
				}
				if (id != 0) {					
					fis = context.getResources().openRawResource(id);
				}
			} else {
				try {
					fis = context.getResources().getAssets().open(fileId + "_" + lang);
				} catch (FileNotFoundException e) {
					fis = context.getResources().getAssets().open(fileId);
				}
			}
			
			
			if (fis != null) {
				// Sizes the buffer from available() and reads once. The bytes become a String
				// through ByteArrayOutputStream.toString, which uses the platform default charset.
				int audioLength = fis.available();
				byte[] buffer = new byte[audioLength];
				fis.read(buffer);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.write(buffer);
				baos.close();
				fis.close();

				return baos.toString();
			} else
				return "File loading fail";
		}
	}


	public static class HapticFeedback
	{
		public static boolean hapticVibrate;
		public static boolean hapticSound;
		public static boolean initialized;
		public static long lastFeedbackTime;
		public static Vibrator vibrator;
		public static AudioManager audioManager;
		public static boolean silentMode;


		/**
		 * Settings load once per process. Calls within 100 ms of the last feedback are dropped:
		 * last feedback at uptime 5000 means a call at 5080 returns early and one at 5101
		 * proceeds. lastFeedbackTime moves only when feedback is not dropped.
		 */
		public static void performHapticFeedback(Context context)
		{
			if (!initialized)
				loadSettings(context);

			long uptime = SystemClock.uptimeMillis();
			if(uptime <= lastFeedbackTime + 100)
				return;
			
			if (hapticVibrate == true) {
				
				
				try {
					// Any failure getting the vibrator or vibrating is swallowed, so a missing
					// vibrator never stops the sound step.
					if (vibrator == null)
						vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(40);
				} catch(Exception e) {
					
				}

			}
			
			if (hapticSound == true) {
				// The ringer mode is read only when the AudioManager is first created, so
				// silentMode keeps that first value for the rest of the process.
				if (audioManager == null) {
					if (audioManager == null)
						audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					if (audioManager != null)
						silentMode = (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
				}
				if (!silentMode) {
					float volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					// Scales ring volume by 1/7: volume 7 gives 1.0, volume 3 gives about 0.43.
					volume = volume * (1 / 7.0f);
					audioManager.playSoundEffect(5, volume);
				}
			}
			
			lastFeedbackTime = uptime;
		}

		/**
		 * Both settings default to false and are read only here; later preference changes take
		 * effect only if this is called again.
		 */
		public static void loadSettings(Context context)
		{
			initialized = true;
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mnstd_setting_usehapticvibrate", false) == true)
				hapticVibrate = true;
			else
				hapticVibrate = false;
			
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mnstd_setting_usehapticsound", false) == true)
				hapticSound = true;
			else
				hapticSound = false;
		}
    }


	public static Random random = null;
	
	public static class ProgressHelper {
		/**
		 * A single dialog is shared app-wide; showing a new one first dismisses the old.
		 */
		public static ProgressDialog dialog;

		/**
		 * Undoes the dimLight settings from showProgress: it clears keep-screen-on and sets
		 * brightness -1, which hands brightness back to the user preference.
		 */
		public static DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (dialogInterface != null) {
					ProgressDialog dialog = (ProgressDialog)dialogInterface;
					if (dialog.getWindow() != null) {
						WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
						if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ) {
							lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							lp.screenBrightness = -1;
							dialog.getWindow().setAttributes(lp);
						}
					}
				}
			}

		};

		// Dismisses the current progress dialog, if any
		public synchronized static void dismissProgress() {
			if (dialog == null)
				return;

			try {
				if (dialog.isShowing())
					dialog.dismiss();
			} catch(Exception e) {}
			// Cleared even if dismiss threw, so the next show always starts fresh.
			dialog = null;
		}

		/**
		 * Creates a dialog only for an Activity that is not finishing; any other context is
		 * silently ignored. dimLight keeps the screen on at 0.4 brightness while shown. The cancel
		 * listener is attached only when cancelable, and errors from show are swallowed.
		 */
		public synchronized static void showProgress(Context context, boolean cancelable, DialogInterface.OnCancelListener listener, boolean dimLight) {
			if (dialog != null)
				dismissProgress();

			if (dialog == null && context instanceof Activity) {
				if (context != null)
					if (context instanceof Activity && ((Activity)context).isFinishing()) {
						return;
				}
				dialog = new ProgressDialog(context);
				String progressString = context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "mnstd_string_processing"));
				dialog.setMessage(progressString);
				dialog.setCancelable(cancelable);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setIndeterminate(true);
				if (dimLight) {
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					lp.screenBrightness = 0.4f;
					dialog.getWindow().setAttributes(lp);
				}
				if (cancelable) {
					dialog.setOnCancelListener(listener);
				}
				dialog.setOnDismissListener(dismissListener);

				try {
					if(context instanceof Activity) {
						if(!((Activity)context).isFinishing()) {
							dialog.show();
						}
					} else {
						dialog.show();
					}
				} catch(Exception e) {
				}
			}
		}
	}

	public static class SecurityChecker {
		
		public static TelephonyManager telephony = null;
		public static int checkResult;
		
		/**
		 * Case-insensitive substring match on the manufacturer name.
		 */
		public static boolean isSamsung() {
			String manufacturer = Build.MANUFACTURER;
			if ( (manufacturer.toLowerCase()).contains("samsung") ) {
				return true;
			} else {
				return false;
			}
		}

		
		public final static X500Principal debugCertificate = new X500Principal("CN=Android Debug,O=Android,C=US");
		public static boolean isRootedCheckPassed() {
			return true;
		}
		/**
		 * The command array is passed straight to Runtime.exec, so the first element is the
		 * program and the rest are its arguments.
		 */
		public enum SuBinaryPath {
			check_su_binary (
					new String[] { "/system/xbin/which", "su" } ),
		;
			
			public String[] command;
			private SuBinaryPath(String[] command) { 
				this.command = command; 
			}
		}

		public static int rootState = 0;
		/**
		 * Caches the result in rootState (0 unchecked, 1 rooted, -1 not) and returns 1 or 0.
		 * Checks run from cheapest to costliest and stop at the first hit: the "test-keys" build
		 * tag, the Superuser.apk file, then the su lookup command.
		 */
		public static int isRooted() {

			if (rootState == 0) {
				boolean checkSuperuserApk = false;
				boolean checkBuildTag = false;
				boolean checkBinary = false;
				
				String buildTags = android.os.Build.TAGS;
				if (buildTags != null && buildTags.contains("test-keys")) {
					checkBuildTag = true;
				}
				if (checkBuildTag == false) {
					try {
						File file = new File("/system/app/Superuser.apk");
						if (file != null) {
							if (file.exists()) { 
								checkSuperuserApk = true;
							}
						}
					} catch (Exception e) { }
					if (checkSuperuserApk == false) {
						checkBinary = runRootCommand(SuBinaryPath.check_su_binary.command);
					}
				}


				if (checkBinary || checkSuperuserApk || checkBuildTag) {
					rootState = 1;
				}
				if (rootState == 0)	rootState = -1;
			}
			return rootState > 0 ? 1 : 0;
		}
		
		
		

		/**
		 * Runs the command, collects its standard output line by line, and destroys the process
		 * once output ends.
		 */
		private static boolean runRootCommand(String[] command) {
			ArrayList<String> executedList = new ArrayList<String>();
			Process process = null;
			try {
				process = Runtime.getRuntime().exec(command);
			} catch(Exception e) {
				process = null;
				executedList = null;
			}
			if (process != null) {
				
				@SuppressWarnings("unused")
				BufferedWriter processOut = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
				BufferedReader processIn = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String readLine = null;
				try {
					while ((readLine = processIn.readLine()) != null) {
						executedList.add(readLine); 
					}
				} catch (Exception e) { 
					e.printStackTrace();
				}
				process.destroy();
			}

			// True when the lookup printed a path. False when it printed nothing or exec threw.
			return (executedList == null ? false : !executedList.isEmpty());
		}

		/**
		 * Cached in signatureState like rootState and returns 1 or 0. Checks stop at the first
		 * positive: a signing certificate whose subject equals the debug principal, an attached
		 * debugger, a CPU-time test, a short wait for a debugger to attach, and finally the
		 * debuggable flag.
		 */
		public static int isDebugEnvironment(Context context) {
			if (signatureState == 0) {
				boolean signatureCheck = false;

				try {
					PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0x00000040);

					// Get certificates
					Signature[] certificates = info.signatures;

					// Create certificate factory
					CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

					// Look for the debug certificate
					for(int i=0;i<certificates.length;i++)
					{
						// Get current certificate
						X509Certificate certificate = (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(certificates[i].toByteArray()));
						// Principals are compared with X500Principal.equals, so the subject must
						// match the debug name exactly; any parse failure drops out through the
						// catch and leaves the check false.
						if (certificate.getSubjectX500Principal().equals(debugCertificate))
						{
							signatureCheck = true;
							break;
						}
					}

				} catch (Exception e) {
					
				}

				if (signatureCheck == false) {

					boolean connectedCheck = false;

					if (!connectedCheck)
						connectedCheck = Debug.isDebuggerConnected();

					if (!connectedCheck) {

						long cumulativeCpuTime = Debug.threadCpuTimeNanos();

						// The empty loop runs 1,000,000 iterations. If it costs this thread
						// 1,000,000 ns of CPU time or more, the run counts as slowed and is
						// treated as debugged.
						for (int i = 0; i < 1000000; i++);

						// 1 millisecond
						if((Debug.threadCpuTimeNanos() - cumulativeCpuTime) >= 1000000) {
							connectedCheck = true;
						}
					}

					if (!connectedCheck) {

						DebuggerWaiter waiter = new DebuggerWaiter();
						waiter.start();

						// Time is kept in whole seconds and the loop exits once the difference
						// exceeds 1, so the wait lasts between 1 and 2 seconds. Starting at 10.9 s
						// stops at 12.0 s (1.1 s); starting at 10.0 s also stops at 12.0 s (2.0
						// s).
						long objStart = Calendar.getInstance().getTimeInMillis() / 1000;

						while(true) {
							if((Calendar.getInstance().getTimeInMillis() / 1000) - objStart > 1) {
								connectedCheck = false;
								break;
							}
							if(DebuggerWaiter.debuggerAttached) {
								connectedCheck = true;
								break;
							}
						}
						if (!connectedCheck)
							connectedCheck = (context.getApplicationContext().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
					}
					if (connectedCheck) {
						signatureCheck = true;
					}
				}
				if (signatureCheck)
					signatureState = 1;
				if (signatureState == 0)	signatureState = -1;
			}
			return signatureState > 0 ? 1 : 0;
			
		}
		public static int signatureState = 0;

		public static int getSdkVersion() {
			return android.os.Build.VERSION.SDK_INT;
		}
		public static class DebuggerWaiter extends Thread {
			/**
			 * Static and never reset, so once a debugger attaches every later check sees it.
			 */
			public static boolean debuggerAttached = false;
			@Override
			public void run() {
				Debug.waitForDebugger();
				DebuggerWaiter.debuggerAttached = true;
			}
		}

	}

	/**
	 * The real metrics of the default display and the physical screen size, in inches, worked out
	 * from them (0 until someone works it out).
	 */
	public static class DisplayHelper {
		public static float physicalScreenSize;
		public static DisplayMetrics displayInfo;

		/**
		 * Each call replaces displayInfo with the real metrics, which include areas taken by
		 * system decorations.
		 */
		public static void loadDisplayInfo(Context context) {
			displayInfo = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayInfo);
		}
	}

	/**
	 * Whether this runs on an emulator, from the telephony manager's network operator: 0 not yet
	 * known, 1 a device, -1 an emulator.
	 */
	public static class DeviceCheck {
		public int emulatorState;
		public TelephonyManager telephonyManager;
	}

	public static final DeviceCheck deviceCheck = new DeviceCheck();

	public static class SimHelper {
		public static TelephonyManager telephonyManager = null;
		private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
		private static final String[] PREFERRED_APN_PROJECTION = {
			"_id",
			"name",
			"mmsc",
			"type",
			"current",
		};

		/**
		 * The TelephonyManager is cached from the first context; the result is true only in
		 * SIM_STATE_READY.
		 */
		public static boolean isSimReady(Context context)
		{
			if (telephonyManager == null)
			telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
		}
	}



	
	public static class TooltipHelper {
		public static SharedPreferences prefs;
		public static int state = 0;
		public static String tooltipText;
		
		/**
		 * State 1 means show and stays until postpone or dismiss. States 0 and -1 are re-evaluated
		 * on every call, so a postponed tooltip returns by itself once the hour passes. Example:
		 * postponed at uptime 10,000,000 ms, a call at 12,000,000 is hidden, and one at 14,000,000
		 * is past 13,600,000 and shows.
		 */
		public synchronized static boolean shouldShowTooltip(Context context) {
			
			if (state == 0 || state == -1) {
				if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
				String flag = prefs.getString("mnstd_tooltip_dismiss_flag1", "");
				boolean show = true;
				// The stored flag's first eight characters (all of a shorter one) are compared with
				// the cached short version name (slot 1), so a dismissal holds only while that
				// prefix is unchanged.
				if (flag.length() != 0 && flag.subSequence(0, Math.min(8, flag.length())).equals(getVersionName(context, 1, false))) {
					show = false;
				} else {
		        	long time = prefs.getLong("mnstd_tooltip_postpone_time1", 0);
		        	// Postpone window is one hour: 1000 * 60 * 60 = 3,600,000 ms, measured on the
		        	// uptime clock. A time past the uptime was stored before a reboot.
		        	if (time != 0 && time <= SystemClock.uptimeMillis() && time + (1000*1 * 60 * 60) >= SystemClock.uptimeMillis()) {
				    	show = false;
				    }
				}
			    if (show) {
			    	state = 1;
			    } else {
			    	state = -1;
			    }
			}
		
			return state > 0;
		}
		
		/**
		 * The current uptime is stored as the postpone time only if the package lookup succeeds.
		 * The state goes to -1 either way, and the next shouldShowTooltip re-checks it.
		 */
		public synchronized static void postponeTooltip(Context context) {
			if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
			try {
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("mnstd_tooltip_postpone_time1", SystemClock.uptimeMillis());
				editor.commit();
			} catch (Exception e) { }
			state = -1;
		}
		public synchronized static void dismissTooltip(Context context) {
			if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			// Stores the short version name from slot 1, the same value shouldShowTooltip compares
			// against, so the dismissal lasts until that prefix changes.
			editor.putString("mnstd_tooltip_dismiss_flag1", getVersionName(context, 1, false));
			editor.commit();
			state = -1;
		}
	}

	public static class AgreementHelper {
		public static SharedPreferences prefs;
		public static int state = 0;
		/**
		 * Shows while the agree flag is missing or empty. The result is cached in state, so a flag
		 * written elsewhere is not seen until the process restarts.
		 */
		public synchronized static boolean shouldShowAgreement(Context context) {
			
			
			if (state == 0) {
				if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
		        if (TextUtils.isEmpty(prefs.getString("mnstd_agree_dismiss_flag", null))) {
		        	state = 1;
				} else {
					state = -1;
				}
		        
			}
			return state > 0;
			
		}
		/**
		 * Uses the prefs field without loading it, so shouldShowAgreement must have run first or
		 * prefs is null. The stored value is the short version name from slot 0.
		 */
		public synchronized static void markAgreed(Context context) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("mnstd_agree_dismiss_flag", getVersionName(context, 0, false));
			editor.commit();
			state = -1;
		}
			
	}
	
	public static class ThemeHelper {
		
		public static boolean themeApplied;

		
		/**
		 * Reads a new TextView's color for the enabled-and-checked state and compares it as a
		 * signed int. Opaque white 0xFFFFFFFF is -1, above 0xFF7F7F7F (-8421505), so light text
		 * means a dark theme. Opaque black 0xFF000000 is -16777216, below it, so the result is
		 * false.
		 */
		public static boolean isDarkTheme(Context context) {
			
			TextView tv = new android.widget.TextView(context);
            ColorStateList textColors = tv.getTextColors();

            int c2 = textColors.getColorForState(
            		new int[] { android.R.attr.state_enabled, android.R.attr.state_checked }, 0);
		
            if (c2 > 0xFF7F7F7F)	// brighter than mid gray
            	return true;
		return false;
		}
		
	
		public static void applyTheme(Context context) {
			context.setTheme(getThemeResId(context, false));
		}
		
		/**
		 * Maps the "mnstd_setting_theme" preference (default "white") case-insensitively to a
		 * platform style. "pink", "red" and "blue" give 0, unknown names fall back to the dark
		 * Holo style, and dialog picks the dialog variant of each style.
		 */
		public static int getThemeResId(Context context, boolean dialog) {
            
		String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("mnstd_setting_theme", "white");

		
		if (dialog) {
			if (theme.equalsIgnoreCase("pink"))	{
				return 0;
			} else if (theme.equalsIgnoreCase("white"))
            	return android.R.style.Theme_Holo_Light_Dialog;
            else if (theme.equalsIgnoreCase("black") || theme.equalsIgnoreCase("default"))
	            return android.R.style.Theme_Holo_Dialog;
			else if (theme.equalsIgnoreCase("red") || theme.equalsIgnoreCase("blue"))
        		return 0;
        	else if (theme.equalsIgnoreCase("wallpaper"))
            	return android.R.style.Theme_Holo_Dialog;
        	else if (theme.equalsIgnoreCase("translucent"))
            	return android.R.style.Theme_Translucent;

			return android.R.style.Theme_Holo_Dialog;
		} else {
			if (theme.equalsIgnoreCase("pink"))	{
				return 0;
			} else if (theme.equalsIgnoreCase("white"))
            	return android.R.style.Theme_Holo_Light;
            else if (theme.equalsIgnoreCase("black") || theme.equalsIgnoreCase("default"))
	            return android.R.style.Theme_Holo;
			else if (theme.equalsIgnoreCase("red") || theme.equalsIgnoreCase("blue"))
        		return 0;
        	else if (theme.equalsIgnoreCase("wallpaper"))
            	return android.R.style.Theme_Holo_Wallpaper;
        	else if (theme.equalsIgnoreCase("translucent"))
            	return android.R.style.Theme_Translucent;

			return android.R.style.Theme_Holo;
		}

		}
	}
	
	public static class EmptyHolder {}
	
}
