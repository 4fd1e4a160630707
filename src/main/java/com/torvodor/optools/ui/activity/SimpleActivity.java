/*
 * Hosts one fragment whose class and arguments arrive in the intent, and sets the toolbar title
 * from the intent or from saved state. createFragment builds the fragment by reflection from the
 * "FRAGMENT_CLASS" and "ARGS" extras and returns null on any failure.
 */
package com.torvodor.optools.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.account.ui.SwitchBarActivity;

public class SimpleActivity extends SwitchBarActivity {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        // Saved state takes precedence, because onSaveInstanceState stores the title the toolbar
        // currently shows.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("TITLE");
        }
        if (title != null) {
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TITLE", toolbar.getTitle().toString());
    }

    @Override
    @Nullable
    public Fragment createFragment() {

        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");

        try {
            Class cls = (Class) getIntent().getSerializableExtra("FRAGMENT_CLASS");
            // Only Fragment subclasses are built, and each needs a public no-argument constructor.
            if (cls != null && Fragment.class.isAssignableFrom(cls)) {
                Bundle args = intent.getBundleExtra("ARGS");
                Fragment fragment = (Fragment) cls.getConstructor().newInstance();
                if (args != null) {
                    // Gives the arguments the fragment's class loader, so Parcelable values of its
                    // own classes can be read back.
                    args.setClassLoader(fragment.getClass().getClassLoader());
                    fragment.setArguments(args);
                }
                return fragment;
            }
        } catch (Exception e) {
            // Any reflection failure is logged here, and null is returned.
            Log.e("SimpleActivity", "Unable to instantiate fragment " + " title = " + title, e);
        }

        return null;
    }

}
