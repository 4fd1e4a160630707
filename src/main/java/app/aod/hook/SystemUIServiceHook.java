/*
 * Before the hooked SystemUI service method runs, it initializes the shared DkuiTools state from
 * the service context. After the method returns, it registers the broadcast mediator's receivers
 * for the dk actions and for feature data, and the phone state monitor's receiver. Each
 * registration step first removes an earlier registration, so repeated calls end with one
 * registration of each receiver.
 */
package app.aod.hook;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import app.broadcast.BroadcastMediator;
import app.broadcast.PhoneStateMonitor;
import app.ui.dialog.ShortcutHelper;

import de.robv.android.xposed.XC_MethodHook;

public final class SystemUIServiceHook extends XC_MethodHook {

	public void beforeHookedMethod(final MethodHookParam param) {
		Context context = (Context) param.thisObject;
		try {
			ShortcutHelper.logInfo("Initializing SystemUI managers");
			// Any exception is logged and not rethrown, so the service method still runs even when
			// initialization fails.
			DkuiTools.init(context);
		} catch (Exception e) {
			Log.d("DK:SystemUIService", "Error initializing SystemUI msg :", e);
		}
	}

	public void afterHookedMethod(final MethodHookParam param) {
		BroadcastMediator mediator = DkuiTools.broadcastMediator;
		Context context = mediator.context;
		if (context != null) {
			// Both mediator receivers and the monitor receiver are unregistered first, so the
			// registrations below do not stack up.
			if (mediator.registered) {
				context.unregisterReceiver(mediator.actionReceiver);
				mediator.context.unregisterReceiver(mediator.featureReceiver);
				PhoneStateMonitor phoneStateMonitor = mediator.state;
				if (phoneStateMonitor.registered) {
					phoneStateMonitor.context.getApplicationContext().unregisterReceiver(phoneStateMonitor.receiver);
					phoneStateMonitor.registered = false;
				}
				mediator.registered = false;
			}
			// The same filter object is reused on every call, and the five custom actions are
			// added to it before registration.
			mediator.filter.addAction("android.dk.ACTION_GET_SYSTEM");
			mediator.filter.addAction("android.dk.ACTION_SET_VALUE");
			mediator.filter.addAction("android.dk.ACTION_DO_SOMETHING");
			mediator.filter.addAction("android.dk.ACTION_DO_SOMETHING_SEC");
			mediator.filter.addAction("android.dk.ACTION_TAKE_SCREENSHOT");
			mediator.context.registerReceiver(mediator.actionReceiver, mediator.filter);
			mediator.registered = true;
			PhoneStateMonitor phoneStateMonitor = mediator.state;
			if (!phoneStateMonitor.registered) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
				filter.addAction("android.intent.action.PHONE_STATE");
				filter.addAction("android.intent.action.SCREEN_OFF");
				filter.addAction("android.intent.action.SCREEN_ON");
				filter.addAction("android.intent.action.USER_PRESENT");
				// The receiver is registered on the application context with the monitor's
				// handler, so its onReceive runs on that handler's thread.
				phoneStateMonitor.context.getApplicationContext().registerReceiver(phoneStateMonitor.receiver, filter, null, phoneStateMonitor.handler);
				phoneStateMonitor.registered = true;
			}
			IntentFilter filter = new IntentFilter("android.dk.ACTION_UPDATE_FEATURE_DATA");
			// The feature receiver gets its own filter, which holds only the feature data action.
			mediator.context.registerReceiver(mediator.featureReceiver, filter);
		} 
	}
}
