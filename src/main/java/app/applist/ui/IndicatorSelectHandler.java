/*
 * Holds the list adapter and recycler view passed in by the view helper, which registers this
 * object as the index sidebar's selection listener.
 */
package app.applist.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.torvodor.optools.ui.views.IndexableListView;

import app.ui.widget.adapter.list.BaseListAdapter;

public final class IndicatorSelectHandler implements IndexableListView.OnIndicatorSelectListener {

  public final BaseListAdapter adapter;
  public final RecyclerView recyclerView;

  public IndicatorSelectHandler(final BaseListAdapter adapter, final RecyclerView recyclerView) {
    this.adapter = adapter;
    this.recyclerView = recyclerView;
  }
}
