/*
 * Abstract base activity that hosts a single fragment in fragment_content below a switch bar.
 * Subclasses supply that fragment through createFragment. When the fragment is a
 * FodAnimationFragment, back presses are routed through it first.
 */
package app.account.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.widget.switchbar.SwitchBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.settings.preferences.ToolbarActivity;
import app.main.core.ui.settings.FodAnimationFragment;

public abstract class SwitchBarActivity extends ToolbarActivity{
    /**
     * Set in initViews, so it is null before that runs.
     */
    public SwitchBar switchBar;
    /**
     * Null if createFragment returned null, in which case back presses go straight to the default
     * handling.
     */
    public Fragment fragment;

    @Override
    public void onBackPressed() {
        // An expanded bottom sheet is collapsed first; otherwise the fragment decides whether to leave
        if(fragment!=null && fragment instanceof FodAnimationFragment){
            FodAnimationFragment owner= (FodAnimationFragment) fragment;
            boolean finish=true;
            BottomSheetBehavior behavior=owner.sheetBehavior;
            if(behavior!=null && behavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
                owner.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                finish=false;
            }else {
                // A false result from confirmLeave keeps the activity open.
                finish=owner.confirmLeave(true);
            }
            if(!finish){
                return;
            }
        }
        // Reached when the fragment is not a FodAnimationFragment, or when it agreed to close.
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_activity_main;
    }

    @Override
    public void initViews(){
        switchBar=findViewById(R.id.switch_bar);
        FragmentManager fm=getSupportFragmentManager();
        // An already attached fragment, such as one restored after recreation, is reused so a
        // second copy is not added.
        fragment=fm.findFragmentById(R.id.fragment_content);
        if(fragment==null){
            fragment=createFragment();
            if(fragment==null){
                // With no fragment to show, the activity closes instead of showing an empty
                // container.
                finish();
            }else {
                fm.beginTransaction().add(R.id.fragment_content, fragment).commit();
            }
        }
    }
    /**
     * Called only when no fragment is already attached to the container; returning null finishes
     * the activity.
     */
    public abstract Fragment createFragment();
}
