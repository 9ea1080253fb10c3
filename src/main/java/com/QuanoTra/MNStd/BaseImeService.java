/*
 * Base input method service that tracks how quickly its input view is shown again after being
 * hidden. After a run of fast cycles it arms a timed message that later sets the input-ready flag.
 * onFinishInputView stamps the finish time and checks the quick-cycle count, onStartInputView
 * measures the gap since that stamp and updates the counts, and a screen-on broadcast clears both
 * counts. Timed work flows from scheduleDelayedCall through a worker thread to postDelayedMessage
 * and then to delayHandler. Lifecycle hooks also set the window theme, register and unregister the
 * screen receiver, and fetch the purchase manager singleton.
 */
package com.QuanoTra.MNStd;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.multidex.MultiDexApplication;

public abstract class BaseImeService extends InputMethodService
{
	/**
	 * Wall-clock time of the last onFinishInputView; it is 0 until then, so the first start
	 * measures a very large gap and takes the reset branch.
	 */
	public long lastFinishTime = 0L;
	/**
	 * Consecutive input-view starts that came within 1200 ms of the previous finish.
	 */
	public int quickInputCount = 0;
	/**
	 * Counts finishes seen while quickInputCount was at least 22; reaching 2 selects the
	 * 600-second delay.
	 */
	public int rapidInputCount = 0;
	public boolean inputReady;
	public boolean themeEnabled = true;
	public long inputDuration = -1L;
	public BroadcastReceiver screenReceiver;
	public KeyguardManager keyguardManager;
	public Handler delayHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// Messages carry their delay in seconds in arg1; only 180 and 600 act, so a custom
			// delay from scheduleDelayedCall fires but changes nothing.
			switch(msg.arg1)
			{
				case 180:
					inputReady = true;
					break;
				case 600:
					inputReady = true;
					rapidInputCount = 0;
					break;
			}
		}
	};

	public BaseImeService()
	{

	}

	public final synchronized void postDelayedMessage(int seconds)
	{
		// Removing queued what=1 messages first leaves only the most recently scheduled delay
		// pending.
		cancelPendingMessages();

		new PriorityThread(new BaseMessageTask(seconds)
		{
			public void run() 
			{
				Message msg = delayHandler.obtainMessage(1);
				msg.arg1 = value;

				// arg1 holds seconds, so 180 becomes a 180000 ms delay.
				delayHandler.sendMessageDelayed(msg, value * 1000);
			}
		}).start();
	}

	public final synchronized void scheduleDelayedCall(int mode) 
	{
		int delayTime;

		// Mode 0 maps to 180 seconds and mode 1 to 600; any other value is used as the number of
		// seconds directly.
		switch(mode)
		{
			case 0:
				delayTime = 180;
				break;
			case 1:
				delayTime = 600;
				break;
			default:
				delayTime = mode;
		}

		new PriorityThread(new BaseMessageTask(delayTime)
		{
			public void run() 
			{
				postDelayedMessage(value);
			}
		}).start();
	}

	public final synchronized void cancelPendingMessages()
	{
		delayHandler.removeMessages(1);
	}

	public PurchaseManager getHelperInstance()
	{
		return PurchaseManager.getInstance(this);
	}

	public abstract IBinder createBinderToken();

	public boolean onEvaluateInputViewShown() 
	{
		return true;
	}

	public boolean hasEditorOptions()
	{
		EditorInfo editorInfo = getCurrentInputEditorInfo();

		// Null editor info counts as having no options.
		if (editorInfo != null)
		{
			if(editorInfo.imeOptions != 0 || editorInfo.inputType != 0)
			{
				return true;
			}
			else 
			{
				return false;
			}
		}

		return false;
	}

	public void onCreate() 
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		screenReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
				{
					quickInputCount = 0;
					rapidInputCount = 0;
				}
			}
		};
		
		registerReceiver(screenReceiver, filter);

		
		if(themeEnabled)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
			String key = "mnstd_setting_theme";
			String defaultValue = "white";
	
			String preference = sp.getString(key, defaultValue);
	
			// setTheme must run before super.onCreate to take effect, which is why this block
			// precedes that call.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				if(preference.equals("white"))
				{
					setTheme(android.R.style.Theme_Holo_InputMethod);
				} else if(preference.equals("black"))
				{
					setTheme(android.R.style.Theme_Holo_InputMethod);
				} else 
				{
					setTheme(android.R.style.Theme_Holo_InputMethod);
				}
			}	
		}
		

		super.onCreate();
		MNHelpers.ResourceHelper.init(this);
		PurchaseManager.getInstance(this);
	}

	public void onDestroy()
	{
		// Pairs with the registration in onCreate; this is the only place the receiver is
		// unregistered.
		unregisterReceiver(screenReceiver);
		super.onDestroy();

		if (PurchaseManager.hasListeners())
		{
			PurchaseManager.removeListener(4445);
		}
	}

	public void onFinishInput()
	{
		super.onFinishInput();
	}

	public void onFinishInputView(boolean finishingInput) 
	{
		super.onFinishInputView(finishingInput);

		ImeLayoutUtil.setInputFinished(this, true);

		lastFinishTime = System.currentTimeMillis();
		inputDuration = -1L;

		// Many quick show/hide cycles in a row schedule a delayed reset
		if (quickInputCount >= 22)
		{
			// Example: 22 fast restarts followed by a finish make rapidInputCount 1 and schedule
			// 180 seconds; the next such finish makes it 2 and schedules 600.
			rapidInputCount ++;

			if (rapidInputCount >= 2)
			{
				scheduleDelayedCall(1);
			}
			else 
			{
				scheduleDelayedCall(0);
			}
		}

	}

	public void onStartInput(EditorInfo attribute, boolean restarting) 
	{
		PurchaseManager.getInstance(this);

		super.onStartInput(attribute, restarting);

		checkKeyguardRestriction(attribute);
	}

	public void onStartInputView(EditorInfo info, boolean restarting) 
	{
		super.onStartInputView(info, restarting);

		// Any exception from the analytics call, including a failed cast, is swallowed, so the
		// input view still starts.
		try 
		{
			if (((Object) getApplication()) instanceof MultiDexApplication)
			{
				((MultiDexAnalyticsApplication) getApplication()).onInputViewStarted(getPackageName(),getPackageName());
			}
			else
			{
				((AnalyticsApplication) getApplication()).onInputViewStarted(getPackageName(),getPackageName());
			}
		} 
		catch (Exception e)
		{

		}

		inputDuration =	System.currentTimeMillis() - lastFinishTime; 

		checkKeyguardRestriction(info);

		if (inputDuration <= 1200L)
		{
			quickInputCount ++;
		}
		else 
		{
			// A slow restart clears rapidInputCount unless exactly 22 quick starts had built up,
			// which keeps the escalation toward the 600-second delay.
			if (quickInputCount != 22)
			{
				rapidInputCount = 0;
			}

			quickInputCount = 0;
		}

		ImeLayoutUtil.bindWindowToken(this, this.createBinderToken());
	}

	public final void checkKeyguardRestriction(EditorInfo info)
	{
		if (keyguardManager == null)
		{
			keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		}

		if (keyguardManager.inKeyguardRestrictedInputMode())
		{
			int inputType = info.inputType & InputType.TYPE_MASK_VARIATION;
		}
	}
}
