/*
 * Turns broadcasts from a companion app into actions inside the host process. actionReceiver
 * answers a support query through a ResultReceiver, writes settings, sets system properties, sets
 * the screenshot delay or runs a named command. FeatureReceiver applies feature beans to static
 * state in HookUtils and drives the visualizer manager. Both receivers use the outer context and
 * powerManager, so those must be set before broadcasts arrive. Actions are matched by exact string
 * equality, and any other action is only logged.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Process;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

import app.aod.hook.DkuiTools;
import app.core.ui.settings.beans.AutoAnswerBean;
import app.core.ui.settings.beans.CallFlashlightBean;
import app.core.ui.settings.beans.MusicVisualizerBean;
import app.feedback.alerts.HookUtils;
import dkui.fod.animation.DkuiUtils;
import visualizer.overlay.StopVisualizerTask;
import visualizer.overlay.VisualizerDialog;
import visualizer.overlay.VisualizerManager;
import visualizer.overlay.VisualizerService;

public class BroadcastMediator {
	
	public Context context;
	public PowerManager powerManager;
    public PhoneStateMonitor state;
	public boolean registered;
    public BroadcastReceiver featureReceiver = new FeatureReceiver();
    public BroadcastReceiver actionReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d("DK:BroadcastMediator", " action = "+action);
			// The reply uses result code 100 and carries two strings; nothing is sent when the
			// intent has no "receiver" extra.
			if("android.dk.ACTION_GET_SYSTEM".equals(action)) {
				if(intent.hasExtra("receiver")){
					ResultReceiver result = intent.getParcelableExtra("receiver");
					Bundle bundle = new Bundle();
					bundle.putString("support_s", DkuiTools.supportSystem);
					bundle.putString("support_v", DkuiTools.supportVersion);
					result.send(100, bundle);
				}
			} else if("android.dk.ACTION_SET_VALUE".equals(action)) {
				final ContentResolver system = BroadcastMediator.this.context.getContentResolver();
				final String mode = intent.getStringExtra("set_mode");
				final String key = intent.getStringExtra("set_key");
				final String sv = intent.getStringExtra("set_svalue");
				// -6 marks a missing extra, so an int or float of exactly -6 can never be written.
				// Only one value is written per broadcast: string first, then int, then float.
				// Example: set_svalue absent, set_ivalue 3, set_mode "secure" gives
				// Settings.Secure.putInt(key, 3).
				final int iv = intent.getIntExtra("set_ivalue", -6);
				final float fv = intent.getFloatExtra("set_fvalue", -6);
				// String values always go to Settings.System, whatever the mode.
				if(sv != null) {
					Settings.System.putString(system, key, sv);
				} else if(iv != -6) {
					// Int writes honour only "secure" and float writes only "global"; any other
					// mode, or none, falls back to Settings.System.
					if("secure".equals(mode)) Settings.Secure.putInt(system, key, iv);
					else  Settings.System.putInt(system, key, iv);
				} else if(fv != -6) {
					if("global".equals(mode)) Settings.Global.putFloat(system,key,fv);
					else  Settings.System.putFloat(system, key, fv);
				}
			} else if("android.dk.ACTION_DO_SOMETHING_SEC".equals(action)) {
				// SystemUI runs with the system uid, so it may set the persist.sys properties the
				// app asks for; SystemProperties is hidden API.
				try {
					Class.forName("android.os.SystemProperties").getMethod("set", String.class, String.class)
							.invoke(null, intent.getStringExtra("key"), intent.getStringExtra("value"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if("android.dk.ACTION_TAKE_SCREENSHOT".equals(action)) {
				// A missing delay_time extra writes 0.
				Settings.System.putInt(BroadcastMediator.this.context.getContentResolver(), "delay_take_screenshot",
						intent.getIntExtra("delay_time", 0));
			} else if("android.dk.ACTION_DO_SOMETHING".equals(action) && intent.hasExtra("what")){
				String wh = intent.getStringExtra("what");
				
				if("startQQ".equals(wh)) {
					Context ctxt = BroadcastMediator.this.context;
					Intent qq = new Intent();
					// Starts a fixed activity in another package. NEW_TASK is set because the
					// context is not an activity; if that package is absent, startActivity throws
					// and a short toast is shown.
					qq.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.biz.qrcode.activity.ScannerActivity"));
					qq.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					qq.setAction(Intent.ACTION_VIEW);
					try {
						ctxt.startActivity(qq);
					} catch(Exception e){ e.printStackTrace();
						Toast.makeText(ctxt.getApplicationContext(), "好像还没有安装QQ耶~", Toast.LENGTH_SHORT).show();
					}
				} else if("restart_ui".equals(wh)){
					// Ends the current process at once, so nothing after this line runs.
					Process.killProcess(Process.myPid());
				} else if ("lockScreen".equals(wh)){
					// Without a PowerManager the lock request is dropped silently.
					if(powerManager == null) return;
					// goToSleep is hidden API, so it is called by reflection
					try {
						Method method = powerManager.getClass().getMethod("goToSleep", long.class);
						// goToSleep takes an uptime-based timestamp, so the current uptimeMillis
						// is passed.
						method.invoke(powerManager, SystemClock.uptimeMillis());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
			}
		}
		
	};
	public final IntentFilter filter = new IntentFilter();
	
	/**
	 * Handles only ACTION_UPDATE_FEATURE_DATA carrying "data_bean"; the bean's runtime type
	 * chooses the target, and beans of any other type are ignored.
	 */
	public class FeatureReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d("DK:BroadcastMediator", " action = "+action);
			if("android.dk.ACTION_UPDATE_FEATURE_DATA".equals(action) && intent.hasExtra("data_bean")) {
				Parcelable bean = intent.getParcelableExtra("data_bean");
				if(bean instanceof CallFlashlightBean) {
					// Replaces the static reference that other code reads, so the newest bean
					// wins.
					HookUtils.callFlashlightBean = (CallFlashlightBean) bean;
				} else if(bean instanceof AutoAnswerBean){
					HookUtils.updateHeadsetMode((AutoAnswerBean) bean);
				} else if(bean instanceof MusicVisualizerBean){
					// If "updateEnabled" is absent the bean only restyles the current view and
					// does not start or stop anything.
					boolean callback = false;
					if(intent.hasExtra("updateEnabled")){
						callback = intent.getBooleanExtra("updateEnabled", false);
					}
					MusicVisualizerBean visualizerBean = (MusicVisualizerBean) bean;
					VisualizerManager manager = HookUtils.visualizerManager;
					// With no manager yet, the bean is dropped entirely, including its enabled
					// flag.
					if(manager != null) {
						manager.themeHolder = visualizerBean;
						if(callback) {
							// store the bean's state, then stop or start the visualizer
							DkuiUtils.putInt(manager.context, "music_visualizer_enabled", visualizerBean.enabled ? 1 : 0);
							if(!visualizerBean.enabled) {
								// Work runs inline on the main thread; otherwise it is posted to
								// the manager's handler so it runs on that handler's thread.
								if(manager.isMainThread()) {
									Log.d(VisualizerManager.TAG, "doStopVisualizer");
									VisualizerDialog dialog = manager.dialog;
									if(dialog != null) {
										dialog.stopVisualizer();
									}
									manager.showing = false;
									manager.setCallbackEnabled(false);
								} else {
									manager.handler.post(new StopVisualizerTask(manager));
								}
							} else if(manager.isMainThread()) {
								manager.startVisualizer();
							} else {
								manager.handler.post(() -> manager.startVisualizer());
							}
						} else {
							// The new bean is pushed into the live view and refreshed; nothing
							// happens if no dialog or view exists.
							VisualizerDialog dialog = manager.dialog;
							if(dialog != null) {
								VisualizerService view = dialog.visualizerView;
								if(view != null) {
									view.bean = visualizerBean;
									view.refresh();
								}
							}
						}
					}
				}
			} 
			
		}
		
	}
	
}
