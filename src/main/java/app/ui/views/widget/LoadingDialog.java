/*
 * A modal loading dialog whose layout holds an indicator view and a text view, both public so
 * callers can drive them directly. Its show and dismiss overrides call the base dialog first, then
 * fade the indicator in or out and set its visibility to match.
 */
package app.ui.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.views.AVLoadingIndicatorView;

import app.ui.dialog.ThemeHelper;

public class LoadingDialog extends Dialog {
    public AVLoadingIndicatorView loadingView;
    public TextView messageView;

    public LoadingDialog(Context context) {
        // Picks the dark or light no-title style from the current night-mode state, so callers
        // need no theme of their own.
        this(context, ThemeHelper.isNightMode(context) ? R.style.Dkui_Dialog_NoTitle : R.style.Dkui_Dialog_NoTitle_Light);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dkui_dialog_loading);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);

        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
        messageView = (TextView) findViewById(R.id.loading_text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        loadingView
                .startAnimation(AnimationUtils.loadAnimation(loadingView.getContext(), android.R.anim.fade_out));
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        loadingView
                .startAnimation(AnimationUtils.loadAnimation(loadingView.getContext(), android.R.anim.fade_in));
        loadingView.setVisibility(View.VISIBLE);
    }

}
