/*
 * Starts MainActivity under Robolectric once SystemUI has the module loaded, lays the window out
 * at a fixed size and prints a text picture of the screen. The picture holds the title, the
 * toolbar's visible texts, the rows of the current fragment when it is a preference page, and the
 * navigation tab titles. texts walks the view tree and rows walks the preference tree, both depth
 * first, and each appends one line per item.
 */
package com.torvodor.optools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does, under Robolectric, with the module running in a played
 * SystemUI so that the start handshake is answered, and prints what the screen shows.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Throwable {
        Module.startSystemUi();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posted to the main looper before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // An exact 1080 by 4000 pass gives every view a size and position before its text is
        // collected.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
        StringBuilder screen = new StringBuilder("== " + activity.getTitle() + " ==\n");
        texts(activity.findViewById(R.id.toolbar), screen);
        // Rows are printed only when the current fragment is a preference page; any other fragment
        // adds nothing here.
        if (activity.currentFragment instanceof PreferenceFragmentCompat) {
            rows(((PreferenceFragmentCompat) activity.currentFragment).getPreferenceScreen(), screen);
        }
        Menu tabs = activity.navigationView.getMenu();
        screen.append("tabs:");
        for (int i = 0; i < tabs.size(); i++) screen.append(" [").append(tabs.getItem(i).getTitle()).append(']');
        System.out.println(screen);
    }

    static void texts(View view, StringBuilder out) {
        // Visibility is checked only on the TextView itself, so the children of a hidden ViewGroup
        // are still walked and may be printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static void rows(PreferenceGroup group, StringBuilder out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            // A hidden preference is skipped together with its whole subtree, unlike texts, which
            // still walks hidden parents.
            if (!group.getPreference(i).isVisible()) continue;
            out.append("  ").append(group.getPreference(i).getTitle()).append('\n');
            if (group.getPreference(i) instanceof PreferenceGroup) rows((PreferenceGroup) group.getPreference(i), out);
        }
    }
}
