/*
 * Singleton that runs in-app purchases and subscriptions through a BillingHelper, driven by
 * messages on a main-looper Handler. setupBilling creates the helper and queues MSG_SETUP_BILLING.
 * On success a purchase-update receiver is registered and MSG_RESTORE_INVENTORY scans owned
 * subscriptions, notifies listeners, then queues either the purchase flow or MSG_DISPOSE_BILLING.
 * The donation dialog builds a PurchaseRequest that launchPurchase sends to the store, and
 * handleActivityResult finishes it. Callbacks registered by code receive 1 or 0 from
 * isPurchaseAllowed after each step, and all shared static state is guarded by lock.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.QuanoTra.MNStd.b.Security;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.acra.ACRA;

public class PurchaseManager implements PurchaseReceiver.PurchaseUpdateListener {

	public static String packageName;
	/**
	 * Holds 9 until the constructor stores the real length, and isPurchaseAllowed adds it to every
	 * request code.
	 */
	public static int packageNameLength = 9;

	/**
	 * Created lazily under lock in getInstance.
	 */
	public static PurchaseManager instance = null;

	/**
	 * Registered after each successful setup. Any earlier receiver is unregistered first, and
	 * disposeBilling clears it.
	 */
	public static PurchaseReceiver purchaseReceiver = null;

	/**
	 * Non-null while the donation dialog is up, which blocks a second one; dismissDialog resets
	 * it.
	 */
	public static AlertDialog dialog = null;

	/**
	 * Guards the listener map and the helper lifecycle. Several methods also synchronize on the
	 * instance or class before taking it.
	 */
	public static Object lock = new Object();

	/**
	 * One callback per caller code; registering again under the same code replaces the earlier
	 * callback.
	 */
	public static Map<Integer, IntCallback>
			listeners = new HashMap<>();

	/**
	 * Starts at BILLING_STATUS_UNKNOWN and becomes BILLING_STATUS_SAFETYNET_NOT_SUPPORTED after
	 * the first qualifying setup failure. From then on initHelper creates no helper and the dialog
	 * does not open.
	 */
	public static int billingStatus = 0;

	public static Context context;

	/**
	 * Cast to BillingState when MNHelpers.isKindleFire() is true and to BillingHelper otherwise.
	 * Null means not created yet or already disposed.
	 */
	public static Object billingHelper = null;
	
	/**
	 * Set when the dialog is confirmed and sent as the in-app payload; verifyPurchase compares
	 * against it, and handleActivityResult resets it to 0.
	 */
	public long lastPurchaseTime = 0;
	
	/**
	 * Created once in setupBilling; hasMessages and removeMessages below assume it already exists.
	 */
	public Handler handler = null;
	
	public PurchaseManager(Context context){
		// Keeps the application context, so the static field outlives any activity that called in.
		PurchaseManager.context = context.getApplicationContext();
		packageName = PurchaseManager.context.getPackageName();
		packageNameLength = packageName.length();
	}
	
	/**
	 * The first call builds and sets up the singleton. Later calls set billing up again only when
	 * the helper has been disposed and dcc returns true.
	 */
	public static synchronized PurchaseManager getInstance(Context context) {
		synchronized (lock) {
			if(instance == null) {
				instance = new PurchaseManager(context);
				instance.setupBilling(false);
			}
			else {
				if(MNNativeHelper.getInstance(context).dcc(context, context.hashCode()) == true && billingHelper == null) {
					instance.setupBilling(false);
				}
			}
		}
		
		return instance;
	}

	public void registerPurchaseListener()
	{
		((BillingHelper)billingHelper).queryInventory(purchaseListener);
	}
	
	public BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
		
		@Override
		public void onInventoryQueryFinished(BillingResult result, EntryIndex inventory) {
			// Drops results that arrive after disposeBilling cleared the helper.
			if(billingHelper == null) {
				return;
			}
			
			if(result.isFailure()) {
			}
		}
	}; 
	
	public final boolean checkNativeCode(int code)
	{
		// Passes the negated code, for example 10003 becomes br(-10003); callers in this class
		// ignore the return value.
		return MNNativeHelper.getInstance(context).br(-code);
	}
	
	public void setTestMode(boolean flag)
	{
		if(billingHelper != null) {
			((BillingHelper)billingHelper).testMode = flag;
		}
	}
	
	/**
	 * On the isKindleFire path this reads the BillingState busy flag; otherwise it checks for a
	 * queued restore message. postMessageDelayed queues from a worker thread, so a restore posted
	 * a moment ago may not show yet.
	 */
	public final synchronized boolean isRestorePending()
	{
		if(MNHelpers.isKindleFire()) {
			if(((BillingState)billingHelper).busy == true) {
				return true;
			}
		}
		else {
			if(handler.hasMessages(MSG_RESTORE_INVENTORY) == true) {
				return true;
			}
		}
		
		return false;
	}
	
	public final synchronized boolean isSetupPending()
	{
		if(MNHelpers.isKindleFire()) {
			if(((BillingState)billingHelper).busy == true) {
				return true;
			}
		}
		else {
			if(handler.hasMessages(MSG_SETUP_BILLING) == true) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Offsets the request code by the package name length, so code 3 with a 20-character package
	 * name calls br(23). Returns true when br returns false.
	 */
	public static boolean isPurchaseAllowed(Context context, int requestCode)
	{
		return MNNativeHelper.getInstance(context).br(requestCode + packageNameLength) == false;
	}
	
	public synchronized void addListener(IntCallback listener, int code)
	{
		synchronized(lock) {
			// Clears the old entry first so the put below replaces it; a null listener unregisters
			// the code instead.
			listeners.remove(code);
			if(listener != null) {
				listeners.put(code, listener);
				if(billingHelper != null) {
					// With an idle helper a restore is queued unless one is already pending, and
					// the new listener hears the result after the scan.
					if(isBillingIdle() == true) {
						if(isRestorePending() == false && MNHelpers.isKindleFire() == false) {
							postMessageDelayed(MSG_RESTORE_INVENTORY, null);
						}
					}
				}
				else {
					// Without a helper every registered listener is told the current state right
					// away, not only the new one.
					notifyListeners(isPurchaseAllowed(context, 69) ? 1 : 0);
				}
			}
			else {
				removeListener(code);
			}
		}
	}
	
	/**
	 * Enqueues from a new PriorityThread with a 200 ms delay, so the message always runs later on
	 * the main looper, never inline.
	 */
	public final void postMessageDelayed(final int what, final Object obj)
	{
		new PriorityThread(new BaseMessageTask(obj, what) {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(this.what);
				msg.obj = this.obj;
				handler.sendMessageDelayed(msg, 200);
			}
		}).start();
	}
	
	/**
	 * Message codes dispatched by the handler built in setupBilling.
	 */
	private final int MSG_SETUP_BILLING = 1;
	private final int MSG_RESTORE_INVENTORY = 2;
	private final int MSG_EXECUTE_PURCHASE_FLOW = 3;
	private final int MSG_DISPOSE_BILLING = 99; 
	
	public final void initHelper()
	{
		// Creates the helper from the string Security.GetData builds. The log line is written both
		// when a helper already exists and when billing is marked unsupported.
		if(billingHelper == null && billingStatus != BILLING_STATUS_SAFETYNET_NOT_SUPPORTED) {
			billingHelper = new BillingHelper(context, Security.GetData(new StringBuilder()).toString()); 
		}
		else {
			Log.d("", StringUtils.newBuilder("Billing IABHelper creation failed.").append(String.valueOf(billingStatus)).toString());
		}
	}
	
	/**
	 * The flag becomes BillingHelper.pendingPurchase, which decides after the inventory scan
	 * whether the purchase flow message is queued or billing is disposed.
	 */
	public final void setupBilling(boolean showDonationDialog)
	{
		synchronized(lock) {			
			if(MNHelpers.isKindleFire() == false) {				
				initHelper();
				BillingHelper.pendingPurchase = showDonationDialog;
			}
			// The handler and the first setup message are created only once. Later calls either
			// report unsupported billing or queue setup again when it is neither done nor pending.
			if(handler == null) {
					handler = new Handler(Looper.getMainLooper()) {			
						@Override
						public void handleMessage(Message msg) {						
							// Messages that arrive while no singleton exists do no billing work.
							if(instance == null) {
								if(context != null) {
									postMessageDelayed(0, null);
								}
								
								return;
							}
							
							switch(msg.what) {					
							case MSG_SETUP_BILLING:
								// Runs setup only once per helper; startSetup reports back
								// asynchronously through the listener.
								if(billingHelper != null && ((BillingHelper)billingHelper).setupDone == false) {
									synchronized(lock) {
										((BillingHelper)billingHelper).startSetup(new BillingHelper.SetupFinishedListener() {									
											@Override
											public void onSetupFinished(BillingResult result) {
												synchronized(lock) {
													// Response 0 is success. Every other code follows
													// the failure branch below.
													boolean setupSuccessful = result.response == 0;
													if(setupSuccessful == true) {
														if(billingHelper == null) {
															return;
														}
														
														if(purchaseReceiver != null) {
															try {
																context.unregisterReceiver(purchaseReceiver);
															} catch(Exception ignored) {
				
															}
															
															purchaseReceiver = null;
														}
														
														// Receives the purchases-updated broadcast, with
														// this manager as its update listener.
														purchaseReceiver = new PurchaseReceiver(PurchaseManager.this);
														IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
														try {
															context.registerReceiver(purchaseReceiver, filter);
														} catch(Exception e) {
															// A failed registration is reported through ACRA,
															// but setup continues with the inventory query.
															ACRA.getErrorReporter().handleException(new RuntimeException("bill register:" + e.getMessage()));
														}
														
														((BillingHelper)billingHelper).queryInventory(purchaseListener);
														PurchaseManager.this.postMessageDelayed(MSG_RESTORE_INVENTORY, null);
													}
													else {									
														// Only the first failure while the status is still
														// unknown marks billing unsupported. -1001 is the
														// remote-exception code launchPurchase also uses, so
														// that case leaves the status unknown and a later
														// setup can try again.
														if(billingStatus == BILLING_STATUS_UNKNOWN && result.response != -1001) {
															MNNativeHelper.getInstance(context).commit(0);								 
															billingStatus = BILLING_STATUS_SAFETYNET_NOT_SUPPORTED;
															notifyListeners(isPurchaseAllowed(context, 3) ? 1 : 0);
														}
	
														// A failed setup always ends with disposal.
														PurchaseManager.this.postMessageDelayed(MSG_DISPOSE_BILLING, null);
													}
												}
											}
										});
									}
								}
								
								break;
							
							case MSG_RESTORE_INVENTORY: {						
								// Restore needs a helper whose setup has completed; otherwise the
								// message is ignored.
								if(billingHelper == null || ((BillingHelper)billingHelper).setupDone == false) {
									break;
								}
								
								synchronized(lock) {
									((BillingHelper)billingHelper).queryInventoryAsync(false, new BillingHelper.PurchaseFinishedListener() {	
										@Override
										public void onInventoryQueryFinished(BillingResult result,
												EntryIndex entryIndex) {
											if(billingHelper == null) {
												return;
											}
											
											if(result.isFailure() == false) {	
												synchronized(lock) {									
													String [] subs = context.getResources().getStringArray(R.array.mnstd_subscriptions_items);
													String itemName = getProductPrefix(1356);
													// index of the first owned subscription item, 0 when none is owned
													int index = 0;
													// Checks items 1 to subs.length, looking each up by
													// the subscription prefix and its zero-padded index,
													// so item 2 is "002"; the first owned one wins.
													for(index = 1; index <= subs.length; ++index) {
														if(entryIndex.findEntryByPrefix(itemName, String.format("%03d", index)) != null) {
															// For example owning item 2 calls
															// checkNativeCode(10002).
															checkNativeCode(index + 10000);
															break;
														}										
													}
													// With nothing owned the loop stops at subs.length +
													// 1, for example 4 for three items, which is turned
													// back into 0.
													if(index > subs.length) {
														index = 0;
													}
													
													if(index == 0) {
														MNNativeHelper.getInstance(context).br(index);
													}
													
													notifyListeners(isPurchaseAllowed(context, 3) ? 1 : 0);				
													// Without a pending dialog purchase, billing is torn
													// down once the listeners have been told.
													if(billingHelper == null || BillingHelper.pendingPurchase == false) {										
														PurchaseManager.this.postMessageDelayed(MSG_DISPOSE_BILLING, null);
														return;
													}
													
													// The message carries no request, so the execute
													// case below leaves pendingPurchase set until the
													// dialog's positive button posts one.
													PurchaseManager.this.postMessageDelayed(MSG_EXECUTE_PURCHASE_FLOW, null);
												}
											}
											else {									
												result.toString();
											}
										}
									});
								}
							} break;
							
							case MSG_EXECUTE_PURCHASE_FLOW:
								// The request is launched only when a dialog purchase is pending.
								// pendingPurchase is then cleared, so each dialog setup launches
								// at most one purchase.
								if(billingHelper != null && BillingHelper.pendingPurchase == true) {
									Object param = msg.obj;
									if(param != null) {
										if(instance != null) {
											instance.launchPurchase((PurchaseRequest)param);
										}
										
										BillingHelper.pendingPurchase = false;
									}
								}
								else {
									PurchaseManager.this.postMessageDelayed(MSG_DISPOSE_BILLING, null);
								}

								break;
								
							case MSG_DISPOSE_BILLING:
								// Disposal is skipped while an async operation other than the
								// purchase flow is running.
								if(isBillingIdle() == true) {
									if(instance != null) {
										instance.resetBilling();
									}
								}
								break;
							}
						};
					};

					postMessageDelayed(MSG_SETUP_BILLING, null);
				}
				else if(MNHelpers.isKindleFire() == false)
				{
					if(billingStatus == BILLING_STATUS_SAFETYNET_NOT_SUPPORTED) {
						notifyListeners(isPurchaseAllowed(context, 3) ? 1 : 0);							
					}
					else {
						if(((BillingHelper)billingHelper).setupDone == false && isSetupPending() == false) {
							postMessageDelayed(MSG_SETUP_BILLING, null);
						}
					}
				}
		}
	}
	
	public static void showUnsupportedToast(Context context, String detail)
	{
		String errorMessage = context.getString(R.string.mnstd_billing_not_supported_message);
		// For example an empty detail shows only the base message, while "x" appends "(x)" on a
		// new line.
		if(TextUtils.isEmpty(detail) == false)
		{
			errorMessage += StringUtils.concat("\n(", detail, ")");
		}

		Toast.makeText(context, 
				errorMessage, Toast.LENGTH_SHORT).show();
	}

	public final void launchPurchase(final PurchaseRequest request)
	{
		// Does nothing while another async operation is running. The isKindleFire path has no
		// purchase flow here.
		if(isBillingIdle() == false) {
			return;
		}
		
		if(MNHelpers.isKindleFire() == false) {
			final String itemName = request.itemName;
			final String purchaseType = request.isSubscription == true ? "subs" : "inapp";
			final BillingHelper.PurchaseFlowListener listener = new BillingHelper.PurchaseFlowListener() {	
				@Override
				public void onPurchaseFlowFinished(BillingResult result,
						BillingPurchase purchase) {
					// The helper may have been disposed while the store UI was open, so listeners
					// still receive a status.
					if(billingHelper == null) {
						notifyListeners(isPurchaseAllowed(context, 69) ? 1 : 0);
						return;
					}
					
					if(purchase != null && result.isFailure() == false) {
						// A purchase that fails verifyPurchase is reported with its own status
						// code and marks nothing as owned.
						if(verifyPurchase(purchase, request.itemName) == false) {
							notifyListeners(isPurchaseAllowed(context, 100) ? 1 : 0);	
						}
						else {
							if(purchase.sku.equals(request.itemName)) {
								checkNativeCode(13664);								
							}
							
							notifyListeners(isPurchaseAllowed(context, 5) ? 1 : 0);								
						}
						
						return;
					}
					
					// Response 4 asks the user to update, and 7 calls checkNativeCode(12950)
					// because 7 × 1850 = 12950. Every other failure shows the unsupported toast,
					// and all three then notify listeners.
					int responseCode = result.response;
					switch (responseCode) {
					case 4:
						MNHelpers.showUpdateRequest(context);
						break;
					case 7:
						checkNativeCode(responseCode * 1850);
						break;
					default:
						showUnsupportedToast(context, result.toString());
						break;
					}

					notifyListeners(isPurchaseAllowed(context, 88) ? 1 : 0);							
				}
			};
			
			String extraData;
			// Subscriptions send no payload, which verifyPurchase accepts because it skips the
			// payload check when the payload is empty.
			if(request.isSubscription == true) {				
				extraData = null;
			}
			else {
				extraData = request.payload;
			}
			
			BillingHelper helper = (BillingHelper)billingHelper;
			// These checks and flagStartAsync must run in this order. Every error path below calls
			// flagEndAsync before reporting, so the helper is not left busy.
			helper.checkNotDisposed();
			
			helper.checkSetupDone("launchPurchaseFlow");								
			helper.flagStartAsync("launchPurchaseFlow");
			
			int resourceId = MNHelpers.ResourceHelper.getResourceId(request.activity, "string", "mnstd_billing_are_not_available");
			if(purchaseType.equals("subs") && helper.subscriptionsSupported == false) {
				// Unsupported subscriptions end the flow here with -1009 and never reach the
				// service.
				BillingResult result = new BillingResult(-1009, request.activity.getString(resourceId));
				helper.flagEndAsync();
				listener.onPurchaseFlowFinished(result, null);
				return;
			}
			
			Bundle buyIntentBundle;
			try {
				// Requests a buy intent from billing API version 3 for this package.
				buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), itemName, purchaseType, extraData);

				int response = helper.getResponseCode(buyIntentBundle);
				if(response != 0) {
					helper.flagEndAsync();
					
					resourceId = MNHelpers.ResourceHelper.getResourceId(request.activity, "string", "mnstd_billing_unable_to_buy_item");
					BillingResult result = new BillingResult(response, request.activity.getString(resourceId));
					listener.onPurchaseFlowFinished(result, null);
				} else {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");								 
					// The helper keeps the request code, listener and item type so its
					// handleActivityResult can match the result. The async flag stays set until
					// then.
					helper.requestCode = 38944;
					helper.purchaseListener = listener;
					helper.purchasingItemType = purchaseType;
					request.activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
										  38944, new Intent(),
										  Integer.valueOf(0), Integer.valueOf(0),
										  Integer.valueOf(0));
				}
			}
			catch (IntentSender.SendIntentException e) {
				helper.flagEndAsync();
				listener.onPurchaseFlowFinished(new BillingResult(-1004, "Failed to send intent."), null);
			}
			catch (RemoteException e) {
				helper.flagEndAsync();
				listener.onPurchaseFlowFinished(new BillingResult(-1001, "Remote exception while starting purchase flow"), null);
			}
			catch (NullPointerException e) {
				// Raised, for example, when helper.service is null after disposal, and reported as
				// -1050.
				helper.flagEndAsync();
				resourceId = MNHelpers.ResourceHelper.getResourceId(request.activity, "string", "mnstd_billing_are_not_available");
				listener.onPurchaseFlowFinished(new BillingResult(-1050, request.activity.getString(resourceId)), null);
			}
			catch (IllegalStateException e) {
				helper.flagEndAsync();
				resourceId = MNHelpers.ResourceHelper.getResourceId(request.activity, "string", "mnstd_billing_are_not_available");
				listener.onPurchaseFlowFinished(new BillingResult(-1051, request.activity.getString(resourceId)), null);
			}
		}
	}
	
	public static String getProductPrefix(int app)
	{
		// For example "Com.Example.App" with 1356 gives "com.example.app_subs_". Codes other than
		// 1001 and 1356 return the bare lowercased package name.
		String packageResult = packageName.toLowerCase();
		switch(app) {	
		case 1001:
			packageResult = StringUtils.concat(packageResult, "_inapp_");
			break;
			
		case 1356:
			packageResult = StringUtils.concat(packageResult, "_subs_");			
			break;
		}

		return packageResult;
	}

	/**
	 * Shows the item selection dialog and starts the purchase of the selected item.
	 * 1001 selects in-app items, 1356 subscription items.
	 */
	public synchronized void showDonationDialog(final Activity activity, final int app)
	{		
		if(dialog != null) {
			return;
		}
		
		// Once billing is marked unsupported, the dialog silently does not open.
		if(billingStatus == BILLING_STATUS_SAFETYNET_NOT_SUPPORTED) {
			return;
		}

		
		if(billingHelper != null) {
			if(MNHelpers.isKindleFire() == true && ((BillingState)billingHelper).busy == true) {
				showUnsupportedToast(context, "");
				return;
			}
			
			// An idle helper is disposed so the setupBilling(true) call below starts fresh with
			// pendingPurchase set.
			if(isBillingIdle() == true) {
				resetBilling();
			}
		}
		
		if(billingHelper == null) {			
			setupBilling(true);
		}
		
		int resId = android.R.style.Theme_Black;
		if(MNHelpers.SecurityChecker.getSdkVersion() > 10) {
			resId = android.R.style.Theme_Holo_Dialog;
		}

		View view = LayoutInflater.from(new ContextThemeWrapper(activity, resId)).inflate(
				MNHelpers.ResourceHelper.getResourceId(activity, "layout", "mnstandard_donation_popup_main"), null);
		
		Spinner spinner = null;
		Spinner spinner2 = null;
		final Spinner itemSpinner;
		final EditText promoCode;

		
		int sdkVersion = Build.VERSION.SDK_INT;
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setCustomTitle(MNStdUtils.createIconTextRow(context, MNStdUtils.getAppIcon(context),
				context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string","mnstd_donation_select_an_item_t"))));
		builder.setCancelable(false);
		builder.setView(view);

		TextView donationNotice = (TextView)view.findViewById(MNHelpers.ResourceHelper.getResourceId(context, "id", "donateitemlabel"));
		donationNotice.setText(context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "mnstd_donation_select_an_item")));
		// Non-subscription codes show item and quantity spinners, and the quantity can only be
		// changed for 1001.
		if(app != 1356)
		{			
			spinner = (Spinner) view.findViewById(MNHelpers.ResourceHelper.getResourceId(context, "id", "spinner_itemname"));
			ArrayAdapter adapter = ArrayAdapter.createFromResource(view.getContext(),
					MNHelpers.ResourceHelper.getResourceId(context, "array", "mnstd_donation_items"), R.layout.mnstandard_donation_popup_spinner_label);        
			adapter.setDropDownViewResource(R.layout.mnstandard_donation_popup_spinner_item);
			spinner.setAdapter(adapter);

			spinner2 = (Spinner) view.findViewById(MNHelpers.ResourceHelper.getResourceId(context, "id", "spinner_itemqty"));
			ArrayAdapter adaptercount = ArrayAdapter.createFromResource(view.getContext(),
					MNHelpers.ResourceHelper.getResourceId(context, "array", "mnstd_donation_qty"), R.layout.mnstandard_donation_popup_spinner_label);
			adaptercount.setDropDownViewResource(R.layout.mnstandard_donation_popup_spinner_item);
			spinner2.setAdapter(adaptercount);

			if(app != 1001)
				spinner2.setEnabled(false);
			spinner2.setSelection(0);
		}
		else
		{				
			spinner = (Spinner) view.findViewById(R.id.spinner_itemname);
			ArrayAdapter adapter = ArrayAdapter.createFromResource(view.getContext(), 
					R.array.mnstd_subscriptions_items, R.layout.mnstandard_donation_popup_spinner_label);
			adapter.setDropDownViewResource(R.layout.mnstandard_donation_popup_spinner_item);
			spinner.setAdapter(adapter);			
		}	
		
		itemSpinner = spinner;
		promoCode = (EditText)view.findViewById(R.id.mn_promocode);
		itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(
					AdapterView<?> parent, View itemView,
					int position, long id) {
				// Choosing any item hides the promo code field.
				promoCode.setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(
					AdapterView<?> parent) {
			}
		});
		
		itemSpinner.setSelection(0);
		
		builder.setPositiveButton(R.string.mnstd_menu_purchase_positive,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				String productCode = promoCode.getText().toString();
				dismissDialog();

				int selectedItemNumber = itemSpinner.getSelectedItemPosition();				
				// Position 0 is treated as no real choice, so the dialog is shown again.
				if(selectedItemNumber == 0 || selectedItemNumber == -1) {
					showToast(R.string.mnstd_donateion_msg_wrong_item);
					showDonationDialog(activity, app);						
					return;
				}

				lastPurchaseTime = System.currentTimeMillis();
				
				// For example code 1001 with position 3 gives the in-app prefix followed by "003".
				// Only 1001 and 1356 go on to build a request.
				String thisItem = getProductPrefix(app) + "%03d";
				if(app == 1001 || app == 1356)	{
					thisItem = String.format(thisItem, selectedItemNumber);			
					// The confirmation time becomes the payload that verifyPurchase later matches.
					String postfix = String.valueOf(lastPurchaseTime);

					boolean isSubs = app == 1356;

					PurchaseRequest request = new PurchaseRequest();
					request.activity = activity;
					request.itemName = thisItem;
					request.payload = postfix;
					request.isSubscription = isSubs;
					
					isBillingIdle();
					
					// Runs after the 200 ms delay, and only if setup left pendingPurchase set;
					// otherwise the handler disposes billing.
					postMessageDelayed(MSG_EXECUTE_PURCHASE_FLOW, request);
				}		
			}
		});

		builder.setNegativeButton(R.string.mnstd_menu_purchase_negative,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {					
				dismissDialog();
				System.gc();
				return;
			}
		});

		// Stored statically, so further calls return early until dismissDialog clears it.
		dialog = builder.create();

		MNStdUtils.attachDialogStyler(
				activity,
				dialog, 
				MNStdUtils.createPressedStateDrawable(activity, 0xFFFF7F00), 
				2.0F,
				MNStdUtils.createPressedStateDrawable(activity, 0xFFC0C0C0), 
				1.0F,
				null, 
				0.0F);
		
		dialog.show();
	}
	
	public final synchronized void resetBilling()
	{
		synchronized(lock) {
			// Queued setup and restore work is dropped before disposal; execute and dispose
			// messages stay queued.
			this.cancelMessage(MSG_SETUP_BILLING);
			this.cancelMessage(MSG_RESTORE_INVENTORY);		
			disposeBilling();
		}
	}
	
	public final void cancelMessage(int what)
	{
		// Skipped on the isKindleFire path, where billing is not driven by these messages.
		if(MNHelpers.isKindleFire() == true) {
			return;
		}
		
		synchronized(lock) {
			handler.removeMessages(what);
		}
	}
	
	/**
	 * payload is sent only for in-app items, and activity launches the store intent and resolves
	 * string resources.
	 */
	public class PurchaseRequest
	{
		public Activity activity;
		public String itemName;
		public String payload;
		public boolean isSubscription;
	}
	
	public void showToast(int msgResourceID)
	{
		Toast.makeText(context, 
				context.getString(msgResourceID), Toast.LENGTH_LONG).show();	
	}

	/**
	 * Values of billingStatus; only the unknown status allows a new helper to be created.
	 */
	private static final int BILLING_STATUS_UNKNOWN = 0;
	private static final int BILLING_STATUS_SAFETYNET_NOT_SUPPORTED = -1;

	public final void dismissDialog()
	{
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * On the non-isKindleFire path initHelper recreates a disposed helper before it handles the
	 * result. lastPurchaseTime is cleared only afterwards, so any verifyPurchase run during that
	 * call still compares against the dialog's time.
	 */
	public synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean result = false;
		if(MNHelpers.isKindleFire() == true) {
			result = true;
		}
		else {			
			initHelper();
			result = ((BillingHelper)billingHelper).handleActivityResult(requestCode, resultCode, data);
		}
		lastPurchaseTime = 0;
		
		// Once the flow has finished, an idle helper is torn down.
		if(isBillingIdle() == true) {
			if(instance != null) {
				instance.resetBilling();
			}
		}
		
		return result;
	}
	
	
	public boolean verifyPurchase(BillingPurchase purchase, String expectedItemName) {
		String payload = purchase.developerPayload;
		// An empty payload passes, but a non-empty one must equal the stored time, for example
		// "1700" against 1700.
		if(TextUtils.isEmpty(payload) == false && payload.equals(String.valueOf(lastPurchaseTime)) == false) {
			return false;
		}
		
		if(purchase.sku.equals(expectedItemName) == false)
		{
			return false;
		}
		
		// Package names are compared case-insensitively against both the context and the cached
		// packageName.
		if(purchase.packageName.toLowerCase().equals(context.getPackageName().toLowerCase()) == false) {
			return false;
		}
		
		if(packageName.toLowerCase().equals(purchase.packageName.toLowerCase()) == false) {
			return false;
		}
		
		return true;
	}
	
	public static synchronized void removeListener(int code)
	{
		synchronized(lock) {
			// Removing the last listener also disposes an idle helper; unknown codes change
			// nothing.
			if(hasListeners() == true) {
				listeners.remove(code);
				
				if(hasListeners() == false) {
					if(isBillingIdle() == true) {
						if(instance != null) {
							instance.resetBilling();
						}
					}
				}
			}
		}
	}

	public final void notifyListeners(int status)
	{
		synchronized(lock) {
			Set<Map.Entry<Integer, IntCallback>> entrySet = listeners.entrySet(); 
				for(Map.Entry<Integer, IntCallback> anEntry : entrySet) {
				if(anEntry.getValue() != null) {
					anEntry.getValue().onResult(status);
				}
			}
		}
	}

	/**
	 * Unregisters the receiver, then, off the isKindleFire path, unbinds the service and clears
	 * the helper's references. A service that was not bound throws IllegalArgumentException, which
	 * is ignored.
	 */
	public static void disposeBilling()
	{
		if(billingHelper != null) {
			if(purchaseReceiver != null) {
				try {
					context.unregisterReceiver(purchaseReceiver);
				} catch(Exception ignored) {

				}

				purchaseReceiver = null;
			}
			
			if(MNHelpers.isKindleFire() == false) {
				((BillingHelper)billingHelper).setupDone = false;
				if(((BillingHelper)billingHelper).serviceConnection != null) {
					try {
						if(((BillingHelper)billingHelper).context != null) {
							((BillingHelper)billingHelper).context.unbindService(((BillingHelper)billingHelper).serviceConnection);
						}
					} catch(IllegalArgumentException e) {
					}
				}

				((BillingHelper)billingHelper).disposed = true;
				((BillingHelper)billingHelper).context = null;
				((BillingHelper)billingHelper).serviceConnection = null;
				((BillingHelper)billingHelper).service = null;
				((BillingHelper)billingHelper).purchaseListener = null;
			}

			// Cleared last, so getInstance and addListener see billing as gone and set it up again
			// on demand.
			billingHelper = null;
		}
	}

	public static synchronized boolean hasListeners()
	{
		synchronized(lock) {
			return listeners.size() > 0;
		}
	}
	
	/**
	 * A missing helper counts as idle. An async operation counts as idle only when it is
	 * "launchPurchaseFlow", so a running "queryInventory" returns false while an open purchase
	 * flow does not block disposal.
	 */
	public static boolean isBillingIdle()
	{
		if(MNHelpers.isKindleFire() == true) {
			if(billingHelper == null || (((BillingState)billingHelper) != null && ((BillingState)billingHelper).busy == false)) {
				return true;
			}
		}
		else {
			if(billingHelper == null || (((BillingHelper)billingHelper) != null && (((BillingHelper)billingHelper).asyncInProgress == false || (((BillingHelper)billingHelper).asyncInProgress == true && ((BillingHelper)billingHelper).asyncOperation.equalsIgnoreCase("launchPurchaseFlow"))))) {
				return true;
			}
			
		}
		
		return false;
	}
}
