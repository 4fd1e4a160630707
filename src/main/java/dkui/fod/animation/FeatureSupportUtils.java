/*
 * Reads device facts through reflection: the serial into DkuiTools.serial, and whether a named
 * feature is supported through OpFeatures.isSupport. The OpFeatures lookup runs when the class
 * loads, and again on demand if it left them null.
 */
package dkui.fod.animation;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.aod.hook.DkuiTools;
import app.feedback.alerts.HookUtils;

public class FeatureSupportUtils {
    public static Method getSerialMethod;
    public static Method isSupportMethod;
    public static Class<?> opFeaturesClass;
    public static Class<?> buildClass;

    static {
        FeatureSupportUtils.loadOpFeatures();
    }

    /**
     * If the reflective getSerial returns null or empty, Build.getSerial is called directly. If
     * either call throws, DkuiTools.serial keeps its old value.
     */
    public static void loadSerial() {
        try {
            buildClass = Class.forName("android.os.Build");
            getSerialMethod = buildClass.getDeclaredMethod("getSerial");
            String serial = (String) getSerialMethod.invoke(buildClass);
            DkuiTools.serial = HookUtils.isNullOrEmpty(serial)
                    ? Build.getSerial()
                    : serial;
        } catch (Exception e) {
        }
    }

    // Looks up the vendor feature check through reflection
    public static void loadOpFeatures() {
        try {
            opFeaturesClass = Class.forName("android.util.OpFeatures");
            isSupportMethod = opFeaturesClass.getDeclaredMethod("isSupport", int[].class);
        } catch (Exception e) {
        }
    }

    /**
     * Any failure returns false, including an OpFeatures class that still cannot be found or an
     * unknown feature name.
     */
    public static boolean isFeatureSupported(String feature) {
        try {
            if (opFeaturesClass == null || isSupportMethod == null) {
                FeatureSupportUtils.loadOpFeatures();
            }
            // The feature name is a static int field of OpFeatures
            Field featureField = opFeaturesClass.getDeclaredField(feature);
            isSupportMethod.setAccessible(true);
            featureField.setAccessible(true);
            // isSupport takes an int array, so the field's value is wrapped as a one-element array
            // inside the Object array passed to invoke.
            return (boolean) isSupportMethod.invoke(null, new Object[]{new int[]{featureField.getInt(null)}});
        } catch (Exception e) {
            return false;
        }
    }
}
