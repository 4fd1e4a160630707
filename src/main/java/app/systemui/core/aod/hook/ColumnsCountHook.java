/*
 * After the hooked method returns, a nonzero column count from QsColumnsSettings overwrites the
 * view's mColumns and a relayout is requested.
 */
package app.systemui.core.aod.hook;

import android.view.ViewGroup;

import dkui.fod.animation.QsColumnsSettings;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class ColumnsCountHook extends XC_MethodHook {
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        // A configured column count of 0 leaves the system value untouched
        int columnsCount = QsColumnsSettings.columnsCount;
        if (columnsCount != 0) {
            XposedHelpers.setIntField(param.thisObject, "mColumns", columnsCount);
            ((ViewGroup) param.thisObject).requestLayout();
            // The hooked method's return value is forced to true whenever a configured count was
            // applied.
            param.setResult(true);
        }
    }
}
