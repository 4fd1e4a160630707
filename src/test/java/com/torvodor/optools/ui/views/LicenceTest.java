/*
 * Checks the pro licence flow under Robolectric against a LicenceServerStandIn. Before each test,
 * its url and a reg_key of ANYKEY123 go into default preferences. open shows a page in
 * SimpleActivity by passing the page's fragment class in the intent. The tests run SettingsService
 * by hand through runStartedService, wait on SettingsFragment.registerState, and check the status
 * title, the server's request count and that no pro or cloud user status appeared.
 */
package com.torvodor.optools.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.torvodor.optools.R;
import com.torvodor.optools.Wait;
import com.torvodor.optools.ui.activity.SimpleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.main.ui.settings.SettingsFragment;
import app.donate.dialog.ActionDialogFragment;
import app.settings.item.CloudUser;
import app.ui.settings.AutoAnswerFragment;
import dkui.fod.animation.DkuiUtils;
import standin.LicenceServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    LicenceServerStandIn licence;
    Application app;

    @Before
    public void start() throws Exception {
        licence = new LicenceServerStandIn(0);
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before any page reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingsService.SERVER_URL_KEY, licence.url()).putString("reg_key", "ANYKEY123").commit();
    }

    @After
    public void stop() {
        licence.stop();
    }

    static SimpleActivity open(Class<? extends Fragment> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class);
        intent.putExtra("TITLE", "t");
        intent.putExtra("FRAGMENT_CLASS", page);
        SimpleActivity activity = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the service the app asked for, as the system would. */
    void runStartedService() {
        // getNextStartedService removes the intent it returns, so each call runs one request; a
        // page that never asked fails assertNotNull.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // No flags and start id 1, with the recorded intent.
        Robolectric.buildService(SettingsService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void gateLeadsToTheActivationPageWhoseCheckTheServerRefuses() {
        SimpleActivity gated = open(AutoAnswerFragment.class);
        ActionDialogFragment gate = (ActionDialogFragment) gated.getSupportFragmentManager().findFragmentByTag("start_dialog");
        assertEquals(2, gate.type);
        ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the gate only records a start of SimpleActivity with SettingsFragment, so the
        // test opens that page itself next.
        Intent next = shadowOf(gated).getNextStartedActivity();
        assertEquals(SettingsFragment.class, next.getSerializableExtra("FRAGMENT_CLASS"));

        SimpleActivity page = open(SettingsFragment.class);
        SettingsFragment fragment = (SettingsFragment) page.getSupportFragmentManager().getFragments().get(0);
        // Advancing the clock a second lets delayed work the page posted run first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        runStartedService();
        Wait.until(() -> fragment.registerState == 2);
        assertEquals(app.getString(R.string.pro_no), String.valueOf(fragment.statusPreference.getTitle()));
        // Exactly one check reached the server, and neither pro status nor a valid cloud user
        // followed.
        assertEquals(1, licence.requests);
        assertFalse(DkuiUtils.isToolsUser(app));
        assertFalse(CloudUser.isCurrentUserValid());
    }

    @Test
    public void registrationIsRefusedAndNothingIsStored() {
        SimpleActivity page = open(SettingsFragment.class);
        SettingsFragment fragment = (SettingsFragment) page.getSupportFragmentManager().getFragments().get(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Drops the starts queued while the page opened, so the service run below is the one the
        // key caused.
        shadowOf(app).clearStartedServices();
        // Called directly, it opens editDialog for regPreference without a view click.
        fragment.onPreferenceTreeClick(fragment.regPreference);
        android.widget.EditText key = (android.widget.EditText) ((android.view.ViewGroup) fragment.editDialog.findViewById(R.id.edittext_container)).getChildAt(0);
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, key.getInputType() & android.text.InputType.TYPE_MASK_CLASS);
        key.setText("ABC-123 x");
        // The field drops the dash and the space, so ABC-123 x is kept as ABC123x.
        assertEquals("ABC123x", key.getText().toString());
        fragment.editDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        Wait.until(() -> fragment.registerState == 3);
        // reg_key keeps the value from start, so the refused key was never stored.
        assertEquals("ANYKEY123", PreferenceManager.getDefaultSharedPreferences(app).getString("reg_key", ""));
        assertEquals(app.getString(R.string.pro_no), String.valueOf(fragment.statusPreference.getTitle()));
    }
}
