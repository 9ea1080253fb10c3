/*
 * Base tab activity that mirrors its TabHost tabs in tabSpecs and can finish itself after a period
 * without input. setIdleMode drives the timeout: entering idle mode posts a delayed message to
 * idleHandler, touches re-post it, and its arrival calls finish; leaving idle mode or disabling
 * the timeout removes it. addTab tags each spec with a rising number. removeTab clears the host,
 * destroys the removed tab's activity through the LocalActivityManager by that tag, and re-adds
 * the remaining specs.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;

public abstract class IdleTabActivity extends TabActivity implements IntCallback {
	/**
	 * Kept in tab order; removeTab relies on a list index equalling the tab index and rebuilds the
	 * host from this list.
	 */
	public ArrayList<TabHost.TabSpec> tabSpecs = new ArrayList<TabHost.TabSpec>();
	/**
	 * Filled on first use from getLocalActivityManager in destroyActivities.
	 */
	public LocalActivityManager activityManager;

	/**
	 * Read in onCreate before super.onCreate, so it must be changed before then to take effect.
	 */
	public boolean applyTheme = true;
	/**
	 * When false, setIdleMode and touches neither post nor remove the idle message.
	 */
	public boolean idleTimeoutEnabled = true;

	// finishes the activity once the idle timeout elapses
	public Handler idleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	/**
	 * setIdleMode gives both the same value; timedOut lets touches restart the timer and
	 * finishOnStop makes onStop finish.
	 */
	public boolean timedOut = false;
	public boolean finishOnStop = false;

	/**
	 * Enabling restarts the full delay at once, whether or not idle mode is on.
	 */
	public void setIdleTimeoutEnabled(boolean enabled) {
		idleTimeoutEnabled = enabled;

		if (idleTimeoutEnabled) {
			resetIdleTimer();
		}
		else {
			cancelIdleTimer();
		}
	}

    /**
     * Runs the root check, ignores its result and returns true.
     */
    public boolean trimCache(Context context) {
	MNHelpers.SecurityChecker.isRootedCheckPassed();
	return true;
    }

	/**
	 * -1 clears every tab; any other index must lie within tabSpecs or the list access throws. The
	 * host is emptied and the remaining specs re-added in order, so they keep their tags.
	 */
	public void removeTab(int index){
		TabHost tabhost = getTabHost();
		if (tabhost == null) return;

		if (index == -1){ //removes all tabs
			tabhost.setCurrentTab(0);
			tabhost.clearAllTabs();
			
			destroyActivities(index);
			tabSpecs.clear();

			tabhost.setCurrentTab(0);
		}
        else{
			tabhost.setCurrentTab(0);
			tabhost.clearAllTabs();
			
			// Must come before tabSpecs.remove, since destroyActivities looks the tag up by this
			// index.
			destroyActivities(index);
			tabSpecs.remove(index);

			TabHost th = getTabHost();
			if (th != null){
				for (TabHost.TabSpec t : tabSpecs) th.addTab(t);
			}

			int max = tabSpecs.size() - 1;
			
			// Example: removing index 2 of three tabs leaves max 1, so tab 1 becomes current;
			// removing index 0 keeps tab 0 current.
			tabhost.setCurrentTab((index > max ? max : index));
		}
	}

	public void releaseResources(){
		MNHelpers.ProgressHelper.dismissProgress();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches restart the countdown only in idle mode, so the activity finishes once that
		// delay passes with no input.
		if (timedOut && idleTimeoutEnabled) resetIdleTimer();

		return super.dispatchTouchEvent(ev);
	}
    @Override
		public boolean onSearchRequested() {
			return false;
		}


	public void clearTabs(){
		removeTab(-1);
	}

	
	public void resetIdleTimer(){
		cancelIdleTimer();

		// 110000 ms is 110 seconds; cancelling first keeps at most one pending message.
		idleHandler.sendEmptyMessageDelayed(1, 110000);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// A back press goes to the embedded tab activity, posted to run on a later pass of the
		// message queue; with none, the default handling applies.
		final Activity current = this.getCurrentActivity();
		if (current != null) {
			(new Handler()).post(new Runnable() {
				@Override
				public void run() {
					current.onBackPressed();
				}
			});
		}
		else super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MNHelpers.ResourceHelper.init(this);
        MNHelpers.NotificationHelper.showLinkNotification(this);

		// The theme is applied before super.onCreate.
		if (applyTheme) MNHelpers.ThemeHelper.applyTheme(this);

		super.onCreate(savedInstanceState);

		// Starts out of idle mode, which clears both flags and removes any pending idle message.
		setIdleMode(false);
	}

	@Override
	public void onDestroy() {
		// Tabs and their activities are torn down before the idle message and listener are
		// removed; onStop removes the same listener key.
		clearTabs();

		if (idleHandler != null) cancelIdleTimer();
		PurchaseManager.removeListener(4447);

		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();

		MNHelpers.HapticFeedback hol = null;
		hol.loadSettings(this);
	}

    @Override
	public void onStart() {
		super.onStart();

		// Any exception here, a failed application cast included, is swallowed so onStart goes on.
		try {
			// A MultiDexApplication is cast to MultiDexAnalyticsApplication, any other application
			// to AnalyticsApplication.
			if(getApplication() instanceof MultiDexApplication) {
				((MultiDexAnalyticsApplication) getApplication()).logSelectContent(getPackageName(), getPackageName());
			}
			else {
   				AnalyticsApplication app = (AnalyticsApplication)getApplication();
        		app.logSelectContent(getPackageName(), getPackageName());
        	}
		} catch (Exception er) {}

		PurchaseManager mHelper = getMenuHelper();

		ImeLayoutUtil.onVisibilityChanged(this, null);
	}

	@Override
	public void onStop() {
		ImeLayoutUtil.onVisibilityChanged(this, true);
		PurchaseManager.removeListener(4447);
		super.onStop();

		// Finishes only after setIdleMode(true), which set both flags.
		if (timedOut && finishOnStop) {
			finish();
		}
	}

	@Override
	public void setContentView(int layoutResourceID) {
		super.setContentView(layoutResourceID);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Each launched intent carries dialog_mode set to true.
		intent.putExtra("dialog_mode", true);

		super.startActivityForResult(intent, requestCode);
	}

	public PurchaseManager getMenuHelper() {
		return PurchaseManager.getInstance(this);
	}
	
	public TabHost setupTabHost(boolean vertical) {
		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		
		// On SDK 11 and above the host fills its parent's width, or both dimensions if it had no
		// layout params.
		if (MNHelpers.SecurityChecker.getSdkVersion() >= 11) {
			ViewGroup.LayoutParams lp = tabHost.getLayoutParams();
			if (lp == null) tabHost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			else lp.width = ViewGroup.LayoutParams.FILL_PARENT;
		}

		tabHost.setup();

		TabWidget tw = tabHost.getTabWidget();
		if (vertical) tw.setOrientation(LinearLayout.VERTICAL);
	
		int divider = MNHelpers.ResourceHelper.getResourceId(this, "drawable", "mnstandard_tab_divider");
		// A divider is set only for a nonzero id.
		if (divider != 0) tw.setDividerDrawable(divider);
	 	
	 	// Focus is cleared from the host on each tab change.
	 	tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
	 		@Override
	 		public void onTabChanged(String tabId){
				// tabId == new TAB focused. 
				IdleTabActivity.this.getTabHost().clearFocus();
	 		}
	 	});
	 	
	 	return tabHost;
	}

	/**
	 * Removes only messages whose what is 1, the code resetIdleTimer posts.
	 */
	public final void cancelIdleTimer() {
		idleHandler.removeMessages(1);
	}

	/**
	 * Inflates the mnstandard_tabs_bg indicator, sets the label and, only for a positive
	 * resourceId, a left drawable, then returns it; returns null without a TabHost.
	 */
	public View addTab( Class<? extends Activity> activity, String label, int resourceId ){
		TabHost tabhost = getTabHost();
		if (tabhost == null) return null;

		Intent intent = new Intent().setClass(this, activity);
		Context context = tabhost.getContext();

		LayoutInflater factory = LayoutInflater.from(context);
			
		View tabView = factory.inflate(MNHelpers.ResourceHelper.getResourceId(context, "layout", "mnstandard_tabs_bg"), null);

		TextView tv = (TextView)tabView.findViewById(MNHelpers.ResourceHelper.getResourceId(context, "id", "mnstd_tabsText"));

		if (resourceId > 0) tv.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
		tv.setText(label);
		
		// The tag is one more than the last tab's tag ("0" for the first), so the third tab added
		// is tagged "2" and no remaining tab shares a new tab's tag after a removal.
		// destroyActivities uses these tags.
		TabHost.TabSpec spec = tabhost
			.newTabSpec(String.valueOf(tabSpecs.isEmpty() ? 0 : Integer.parseInt(tabSpecs.get(tabSpecs.size() - 1).getTag()) + 1))
			.setIndicator(tabView)
			.setContent(intent);
        // Add TabSpec to the TabHost to launch the intent
        tabhost.addTab(spec);
		
		// Appended after the host gets the tab, so the list index matches the tab position.
		tabSpecs.add(spec);
		
		return tabView;
	}
	
	/**
	 * A negative index removes every activity the manager holds; otherwise the loop runs once,
	 * destroying the activity whose id is the tag at that index.
	 */
	public final void destroyActivities(int index) {
		if (activityManager == null) activityManager = getLocalActivityManager();

		if (index < 0) {
			int size = tabSpecs.size() - 1;
			activityManager.removeAllActivities();
			return;
		}

		int n = index + 1;
		for ( ; index < n; ++index) {
			TabHost.TabSpec ts = tabSpecs.get(index);
			activityManager.destroyActivity(ts.getTag(), true);
		}
	}

	public void applyThemeName(String theme) {
		MNStdUtils.showMessagePopup(this, theme);
		MNStdUtils.showPendingPopup(this, false);
	}
	
	public void setIdleMode(boolean timedOut) {
		this.timedOut = timedOut;
		this.finishOnStop = timedOut;

		if (this.timedOut) {
			if (idleTimeoutEnabled) resetIdleTimer();
		}
		else {
			if (idleTimeoutEnabled) cancelIdleTimer();
		}
	}
	
	public boolean isTablet(Context context) {
		return MNStdUtils.hasPendingPopup(context);
	}

	/**
	 * Replaces all tabs with one unlabeled tab for the activity; with a single tab tabNo is 0, and
	 * that tab's content view gets focus.
	 */
	public void openTab(Class<? extends Activity> activity) {
		int tabNo = 0;

		final TabHost th = getTabHost();
		removeTab(-1);
		addTab(activity, "", 0);
		tabNo = getTabCount() - 1;

		th.setCurrentTab(tabNo);
		th.clearFocus();
		th.getCurrentView().requestFocus();
	}


	public void navigateTo(Class<? extends Activity> activity) {
		openTab(activity);
	}

	public int getTabCount() {
		TabHost tabHost = getTabHost();
		if (tabHost == null) return 0;

		// Counts indicators on the host's widget; 0 when there is no host.
		return tabHost.getTabWidget().getTabCount();
	}
}
