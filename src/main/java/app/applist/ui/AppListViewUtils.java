/*
 * Wires the app-list screen's search box, clear button and index sidebar to a list adapter and
 * recycler view. Typing filters the adapter and clears the sidebar highlight. Dragging the list or
 * focusing the search box also clears it. Every path goes through resetIndicatorSelection, which
 * writes -1 into sidebar.selectedIndex. Views are looked up by id in the constructor, so it must
 * run after the activity's layout is set.
 */
package app.applist.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.views.IndexableListView;

import app.ui.widget.adapter.list.BaseListAdapter;

public class AppListViewUtils {

  public IndexableListView sidebar;
  public TextView clearTextView;
  public EditText searchEditText;

  public AppListViewUtils(
      final Activity activity, final RecyclerView recyclerView, final BaseListAdapter adapter) {
    // The sidebar may be missing from the layout; null is tolerated here and checked again on
    // every reset.
    sidebar = activity.findViewById(R.id.indexable_sidrbar);
    if (sidebar != null) {
      sidebar.setOnIndicatorSelectListener(new IndicatorSelectHandler(adapter, recyclerView));
    } else {
      Log.e("AppListViewUtils", "indexable sidrbar is null");
    }

    recyclerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Only the start of a user drag clears the highlight; settling and idle states leave
            // it as is.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
              resetIndicatorSelection();
            }
          }

          @Override
          public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {}
        });

    // Unlike the sidebar, the clear button and search field are used without a null check, so both
    // ids must exist in the layout.
    clearTextView = activity.findViewById(R.id.dkui_base_app_search_clear_text);
    clearTextView.setOnClickListener(new ClearSearchClickListener(this));
    searchEditText = activity.findViewById(R.id.dkui_base_app_search_src_text);
    searchEditText.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (adapter != null && adapter instanceof BaseListAdapter) {
              ((BaseListAdapter) adapter).getFilter().filter(s);
              resetIndicatorSelection();
            }
          }

          @Override
          public void afterTextChanged(Editable s) {
            // The clear button is visible only while the field holds text.
            if (s.length() == 0) {
              clearTextView.setVisibility(View.GONE);
            } else {
              clearTextView.setVisibility(View.VISIBLE);
            }
          }
        });

    searchEditText.setOnFocusChangeListener(new SearchFocusListener(this));
  }

  /**
   * Setting empty text fires the watcher, which refilters with "" and hides the clear button. The
   * reset call that follows covers the case where the text was already empty.
   */
  public void resetSearch() {
    if (hasSearchText()) {
      clearSearchText();
    }
    resetIndicatorSelection();
  }

  public void clearSearchText() {
    searchEditText.setText("");
  }

  public void resetIndicatorSelection() {
    // -1 means no entry is selected; the sidebar is redrawn only when the value actually changes.
    if (sidebar != null && -1 != sidebar.selectedIndex) {
      sidebar.selectedIndex = -1;
      sidebar.invalidate();
    }
  }

  /**
   * When the field is null this returns false, while isSearchEmpty returns true.
   */
  public boolean hasSearchText() {
    return searchEditText != null && searchEditText.length() > 0;
  }

  public boolean isSearchEmpty() {
    if (searchEditText != null) {
      return TextUtils.isEmpty(searchEditText.getText());
    }
    return true;
  }
}
