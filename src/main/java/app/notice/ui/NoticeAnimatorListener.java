/*
 * Shows and hides the notice bar around an open or close animation. Each instance serves one
 * direction, fixed by the show flag. An opening run loads the layout's stored notice text and
 * shows the bar before the first frame. A closing run removes the bar only once the animation has
 * finished.
 */
package app.notice.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torvodor.optools.ui.views.NoticePushLayout;

/**
 * Makes the notice bar visible when it starts to open and gone when it has closed.
 */
public class NoticeAnimatorListener extends AnimatorListenerAdapter {
    public final NoticePushLayout layout;
    public final boolean show;

    public NoticeAnimatorListener(NoticePushLayout layout, boolean show) {
        this.layout = layout;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (show) {
            layout.setNoticeText(layout.noticeContent);
            layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!show) {
            // GONE rather than INVISIBLE, so the closed bar no longer takes up layout space.
            layout.setVisibility(View.GONE);
        }
    }
}
