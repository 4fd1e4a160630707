/*
 * An abstract activity base whose onCreate inflates the subclass layout from getLayoutResId and
 * finds its toolbar. When the feature flag is off it recolours the toolbar and status bar. It then
 * installs the toolbar as the support action bar with an up arrow and finally calls initViews. The
 * up arrow is routed to onBackPressed in onOptionsItemSelected.
 */
package app.settings.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;

import app.ui.dialog.PrefsHelper;

public abstract class ToolbarActivity extends AppCompatActivity
{

    public String tag = getClass().getSimpleName();
    public Context context;
    public Toolbar toolbar;
    public final PrefsHelper prefs = DkuiApplication.prefs;

    /**
     * Copied from DkuiApplication.featureEnabled when the activity is constructed. When it is
     * false, onCreate gives the toolbar and status bar the colorOnError colour.
     */
    public boolean isTinted = DkuiApplication.featureEnabled;

    public abstract void initViews();

    public abstract int getLayoutResId();

    public void setToolbarTitle(String title)
    {
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
    }

    public void setToolbarTitleRes(int title)
    {
        setToolbarTitle(getString(title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must contain a Toolbar with id toolbar, because the toolbar is looked up and
        // used right after this.
        setContentView(getLayoutResId());
        context = this;
        toolbar = findViewById(R.id.toolbar);

        if (!isTinted) {
            int tint = ContextCompat.getColor(context, R.color.colorOnError);
            toolbar.setBackgroundColor(tint);
            getWindow().setStatusBarColor(tint);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs last, so subclass setup can rely on context, the toolbar and the action bar being
        // ready.
        initViews();  // custom class implementation
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true consumes the up-arrow event, so the superclass never handles it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
