/*
 * Holds fully qualified class names, each picked by SDK level when the interface is first
 * initialized. API 28 (P) and below get the first name and later versions get the second.
 */
package app.main.settings;

import android.os.Build;

public interface  SystemUiClassNames {
    String aodWindowManagerClass = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "com.ixlalor.aod.AodWindowManager": "com.ixlalor.aod.OpAodWindowManager";
    String fingerprintAnimationCtrlClass = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ?  "com.android.systemui.fingerprint.FingerprintAnimationCtrl" : "com.ixlalor.systemui.biometrics.OpFingerprintAnimationCtrl";
    String frameAnimationHelperClass = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "com.android.systemui.fingerprint.FrameAnimationHelper" : "com.ixlalor.systemui.biometrics.OpFrameAnimationHelper";
    String fingerprintDialogViewClass = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "com.android.systemui.fingerprint.FingerprintDialogView" : "com.ixlalor.systemui.biometrics.OpFingerprintDialogView";
    /**
     * Above P the name is a short class name, used as it stands.
     */
    String deviceKeyHandlerClass = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "com.android.server.policy.DeviceKeyHandler" : "com.android.server.policy.kth";
    String clientMonitorClass = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "com.android.server.fingerprint.ClientMonitor" : "com.android.server.biometrics.ClientMonitor";
    /**
     * The test here is written as greater than P with the branches swapped, which gives the same
     * split as the other fields.
     */
    String opClientMonitorClass = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? "com.android.server.biometrics.OpClientMonitor" : "com.android.server.fingerprint.ClientMonitor";

}
