/*
 * Works out which runtime permissions, chosen by bits of an int mask, an app still lacks, and then
 * acts on them. checkPermissions runs two passes on API 23 and above: one collects bits whose
 * permission is not granted, the other probes real access (camera open, content queries, storage
 * directory, telephony) to collect bits for the settings dialog. It returns both masks in a
 * PermissionCheck, or null when neither has a bit. requestPermissions consumes that result,
 * showing a non-cancelable dialog when the settings mask is nonzero and otherwise requesting the
 * missing permission names after a delay. Most other static methods are the probes the check uses.
 */
package com.QuanoTra.MNStd;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.HashSet;

public class PermissionHelper {
	/**
	 * Result of checkPermissions in the same bit layout as its input: requestMask holds bits whose
	 * permission should be requested at runtime, settingsMask bits whose access probe failed and
	 * that lead to the dialog in requestPermissions.
	 */
	public static class PermissionCheck {
		public int requestMask;
		public int settingsMask;
		
		public PermissionCheck(int requestMask, int settingsMask) {
			this.requestMask=requestMask;
			this.settingsMask=settingsMask;
		}
	}
	
	private final static String[] calendarProjection = {
		CalendarContract.Calendars._ID,
		CalendarContract.Calendars.ACCOUNT_NAME,
		CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
		CalendarContract.Calendars.OWNER_ACCOUNT,
	};
	
	/**
	 * True when the directory from Environment.getExternalStorageDirectory cannot be written by
	 * this process; it tests file access, not the granted permission.
	 */
	public static boolean isExternalStorageNotWritable() {
		File f = Environment.getExternalStorageDirectory();
		return (f.canWrite() == false);
	}
	
	/**
	 * Same file-access test as above, but for reading.
	 */
	public static boolean isExternalStorageNotReadable() {
		File f = Environment.getExternalStorageDirectory();
		return (f.canRead() == false);
	}
	
