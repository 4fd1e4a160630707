/*
 * Reads a launcher's grid fields by reflection and may overwrite them from Settings.System values.
 * It reads columns, rows, hotseat count, all-apps columns and icon size. The constructor runs this
 * once. Grid overrides apply only when "dkui_launcher_enabled" is 1, and icon scaling has its own
 * switch.
 */
package dkui.fod.animation;

import android.content.Context;
import android.provider.Settings;

import app.ui.dialog.ShortcutHelper;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

public class LauncherGridSettings {
    public Context context;
    public int rows;
    public int columns;
    public int hotseatIcons;
    public Object launcher;
    public int allAppsColumns;
    public float iconSize;
    public float iconScale = 1.0f;

    public LauncherGridSettings(Context context, Object launcher) {
        this.context = context;
        this.launcher = launcher;
        applyGridSettings();
    }

    public boolean isIconScaleEnabled() {
        int settingInt = Settings.System.getInt(context.getContentResolver(), "dkui_launcher_icon_scale_enabled", 0);
        // Only an exact 1 enables scaling; any other stored number gives false.
        return settingInt == 1;
    }




    public void applyGridSettings() {
        Object foo = launcher;
        try {
            // The original values are saved first so that each override below falls back to the
            // launcher's own value when its setting is absent.
            allAppsColumns = XposedHelpers.getIntField(foo, "numAllAppsColumns");
            columns = XposedHelpers.getIntField(foo, "numColumns");
            hotseatIcons = XposedHelpers.getIntField(foo, "numHotseatIcons");
            rows = XposedHelpers.getIntField(foo, "numRows");
            iconSize = XposedHelpers.getFloatField(foo, "iconSize");

            if (Settings.System.getInt(context.getContentResolver(), "dkui_launcher_enabled", 0) == 1) {
                // For example, with numColumns 5 and no "dkui_launcher_x" stored, the field is
                // written back as 5.
                XposedHelpers.setIntField(foo, "numAllAppsColumns", Settings.System.getInt(context.getContentResolver(), "dkui_launcher_allapp_x", allAppsColumns));
                XposedHelpers.setIntField(foo, "numColumns", Settings.System.getInt(context.getContentResolver(), "dkui_launcher_x", columns));
                XposedHelpers.setIntField(foo, "numHotseatIcons", Settings.System.getInt(context.getContentResolver(), "dkui_launcher_tary", hotseatIcons));
                XposedHelpers.setIntField(foo, "numRows", Settings.System.getInt(context.getContentResolver(), "dkui_launcher_y", rows));
            }

            if (isIconScaleEnabled()) {
                iconScale = DkuiUtils.getSettingFloat(context, "dkui_launcher_icon_scale", 1.0f);
                // The scale multiplies the size read at the start of this call; for example, 48 ×
                // 1.25 gives 60.
                XposedHelpers.setFloatField(foo, "iconSize", iconSize * iconScale);
            }

        } catch (Exception e) {
            ShortcutHelper.logInfo("Profile eeeeee");
            XposedBridge.log(e);
        }
    }
}
