/*
 * Clears the search text when the clear button is tapped. Through the shared helper's text
 * watcher, this also refilters the list and hides the button.
 */
package app.applist.ui;

import android.view.View;

public final class ClearSearchClickListener implements View.OnClickListener {

  public final AppListViewUtils viewUtils;

  @Override
  public final void onClick(View v) {
    viewUtils.clearSearchText();
  }

  public ClearSearchClickListener(AppListViewUtils viewUtils) {
    this.viewUtils = viewUtils;
  }
}
