/*
 * An abstract fragment base that, in onCreate, stores the fragment's context and creates a
 * PermissionHelper bound to this fragment, then hands permission results to that helper. It also
 * exposes the app-wide PrefsHelper taken from DkuiApplication.prefs when the fragment is
 * constructed.
 */
package app.settings.preferences;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvodor.optools.DkuiApplication;

import app.ui.dialog.PermissionHelper;
import app.ui.dialog.PrefsHelper;

// Base fragment holding the context, the preferences and a permission helper
public abstract class BaseFragment extends Fragment
{
    public PrefsHelper appSettings = DkuiApplication.prefs;
    public static String TAG = "BaseFragment";

    public Context context;

    public PermissionHelper permissionHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        context = getContext();
        // Both fields are set before super.onCreate, so subclasses can use them once their own
        // call to super.onCreate returns.
        permissionHelper = new PermissionHelper(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult)
    {
        // Only the request code and permission names reach the helper. The grant results array is
        // not passed on.
        permissionHelper.onPermissionResult(requestCode, permissions);
    }

}