	/**
	 * Any result other than PERMISSION_GRANTED counts as lacking the permission.
	 */
	public static boolean lacksWriteStoragePermission(Context context) {
		return (ContextCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
	}
	
	public static boolean lacksReadStoragePermission(Context context) {
		return (ContextCompat.checkSelfPermission(context, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * Returns true only when a telephony service exists and reports PHONE_TYPE_NONE; every other
	 * path, including a missing service, returns false.
	 */
	public static boolean isPhoneAvailable(Context context) {
		boolean result=false;
		
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(manager != null) {
			int phoneType = manager.getPhoneType();
			if(phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				result=true;
			}
			else if(manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
				try {
					manager.getDeviceSoftwareVersion();
				}
				catch(Exception e) {
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns false when the device lacks the camera feature or Camera.open succeeds, and true
	 * when open throws or returns null, so true marks a camera that exists but could not be
	 * opened.
	 */
	public static boolean canOpenCamera(Context context) {
		PackageManager packageManager = context.getPackageManager();
		
		if(!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return false;
    	}
		
		Camera camera = null;
		try {
        	camera = Camera.open();
			
			if(camera == null) {
				return true;
			}
		}
		catch(Exception e) {
			return true;
		}
		finally {
			// Runs on every exit, freeing a camera that did open before the method returns false.
			if(camera != null) {
				camera.release();
			}
		}
		
		return false;
	}
	
	/**
	 * Opens the system details screen for this app's package; FLAG_ACTIVITY_NEW_TASK lets a
	 * context that is not an Activity start it.
	 */
	public static void openAppSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	// Mask bits: 1 camera, 2 LED, 4 contacts, 0x10 read storage, 0x20 write storage, 0x40 storage,
	// 0x80 call log, 0x100 phone state, 0x200 call phone, 0x400 SMS, 0x800 read calendar, 0x1000 write calendar.
	public static PermissionCheck checkPermissions(Context context, int permissionMask) {
		// Both masks stay zero below API 23, so the method then returns null.
		int requestPermissionMask=0;
		int openSettingsMask=0;
		
		if(Build.VERSION.SDK_INT >= 23) {
			boolean needPermission;
			
			// Bits 1 and 2 share the CAMERA permission but only bit 1 is set in the request mask;
			// for example an input of 2 with CAMERA denied yields requestMask 1.
			needPermission=(permissionMask & (1 | 2)) != 0;
			if(needPermission && ContextCompat.checkSelfPermission(context, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionMask |= 1;
			}
			
			needPermission=(permissionMask & 4) != 0;
			if(needPermission && ContextCompat.checkSelfPermission(context, permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionMask |= 4;
			}
			
			needPermission=(permissionMask & 0x10) != 0;
			if(needPermission && lacksReadStoragePermission(context)) {
				requestPermissionMask |= 0x10;
			}
			
			needPermission=(permissionMask & 0x20) != 0;
			if(needPermission && lacksWriteStoragePermission(context)) {
				requestPermissionMask |= 0x20;
			}
			
			needPermission=(permissionMask & 0x40) != 0;
			// Bit 0x40 covers both storage permissions and is requested when either one is
			// missing.
			if(needPermission && (lacksReadStoragePermission(context) || lacksWriteStoragePermission(context))) {
				requestPermissionMask |= 0x40;
			}
			
			// Each remaining bit maps to one permission and is set when that permission is not
			// granted.
			needPermission=(permissionMask & 0x80) != 0;
			if(needPermission && ContextCompat.checkSelfPermission(context, permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionMask |= 0x80;
			}
			
			needPermission=(permissionMask & 0x100) != 0;
			if(needPermission && ContextCompat.checkSelfPermission(context, permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionMask |= 0x100;
			}
			
			needPermission=(permissionMask & 0x200) != 0;
			if(needPermission && ContextCompat.checkSelfPermission(context, permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionMask |= 0x200;
			}
			
			needPermission=(permissionMask & 0x400) != 0;
			if(needPermission && ContextCompat.checkSelfPermission(context, permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionMask |= 0x400;
			}
			
			needPermission=(permissionMask & 0x800) != 0;
			if(needPermission && ContextCompat.checkSelfPermission(context, permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionMask |= 0x800;
			}
			
			needPermission=(permissionMask & 0x1000) != 0;
			if(needPermission && ContextCompat.checkSelfPermission(context, permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionMask |= 0x1000;
			}
		}
		
		// This pass probes actual access rather than grant state, so it can flag a bit even when
		// its permission is granted, as with an unwritable storage directory.
		if(Build.VERSION.SDK_INT >= 23) {
			boolean needPermission;
			boolean isNotGranted;
			
			// Bits 1 and 2 each run their own camera probe, so with both set the camera is opened
			// twice.
			needPermission=(permissionMask & 1) != 0;
			if(needPermission && canOpenCamera(context)) {
				openSettingsMask |= 1;
			}
			
			needPermission=(permissionMask & 2) != 0;
			if(needPermission && canOpenCamera(context)) {
				openSettingsMask |= 2;
			}
			
			needPermission=(permissionMask & 4) != 0;
			if(needPermission) {
				isNotGranted=false;
				ContentResolver resolver=context.getContentResolver();
				// An empty contacts result or any exception, including a null cursor failing at
				// getCount, marks contacts as unreachable.
				try {
					String[] projection={ContactsContract.Contacts.DISPLAY_NAME};
					Cursor cursor=resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);
					if(cursor.getCount() == 0) {
						isNotGranted=true;
					}
					cursor.close();
				}
				catch(Exception e) {
					isNotGranted=true;
				}
				if(isNotGranted) {
					openSettingsMask |= 4;
				}
			}
			
			// Storage bits use file access on the external storage directory, not permission
			// grants.
			needPermission=(permissionMask & 0x10) != 0;
			if(needPermission && isExternalStorageNotReadable()) {
				openSettingsMask |= 0x10;
			}
			
			needPermission=(permissionMask & 0x20) != 0;
			if(needPermission && isExternalStorageNotWritable()) {
				openSettingsMask |= 0x20;
			}
			
			needPermission=(permissionMask & 0x40) != 0;
			if(needPermission && (isExternalStorageNotReadable() || isExternalStorageNotWritable())) {
				openSettingsMask |= 0x40;
			}
			
			needPermission=(permissionMask & 0x80) != 0;
			if(needPermission) {
				isNotGranted=false;

				PackageManager packageManager=context.getPackageManager();
				// Without the telephony feature the call log bit is always flagged; with it, a
				// null cursor or an exception from the query flags it.
				if(packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					ContentResolver resolver=context.getContentResolver();
					try {
						String[] projection={CallLog.Calls.NUMBER};
						Cursor cursor=resolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, null);
						if(cursor == null) {
							isNotGranted=true;
						}
						else cursor.close();
					}
					catch(Exception e) {
						isNotGranted=true;
					}
				}
				else {
					isNotGranted=true;
				}
				if(isNotGranted) {
					openSettingsMask |= 0x80;
				}
			}
			
			// isPhoneAvailable is true only for PHONE_TYPE_NONE, so bits 0x100 and 0x200 reach the
			// settings mask only on devices reporting no phone type.
			needPermission=(permissionMask & 0x100) != 0;
			if(needPermission && isPhoneAvailable(context)) {
				openSettingsMask |= 0x100;
			}
			
			needPermission=(permissionMask & 0x200) != 0;
			if(needPermission && isPhoneAvailable(context)) {
				openSettingsMask |= 0x200;
			}
			
			needPermission=(permissionMask & 0x400) != 0;
			if(needPermission) {
				// With no TelephonyManager the SMS bit is never flagged; with one, it is flagged
				// for PHONE_TYPE_NONE or when a SIM is present and getLine1Number returns null,
				// while an exception there leaves it clear.
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if(manager != null) {
					isNotGranted=false;
					if(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
						isNotGranted=true;
					}
					else if(manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
						try {
							if(manager.getLine1Number() == null) {
								isNotGranted=true;
							}
						}
						catch(Exception e) {
							
						}
					}
					
					if(isNotGranted) {
						openSettingsMask |= 0x400;
					}
				}
			}
		}
		
		// A probe that fails only because its permission is still to be requested is left to the
		// runtime request.
		openSettingsMask &= ~requestPermissionMask;
		
		// For example, input 0x10 with READ_EXTERNAL_STORAGE denied and the directory unreadable
		// gives request 0x10 and settings 0x10, which the clearing above reduces to settings 0, so
		// only the request is returned; when both masks are 0 the result is null.
		PermissionCheck check=new PermissionCheck(requestPermissionMask, openSettingsMask);
		if(check.requestMask != 0 || check.settingsMask != 0) {
			return check;
		}
		
		return null;
	}
	
	/**
	 * A nonzero settings mask takes priority and shows a dialog, otherwise the request mask
	 * becomes a delayed runtime request; on API 23 and above check must not be null, so a null
	 * result from checkPermissions has to be tested before calling.
	 */
	public static boolean requestPermissions(final Activity activity, View tokenOwner, PermissionCheck check, int deniedOnly) {
		int category=0;
		
		// Below API 23 nothing is shown or requested and the result is false, whatever the masks
		// hold.
		if(Build.VERSION.SDK_INT < 23) {
			return false;
		}
		
		if(check.settingsMask != 0) {
			// The dialog lists the union of both masks, so permissions still to be requested
			// appear alongside those that failed their probe.
			category = (check.requestMask | check.settingsMask);
			HashSet<String> set = new HashSet<String>();
			// True only when deniedOnly equals the whole union exactly; then the dialog gets no
			// negative button and no second button drawable.
			boolean reasonNotGranted = (deniedOnly == category);
			
			StringBuilder titleBuilder = new StringBuilder();
			StringBuilder messageBuilder = new StringBuilder();
	
			boolean continued=false;
			if((category & 1) != 0) {
				String label = activity.getString(R.string.mnstd_category_camera);
				// The set deduplicates labels: once a label is in it, a later bit with the same
				// label adds neither title nor detail text.
				if(set.add(label)) {
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_camera_detail));
					continued=true;
				}
			}
			
			// Bit 2 reuses the camera label, so with bit 1 also set the LED detail is never
			// appended.
			if((category & 2) != 0) {
				String label = activity.getString(R.string.mnstd_category_camera);
				if(set.add(label)) {
					// continued records whether an entry was written yet, so separators go only
					// between entries.
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_led_detail));
					continued=true;
				}
			}
			
			if((category & 4) != 0) {
				String label = activity.getString(R.string.mnstd_category_read_contact);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_read_contact_detail));
					continued=true;
				}
			}
	
			if((category & 0x10) != 0) {
				String label = activity.getString(R.string.mnstd_category_read_storage);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_read_storage_detail));
					continued=true;
				}
			}
			
			if((category & 0x20) != 0) {
				String label = activity.getString(R.string.mnstd_category_write_storage);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_write_storage_detail));
					continued=true;
				}
			}
			
			// Bit 0x40 adds both storage labels, each skipped when bit 0x10 or 0x20 already added
			// it.
			if((category & 0x40) != 0) {
				String label = activity.getString(R.string.mnstd_category_read_storage);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_read_storage_detail));
					continued=true;
				}
				
				label = activity.getString(R.string.mnstd_category_write_storage);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_write_storage_detail));
					continued=true;
				}
			}
	
			if((category & 0x80) != 0) {
				String label = activity.getString(R.string.mnstd_category_read_call_log);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_read_call_log_detail));
					continued=true;
				}
			}
			
			if((category & 0x100) != 0) {
				String label = activity.getString(R.string.mnstd_category_read_phone_state);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_read_phone_state_detail));
					continued=true;
				}
			}
			
			if((category & 0x200) != 0) {
				String label = activity.getString(R.string.mnstd_category_call_phone);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_call_phone_detail));
					continued=true;
				}
			}
	
			if((category & 0x400) != 0) {
				String label = activity.getString(R.string.mnstd_category_read_sms);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_read_sms_detail));
					continued=true;
				}
			}
	
			if((category & 0x800) != 0) {
				String label = activity.getString(R.string.mnstd_category_read_calendar);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_read_calendar_detail));
					continued=true;
				}
			}
			
			if((category & 0x1000) != 0) {
				String label = activity.getString(R.string.mnstd_category_write_calendar);
				if(set.add(label)) {
					if(continued) {
						titleBuilder.append(", ");
						messageBuilder.append(", ");
					}
					titleBuilder.append(label);
					messageBuilder.append(activity.getString(R.string.mnstd_category_write_calendar_detail));
				}
			}
			
			// The joined labels and details are passed as format arguments to the prompt string,
			// which becomes the dialog message.
			String title = activity.getString(R.string.mnstd_info_need_permission_prompt, titleBuilder.toString(), messageBuilder.toString());
			
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(activity);
				// Not cancelable, so the back key or an outside touch does not dismiss it and the
				// user must press a button.
				builder.setCancelable(false);
				builder.setCustomTitle(MNStdUtils.createIconTextRow(activity, MNStdUtils.getAppIcon(activity), MNStdUtils.getAppLabel(activity)));
				builder.setMessage(title);
				
				builder.setPositiveButton(activity.getString(R.string.mnstd_info_goto_permission_detail), new ExitDialogClickListener(activity));
				if(reasonNotGranted == false) {
					builder.setCancelable(false);
					builder.setNegativeButton(activity.getString(R.string.mnstd_about_close), new CancelClickListener());
				}
				AlertDialog dialog=builder.create();
				// The second drawable and its float are null and 0 when reasonNotGranted holds,
				// matching the missing negative button.
				MNStdUtils.attachDialogStyler(activity, dialog, MNStdUtils.createPressedStateDrawable(activity, -21248),
					2.0f,
					reasonNotGranted ? null : MNStdUtils.createPressedStateDrawable(activity, -4144960),
					reasonNotGranted ? 0.f : 1.0f,
					null, 0.f);
				
				Window window=dialog.getWindow();
				// With a tokenOwner, the dialog borrows that view's window token and becomes an
				// attached application dialog at x 0, and FLAG_ALT_FOCUSABLE_IM inverts how the
				// window relates to the input method.
				if(tokenOwner != null) {
					WindowManager.LayoutParams params=window.getAttributes();
					params.token=tokenOwner.getWindowToken();
					params.type=WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
					params.x=0;
					window.setAttributes(params);
					
					window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
				dialog.show();
			}
		}
		else if(check.requestMask != 0) {
			// Reached only when settingsMask is 0; names are gathered in a set so bits sharing a
			// permission, such as 1 and 2 or 0x40 with 0x10, request it once.
			final String[] permissions;
			{
				HashSet<String> set=new HashSet<String>();
				int mask = check.requestMask;
				
				if((mask & 1) != 0) {
					set.add(permission.CAMERA);
				}
				
				if((mask & 2) != 0) {
					set.add(permission.CAMERA);
				}
				
				if((mask & 4) != 0) {
					set.add(permission.READ_CONTACTS);
				}
				
				if((mask & 0x10) != 0) {
					set.add(permission.READ_EXTERNAL_STORAGE);
				}
				
				if((mask & 0x20) != 0) {
					set.add(permission.WRITE_EXTERNAL_STORAGE);
				}
				
				if((mask & 0x40) != 0) {
					set.add(permission.READ_EXTERNAL_STORAGE);
					set.add(permission.WRITE_EXTERNAL_STORAGE);
				}
				
				if((mask & 0x80) != 0) {
					set.add(permission.READ_CALL_LOG);
				}
				
				if((mask & 0x100) != 0) {
					set.add(permission.READ_PHONE_STATE);
				}
				
				if((mask & 0x200) != 0) {
					set.add(permission.CALL_PHONE);
				}
				
				if((mask & 0x400) != 0) {
					set.add(permission.READ_SMS);
				}
				
				if((mask & 0x800) != 0) {
					set.add(permission.READ_CALENDAR);
				}
				
				if((mask & 0x1000) != 0) {
					set.add(permission.WRITE_CALENDAR);
				}
				
				// Array order follows HashSet iteration, not bit order.
				permissions=new String[set.size()];
				int index=0;
				for(String strPermission : set) {
					permissions[index]=strPermission;
					index++;
				}
			}
			
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one; the runnable is posted 1000 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new PermissionRequestRunnable(activity, permissions, 1000), 1000);
		}
		
		// On API 23 and above, true means a dialog was shown or a request was scheduled.
		return (check.requestMask != 0 || check.settingsMask != 0);
	}

} // class
