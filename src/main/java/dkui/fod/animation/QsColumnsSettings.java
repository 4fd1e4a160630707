/*
 * The constructor registers a content observer for qs_columns_num on the shared main handler. Each
 * change re-reads the count, then reflectively calls the target's updateResources and, when
 * mCustomizePanel is present, its page manager's recalcEditPage. columnsCount is static, so the
 * value written last by any instance is the one every reader sees. Each instance registers its own
 * observer, and this class never unregisters it.
 */
package dkui.fod.animation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import de.robv.android.xposed.XposedHelpers;

import app.crash.ThemeConstants;
import app.aod.hook.DkuiTools;

/**
 * Holds the quick settings column count in the static columnsCount, which every instance shares.
 * It refreshes the target whenever qs_columns_num changes.
 */
public class QsColumnsSettings {
 	public Context context ;
 	public Handler handler ;
    public QsColumnsSettings.ColumnsNumObserver observer ;
  	public Object target ;
 	public static int columnsCount ;
 	
	public QsColumnsSettings(Context context,Object target){
 		// onChange runs on the thread of DkuiTools.mainHandler.
 		handler = DkuiTools.mainHandler ;
	    this.context = context ;
	    this.target = target ; 	 
        observer = new QsColumnsSettings.ColumnsNumObserver(handler);
        // register() reads the current setting, so columnsCount holds the column count (default 4)
        // once construction ends.
        observer.register();
	}
    public final class ColumnsNumObserver extends ContentObserver {
        public ColumnsNumObserver(Handler h) {
            super(h);
        }
        public void register() {
            ContentResolver resolver = context.getContentResolver();
            // notifyForDescendants is false, so only this exact settings URI triggers onChange.
            resolver.registerContentObserver(
                    Settings.System.getUriFor("qs_columns_num"),
                    false, this);
            // Example: an absent setting gives 4, and a stored 6 gives 6.
            columnsCount = DkuiUtils.getSettingInt(context, "qs_columns_num", 4);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // columnsCount is updated before updateResources is called, so anything that reads
                // it during that call sees the new value.
                columnsCount = DkuiUtils.getSettingInt(context, "qs_columns_num", 4);
                // If the target lacks updateResources, callMethod throws and the outer catch
                // prints it, but columnsCount has already changed.
                XposedHelpers.callMethod(target, "updateResources");
                Object panel = XposedHelpers.getObjectField(target, "mCustomizePanel");
                if (panel != null) {
                    // The edit page is recalculated only on SDK 29 and above. A missing page
                    // manager class or method is ignored, and any other failure is printed.
                    if(ThemeConstants.sdkInt >= 29) {
                        try {
                            Object manager = XposedHelpers.getObjectField(panel, "mPageManager");
                            XposedHelpers.callMethod(manager, "recalcEditPage");
                        } catch (NoSuchMethodError | XposedHelpers.ClassNotFoundError e) {
                            // ignored when the page manager or its method is missing
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are printed rather than rethrown, so the observer stays registered and
                // reacts to the next change.
                e.printStackTrace();
            }
        }
    }

}
