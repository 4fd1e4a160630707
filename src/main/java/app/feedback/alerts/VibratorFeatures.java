/*
 * Exposes, read once at class load, whether the device reports a linear vibration motor feature.
 */
package app.feedback.alerts;

import dkui.fod.animation.FeatureSupportUtils;

public class VibratorFeatures {
    /**
     * 是否具备线性震动马达硬件特征
     */
    public static boolean hasLinearVibrationMotor = FeatureSupportUtils.isFeatureSupported("OP_FEATURE_X_LINEAR_VIBRATION_MOTOR");
}
