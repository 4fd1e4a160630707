/*
 * Hosts each page of the me tab in SimpleActivity and follows where its rows lead: the pro status
 * title, the page a click asks SimpleActivity to host next, and the donate dialogs kept in the
 * fragment manager under their tags. open stores the latest activity in a field. nextPage consumes
 * one started intent from that activity, so each click that starts a page is followed by exactly
 * one nextPage call.
 */
package app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.SimpleActivity;
import com.torvodor.optools.ui.widget.DonateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.donate.dialog.ActionDialogFragment;
import app.donate.dialog.DonateDialogFragment;

/** The "me" tab's pages: pro status, about, licences, thanks and the donate dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MePagesTest {
    /**
     * Replaced on every open; nextPage and the dialog lookups always use the page opened last.
     */
    SimpleActivity activity;

    /**
     * Unlike the home-tab helper, this one does no measure and layout pass; these pages are driven
     * through their preference objects.
     */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T open(Class<T> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("TITLE", "t").putExtra("FRAGMENT_CLASS", page);
        activity = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Takes the next started intent from the activity's shadow and returns its FRAGMENT_CLASS
     * extra; it throws a NullPointerException if nothing was started.
     */
    Class<?> nextPage() {
        return (Class<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("FRAGMENT_CLASS");
    }

    @Test
    public void meTabShowsTheStateAndLeadsToAccountAndAbout() {
        ProAccountFragment me = open(ProAccountFragment.class);
        // With no pro account, the status row's title is the pro_no string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pro_no), String.valueOf(me.statusPreference.getTitle()));
        assertEquals("com.torvodor.optools.ui.activity.AccountActivity",
                me.findPreference("account").getIntent().getComponent().getClassName());
        // Clicking about starts SimpleActivity again with AboutFragment as its page.
        me.onPreferenceTreeClick(me.findPreference("about"));
        assertEquals(AboutFragment.class, nextPage());
    }

    @Test
    public void aboutOpensLicencesThanksAndTheDonateDialog() {
        AboutFragment about = open(AboutFragment.class);
        about.onPreferenceTreeClick(about.openSourcePreference);
        assertEquals(LicenseFragment.class, nextPage());
        about.onPreferenceTreeClick(about.thankPreference);
        assertEquals(ThankPreferenceFragment.class, nextPage());
        assertNotNull(open(ThankPreferenceFragment.class).getPreferenceScreen());
        assertNotNull(open(LicenseFragment.class).getPreferenceScreen());

        about = open(AboutFragment.class);
        about.onPreferenceTreeClick(about.donatePreference);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        ActionDialogFragment donate = (ActionDialogFragment) fm.findFragmentByTag("start_dialog");
        // The donate dialog opened from about is type -2, while MainActivityTest sees type 1 for
        // the startup dialog under the same tag.
        assertEquals(-2, donate.type);
        // The tiles are reached by walking the dialog's view tree, since only the dialog object is
        // at hand.
        DonateView tiles = findDonateView(((AlertDialog) donate.getDialog()).getWindow().getDecorView());
        tiles.wechatView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DonateDialogFragment qr = (DonateDialogFragment) fm.findFragmentByTag("donate_dialog");
        assertEquals("wechat_donate", qr.type);
        assertTrue(qr.getDialog().isShowing());
        ((AlertDialog) donate.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the donate dialog's positive button must leave the hosting activity running.
        assertFalse(activity.isFinishing());
    }

    /**
     * Depth-first search: returns the view itself if it is a DonateView, otherwise the first match
     * among its children in child order, or null when none matches.
     */
    static DonateView findDonateView(View view) {
        if (view instanceof DonateView) return (DonateView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                DonateView found = findDonateView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
