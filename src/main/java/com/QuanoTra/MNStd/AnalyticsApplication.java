/*
 * An Android application base class that sets up ACRA crash reporting when the app is created and
 * logs Firebase Analytics events. Crash reports go silently, as form data by HTTP POST, to the URL
 * that Security returns for this context, with the app's version name and code added as custom
 * data. The nested CrashReportSender strips SERIAL lines from the build details before delegating
 * to ACRA's HttpSender. The synchronized logging methods share one lazily created
 * FirebaseAnalytics instance.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.QuanoTra.MNStd.security.Security;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.multidex.MultiDexApplication;

import java.util.Map;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ExceptionHandlerInitializer;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSenderException;

/**
 * ReportField.CUSTOM_DATA must stay in this list, or the version values set in onCreate are left
 * out of the reports.
 */
@ReportsCrashes(
        customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.USER_CRASH_DATE, ReportField.PACKAGE_NAME, ReportField.REPORT_ID, ReportField.ANDROID_VERSION, ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE, ReportField.BUILD, ReportField.STACK_TRACE, ReportField.DISPLAY, ReportField.BRAND, ReportField.PRODUCT, ReportField.PHONE_MODEL, ReportField.APPLICATION_LOG, ReportField.LOGCAT, ReportField.DEVICE_FEATURES, ReportField.SHARED_PREFERENCES, ReportField.THREAD_DETAILS, ReportField.CUSTOM_DATA
        },
        httpMethod = HttpSender.Method.POST, mode = ReportingInteractionMode.SILENT, reportType = HttpSender.Type.FORM
)
abstract public class AnalyticsApplication extends MultiDexApplication
{
    public FirebaseAnalytics analytics;

    // Only a non-null version creates the instance; its content is otherwise ignored. If nothing
    // has been created yet, a null version returns null.
    public synchronized FirebaseAnalytics getAnalytics(final String version)
    {
        if(analytics == null && version != null)
        {
            analytics = FirebaseAnalytics.getInstance(this);
        }

        return analytics;
    }

    @Override
    public void onCreate()
    {
        // ACRA is initialised first so that the error reporter used below already exists.
        ACRA.init(this);

        // The annotation's method and type are reused, and only the sender's destination URL is
        // replaced.
        ACRA.getErrorReporter().setReportSender(new CrashReportSender(ACRA.getConfig()
                                                                          .httpMethod(),
                                                                      ACRA.getConfig()
                                                                          .reportType(),
                                                                      Security.getReportUrl(this), null));
        ACRA.getErrorReporter()
            .setExceptionHandlerInitializer(new ExceptionHandlerInitializer()
            {
                @Override
                public void initializeExceptionHandler(ErrorReporter reporter)
                {
                    // These values are recorded for every report under fixed keys, next to ACRA's
                    // own version fields.
                    reporter.putCustomData("MN_VER_NAME", MNStdUtils.getVersionName(AnalyticsApplication.this));
                    reporter.putCustomData("MN_VER_CODE", String.valueOf(MNStdUtils.getVersionCode(AnalyticsApplication.this)));
                }
            });

        super.onCreate();
    }

    public synchronized void logSelectContent(String id, String name)
    {
        //obtain the analytics instance if it does not exist already
        if(analytics == null)
        {
            // An empty string is non-null, so this call always creates the instance when it is
            // missing.
            analytics = getAnalytics("");
        }

        final Bundle bundle = new Bundle();

        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        bundle.putString("content_type", "screen");

        analytics.logEvent("select_content", bundle);
    }

    // Logs an input_view_started event for the input view shown in the given package.
    public synchronized void onInputViewStarted(String id, String name)
    {
        if(analytics == null)
        {
            analytics = getAnalytics("");
        }

        final Bundle bundle = new Bundle();

        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        bundle.putString("content_type", "input_view");

        analytics.logEvent("input_view_started", bundle);
    }

    // Cleans the build details of each report before sending it the usual way.
    public static class CrashReportSender extends HttpSender
    {

        public CrashReportSender(Method method, Type origFormType, String url, Map<ReportField, String> mapping)
        {
            super(method, origFormType, url, mapping);
        }

        @Override
        public synchronized void send(Context context, CrashReportData errorContent) throws ReportSenderException
        {

            // Each non-empty line is kept with a trailing newline unless it starts with SERIAL=.
            // For example, BOARD=x, an empty line and SERIAL=abc become "BOARD=x\n".
            String build = errorContent.get(ReportField.BUILD);
            StringBuilder filteredBuild = new StringBuilder();

            // drop the device serial number from the build information
            for(String s : build.split("\n"))
            {
                if(!TextUtils.isEmpty(s))
                {
                    if(!s.startsWith("SERIAL="))
                    {
                        filteredBuild.append(s).append("\n");
                    }
                    else
                    {
                        Log.d("", "");
                    }
                }
            }

            // The old BUILD value is removed and the filtered text is stored in its place, so the
            // base sender posts the filtered version.
            errorContent.remove(ReportField.BUILD);
            errorContent.put(ReportField.BUILD, filteredBuild.toString());

            try
            {
                super.send(context, errorContent);
            }
            catch(Exception e)
            {
                // a report that could not be sent is kept for the next try
                throw e;
            }
        }
    }
}
