/*
 * Runs under Robolectric and checks three things: the application class is
 * MultiDexAnalyticsApplication; a handled exception passed to ACRA reaches a local ReportReceiver
 * on port 18765 with version custom data and filtered build fields; and the analytics calls write
 * the expected event lines under the FirebaseAnalytics log tag.
 */
package com.QuanoTra.MNStd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import reportreceiver.ReportReceiver;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsApplicationTest {

    @Test
    public void handledExceptionReachesTheReportReceiverWithTheVersionData() throws Exception {
        assertEquals(MultiDexAnalyticsApplication.class, RuntimeEnvironment.getApplication().getClass());
        // The receiver starts before the exception is reported so the report cannot arrive
        // unheard, and the finally block stops it, freeing the port even when an assertion fails.
        ReportReceiver receiver = new ReportReceiver(18765).start();
        try {
            ACRA.getErrorReporter().handleException(new RuntimeException("handled in a test"));
            // Waits up to 30000 ms; a null result means no report arrived in that time.
            Map<String, String> report = receiver.awaitReport(30000);
            assertNotNull("no report received", report);
            assertTrue(report.get("STACK_TRACE").contains("handled in a test"));
            // The whole custom data string is the assertion message, so a failure shows what
            // actually arrived.
            assertTrue(report.get("CUSTOM_DATA"), report.get("CUSTOM_DATA").contains("MN_VER_NAME = 20121201.01"));
            assertTrue(report.get("CUSTOM_DATA").contains("MN_VER_CODE = 1"));
            assertTrue(report.get("BUILD").contains("MODEL="));
            // BUILD must contain MODEL but must not contain SERIAL.
            assertTrue(!report.get("BUILD").contains("SERIAL="));
        } finally {
            receiver.stop();
        }
    }

    @Test
    public void analyticsEventsAreRecorded() {
        MultiDexAnalyticsApplication app = (MultiDexAnalyticsApplication) RuntimeEnvironment.getApplication();
        app.logSelectContent("settings", "screen");
        app.onInputViewStarted("keyboard", "view");
        // Each flag is ORed over every log item, so one matching line sets it, whatever the order
        // or number of other lines.
        boolean selected = false, started = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            selected |= item.msg.startsWith("event select_content") && item.msg.contains("content_type=screen");
            started |= item.msg.startsWith("event input_view_started");
        }
        assertTrue(selected);
        assertTrue(started);
    }
}
