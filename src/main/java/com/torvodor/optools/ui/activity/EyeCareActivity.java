/*
 * Settings screen for eye care: the SwitchBarActivity base hosts a new EyeCareFragment, and the
 * toolbar title is set after the base views are initialised.
 */
package com.torvodor.optools.ui.activity;

import androidx.fragment.app.Fragment;

import com.torvodor.optools.R;

import app.ui.settings.EyeCareFragment;
import app.account.ui.SwitchBarActivity;

public class EyeCareActivity extends SwitchBarActivity {

    @Override
    public Fragment createFragment() {
        return new EyeCareFragment();
    }

    @Override
    public void initViews() {
        super.initViews();
        setToolbarTitle(getString(R.string.dkui_eyecare_title));
    }
}
