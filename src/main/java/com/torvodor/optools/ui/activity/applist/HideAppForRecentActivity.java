/*
 * Whitelist screen, built on WhiteListActivity, for apps hidden from the recents list, with a
 * dismissible tips panel on top. initData sets the title, log tag and setting source and prepares
 * the tooltip. The menu item with id 1 shows the tooltip, and a back press hides it before normal
 * back handling runs. The menu and back handlers read tooltipView, which initData assigns, so they
 * expect initData to have run first.
 */
package com.torvodor.optools.ui.activity.applist;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.applist.ui.HideRecentClickListener;
import app.applist.ui.WhiteListActivity;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.widget.OPTooltipView;

public class HideAppForRecentActivity extends WhiteListActivity {
    public OPTooltipView tooltipView;

    @Override
    public void onAddClick() {
        launchAddWhiteApp(R.string.hide_apps_from_recents_add);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.tips)
                .setIcon(R.drawable.ic_prompt)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public void initData() {
        logTag = HideAppForRecentActivity.class.getSimpleName();
        setToolbarTitleRes(R.string.hide_apps_from_recents_title);

        tooltipView = findViewById(R.id.tooltip);

        tooltipView.setTextSize(17);
        tooltipView.setmMessage(getString(R.string.hide_apps_from_recents_tips));
        final TextView messageView = tooltipView.messageView;
        if (messageView != null) {
            messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // The OK button reuses the tooltip's negative button slot, and its listener is attached
        // whether or not the button ends up visible.
        final String okText = getString(android.R.string.ok);
        final HideRecentClickListener okListener = new HideRecentClickListener(this);
        // The button is only shown when it has a label
        if (!TextUtils.isEmpty(okText)) {
            tooltipView.negativeButton.setVisibility(View.VISIBLE);
            tooltipView.negativeButton.setText(okText);
        } else {
            tooltipView.negativeButton.setVisibility(View.GONE);
        }
        tooltipView.negativeButton.setOnClickListener(okListener);
        tooltipView.arrowHeight = 0;
        tooltipView.arrowWidth = 0;

        setSettingSource(1, "hide_from_recents_list_xp", "");
    }

    @Override
    public boolean onAddLongClick() {
        return false;
    }

    @Override
    public void onWhiteListChanged(String content) {
    }

    @Override
    public void onBackPressed() {
        // Any visibility other than GONE, including INVISIBLE, counts as showing, so the first
        // back press only hides the tooltip and a second one leaves the screen.
        if (tooltipView.getVisibility() != View.GONE) {
            tooltipView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Id 1 must match the item added in onCreateOptionsMenu; the event still goes on to the
        // base class after the tooltip is shown.
        if (item.getItemId() == 1) {
            tooltipView.setVisibility(View.VISIBLE);
        }
        return super.onOptionsItemSelected(item);
    }
}
