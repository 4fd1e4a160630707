/*
 * Backs a RecyclerView with AppInfo rows, a search filter and a first-letter section lookup. It
 * keeps two lists: items, the full list, and filteredItems, the rows shown. setData copies the
 * given list into filteredItems and points items at that same list, so until a search runs both
 * fields name one list. AppFilter builds its matches from items, and publishResults makes that
 * list the new filteredItems. Rows use the PreferenceRowHolder layout from getItemLayoutId, and
 * subclasses bind them.
 */
package app.ui.widget.adapter.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import com.torvodor.optools.R;
import com.github.promeg.pinyinhelper.Pinyin;

import app.settings.item.PreferenceRowHolder;
import app.ui.widget.adapter.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter implements Filterable, SectionIndexer
{

    public Context context;

    public List<AppInfo> items;      //已有数据备份
    public List<AppInfo> filteredItems = new ArrayList<>();        //过滤后的数据,用于显示

    /**
     * Built on the first getFilter call and reused afterwards.
     */
    public AppFilter filter;

    public LayoutInflater inflater;

    /**
     * May stay null, in which case row clicks do nothing.
     */
    public ItemClickListener itemClickListener;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new AppFilter();
        }
        return this.filter;
    }

    @Override
    public int getItemCount() {
        return (filteredItems != null) ? filteredItems.size() : 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first shown row whose uppercased first updateContent character, as a char
        // code, equals sectionIndex, or -1. For example, 66 matches a first row starting with 'b'
        // or 'B'. An empty updateContent throws.
        for (int i = 0; i < filteredItems.size(); i++) {
            char firstChar = filteredItems.get(i).updateContent.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        {
            // The uppercased char code of the first character, as getPositionForSection compares
            // it: 'a' gives 65.
            return filteredItems.get(position).updateContent.toUpperCase().charAt(0);
        }
    }

    public AppInfo getItem(int position) {
        return filteredItems.get(position);
    }


    /**
     * Subclasses may override this to inflate another row layout.
     */
    public int getItemLayoutId() {
        return R.layout.dkui_base_app_listitem;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(getItemLayoutId(), parent, false);
        PreferenceRowHolder holder = new PreferenceRowHolder(itemView);


        // The handler keeps the holder, not a position, so a click resolves the row at click time.
        holder.itemView.setOnClickListener(new ItemClickHandler(this, holder));
        return holder;
    }

    public class AppFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();

            List<AppInfo> result = new ArrayList<>();

            // A blank or whitespace-only query yields items itself, not a copy.
            if (charSequence != null && charSequence.toString().trim().length() > 0) {
                String keyword = charSequence.toString().trim().toLowerCase();

                // match the name, its pinyin or the package name
                //若存在,添加到新list
                for (AppInfo item : items) {
                    // The version field is matched as the name, and matching ignores case and
                    // outer spaces. For example, "set" matches "Settings", and the pinyin form
                    // lets Latin letters match Chinese names.
                    String appName = item.version.trim().toLowerCase();
                    String branch = item.packageName.trim().toLowerCase();

                    if (appName.contains(keyword) || Pinyin.toPinyin(appName, "").toLowerCase().contains(keyword) || branch.contains(keyword)) {
                        result.add(item);
                    }
                }
            } else {
                result = items;
            }

            filterResults.values = result;
            filterResults.count = result.size();
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // After an empty query this is the very list in items, so both fields name one list
            // again.
            filteredItems = (ArrayList<AppInfo>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public void setData(List<AppInfo> strs) {

        if (filteredItems == null) {
            filteredItems = new ArrayList<>();
        }

        filteredItems.clear();

        Log.d("TAG", "setData list = " + strs.size());
        filteredItems.addAll(strs);
        // From here both fields name one list, so a single remove changes both.
        items = filteredItems;
        notifyDataSetChanged();
    }
}
