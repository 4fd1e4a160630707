/*
 * Clears the index sidebar's highlighted entry whenever the search box gains focus; losing focus
 * does nothing.
 */
package app.applist.ui;

import android.view.View;

public final class SearchFocusListener implements View.OnFocusChangeListener {

  public final AppListViewUtils viewUtils;

  @Override
  public final void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      viewUtils.resetIndicatorSelection();
    }
  }

  public SearchFocusListener(AppListViewUtils viewUtils) {
    this.viewUtils = viewUtils;
  }
}
