/*
 * A LinearLayout that sets itself as the click listener for its inflated child views and turns
 * each click into an action. onFinishInflate finds three donate rows and an optional button by id.
 * onClick maps a clicked row to a type string and shows a DonateDialogFragment through the
 * FragmentManager passed to setFragmentManager; if none was set, the click does nothing. The
 * button opens a chat URL instead when a given package is installed, and otherwise shows a toast.
 */
package com.torvodor.optools.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.torvodor.optools.R;

import app.donate.dialog.DonateDialogFragment;
import app.feedback.alerts.HookUtils;

public class DonateView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    public View alipayView;
    public Button qqButton;
    public View qqView;
    public View wechatView;
    public FragmentManager fragmentManager;

    public DonateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void showDonateDialog(String type) {
        if (fragmentManager != null) {
            DonateDialogFragment.newInstance(type).show(fragmentManager, "donate_dialog");
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == alipayView) {
            showDonateDialog("alipay_donate");
        } else if (view == wechatView) {
            showDonateDialog("wechat_donate");
        } else if (view == qqView) {
            showDonateDialog("qq_donate");
        } else if (view == this.qqButton) {
            // The package is checked first, so the URL is only opened when that app is present;
            // otherwise a short toast is shown.
            if (HookUtils.isPackageInstalled(getContext(), "com.tencent.mobileqq")) {
                HookUtils.openUrl(getContext(), "mqqwpa://im/chat?chat_type=wpa&uin=123456789");
            } else {
                Toast.makeText(getContext().getApplicationContext(), "好像还没有安装QQ耶~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The three rows are used without a null check, so they must exist in the inflated layout;
        // the button is optional.
        alipayView = findViewById(R.id.linear_help_zfb);
        alipayView.setOnClickListener(this);
        wechatView = findViewById(R.id.linear_help_weixin);
        wechatView.setOnClickListener(this);
        qqView = findViewById(R.id.linear_help_qq);
        qqView.setOnClickListener(this);
        qqButton = (Button) findViewById(R.id.button_qq);
        if (qqButton != null) {
            qqButton.setOnClickListener(this);
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
