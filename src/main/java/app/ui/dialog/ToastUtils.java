/*
 * Shows toasts through one shared static Toast. Each show method first calls cancelToast, which
 * cancels currentToast and sets it to null, so the null check that follows goes to the create
 * branch. showLongToast and showShortToast ignore their context argument and go through the
 * application object. All callers share the single currentToast field.
 */
package app.ui.dialog;

import android.content.Context;
import android.widget.Toast;

import com.torvodor.optools.DkuiApplication;

/**
 * Keeps at most one toast on screen: every show cancels the current toast first.
 */
public class ToastUtils {
    /**
     * This field is public, so code outside this class can also read, cancel or replace it.
     */
    public static Toast currentToast;

    public static void showToast(Context context, int stringId, int duration){
        cancelToast();

        if(currentToast == null){
            // Uses the application context so the static field never holds on to an activity.
            currentToast = Toast.makeText(context.getApplicationContext(), stringId, duration);
        } else {
            currentToast.setText(context.getResources().getString(stringId));
            currentToast.setDuration(duration);
        }
        currentToast.show();
    }

    public static void showToastMessage(Context context, String message, int duration){
        cancelToast();

        if(currentToast == null){
            currentToast = Toast.makeText(context.getApplicationContext(), message, duration);
        } else {
            currentToast.setText(message);
            currentToast.setDuration(duration);
        }

        currentToast.show();
    }


    public static void cancelToast(){
        if (currentToast != null){
            currentToast.cancel();
            currentToast = null;
        }
    }

    /**
     * The context argument is not used; the toast always comes from DkuiApplication.app.
     */
    public static void showLongToast(Context context, String message) {
        ToastUtils.showToastMessage(DkuiApplication.app, message, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, int stringId) {
        // stringId must be a string resource id, because showToast resolves it as text.
        ToastUtils.showToast(DkuiApplication.app, stringId, Toast.LENGTH_SHORT);
    }
}
