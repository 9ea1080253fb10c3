/*
 * Shadows are bound to framework classes through @Implements, and the first four shadows declare
 * no methods of their own. HostedActivities takes over LocalActivityManager's calls. It keeps one
 * started controller per tab id and treats the activity it returned last as current. startActivity
 * creates each id once, and later calls only switch current, so a tab keeps its activity and
 * state. destroyActivity and removeAllActivities take the same controllers back down.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host adaptation: Robolectric's own shadows of TabActivity, ActivityGroup, TabHost and TabSpec
 * keep tabs in a list and start no activity. These shadows replace them and implement nothing, so
 * the framework's real tab host runs. The one part the host must do, starting a tab's activity
 * inside its parent, is done by HostedActivities with Robolectric's activity controller.
 */
public class RealTabShadows {
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class HostedActivities {
        /**
         * Keyed by tab id in the order of first start, so removeAllActivities destroys tabs in
         * that order.
         */
        public final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        /**
         * Set by every startActivity and cleared when that activity is destroyed, so
         * getCurrentActivity gives null rather than a destroyed activity.
         */
        public Activity current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // A repeat start with the same id reuses the controller and ignores the new intent:
            // start("a", x) then start("a", y) returns a's first activity window again.
            ActivityController<? extends Activity> controller = started.get(id);
            if (controller == null) {
                // An intent with no component fails here with a NullPointerException, and a class
                // that is not an Activity fails with a ClassCastException from asSubclass.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // not made visible: the tab host takes the activity's window into its own layout
                controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
                started.put(id, controller);
            }
            current = controller.get();
            return current.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = started.get(id);
            return controller == null ? null : controller.get();
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            // The entry is removed before the lifecycle calls, so a second destroy of the same id
            // returns null.
            ActivityController<? extends Activity> controller = started.remove(id);
            if (controller == null) {
                return null;
            }
            if (controller.get() == current) {
                current = null;
            }
            // This is the reverse of the resumed state that startActivity leaves.
            controller.pause().stop().destroy();
            return controller.get().getWindow();
        }

        @Implementation
        protected void removeAllActivities() {
            // The ids are copied first because destroyActivity removes entries from started, and
            // iterating the live key set meanwhile would throw ConcurrentModificationException.
            for (String id : started.keySet().toArray(new String[0])) {
                destroyActivity(id, true);
            }
        }
    }
}
