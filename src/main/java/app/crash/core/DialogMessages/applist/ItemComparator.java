/*
 * Comparator for AppInfo: the index letter is kept in updateContent and the label in version, and
 * "#" is pushed after every letter.
 */
package app.crash.core.DialogMessages.applist;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Comparator;

import app.ui.widget.adapter.model.AppInfo;

/**
 * Orders apps by index letter, "#" last, then by the label's pinyin.
 */
public final class ItemComparator implements Comparator<AppInfo> {
    public static final ItemComparator INSTANCE = new ItemComparator();

    @Override
    public int compare(AppInfo a, AppInfo b) {
        boolean aOther = "#".equals(a.updateContent), bOther = "#".equals(b.updateContent);
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        int byLetter = a.updateContent.compareTo(b.updateContent);
        // Equal letters fall back to the labels' pinyin with no separator, compared ignoring case;
        // labels with identical pinyin compare as 0.
        return byLetter != 0 ? byLetter : String.CASE_INSENSITIVE_ORDER.compare(
                Pinyin.toPinyin(a.version, ""), Pinyin.toPinyin(b.version, ""));
    }
}
