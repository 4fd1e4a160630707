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
			DkuiTools.init(context);
		} catch (Exception e) {
			Log.d("DK:SystemUIService", "Error initializing SystemUI msg :", e);
		}
	}

	public void afterHookedMethod(final MethodHookParam param) {
		BroadcastMediator alarmManager = DkuiTools.broadcastMediator;
		Context context = alarmManager.context;
		if (context != null) {
			if (alarmManager.registered) {
				context.unregisterReceiver(alarmManager.actionReceiver);
				alarmManager.context.unregisterReceiver(alarmManager.featureReceiver);
				PhoneStateMonitor phoneStateMonitor = alarmManager.state;
				if (phoneStateMonitor.registered) {
					phoneStateMonitor.context.getApplicationContext().unregisterReceiver(phoneStateMonitor.receiver);
					phoneStateMonitor.registered = false;
				}
				alarmManager.registered = false;
			}
			alarmManager.filter.addAction("android.dk.ACTION_GET_SYSTEM");
			alarmManager.filter.addAction("android.dk.ACTION_SET_VALUE");
			alarmManager.filter.addAction("android.dk.ACTION_DO_SOMETHING");
			alarmManager.filter.addAction("android.dk.ACTION_DO_SOMETHING_SEC");
			alarmManager.filter.addAction("android.dk.ACTION_TAKE_SCREENSHOT");
			alarmManager.context.registerReceiver(alarmManager.actionReceiver, alarmManager.filter);
			alarmManager.registered = true;
			PhoneStateMonitor phoneStateMonitor = alarmManager.state;
			if (!phoneStateMonitor.registered) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
				filter.addAction("android.intent.action.PHONE_STATE");
				filter.addAction("android.intent.action.SCREEN_OFF");
				filter.addAction("android.intent.action.SCREEN_ON");
				filter.addAction("android.intent.action.USER_PRESENT");
				phoneStateMonitor.context.getApplicationContext().registerReceiver(phoneStateMonitor.receiver, filter, null, phoneStateMonitor.handler);
				phoneStateMonitor.registered = true;
			}
			IntentFilter filter = new IntentFilter("android.dk.ACTION_UPDATE_FEATURE_DATA");
			alarmManager.context.registerReceiver(alarmManager.featureReceiver, filter);
		} 
	}
}
