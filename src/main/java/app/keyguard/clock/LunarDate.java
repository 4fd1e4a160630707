/*
 * Converts one Gregorian day into a ChineseCalendar and formats it in Chinese with traditional day
 * names. The Gregorian year and day of year are kept alongside, so a caller can tell when the
 * cached date needs rebuilding.
 */
package app.keyguard.clock;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ChineseCalendar;
import android.icu.util.ULocale;

import java.util.Calendar;

/**
 * The Chinese lunar date of one day, as Android's ChineseCalendar gives it. Style 0 is the month
 * and day ("四月初八"); style 1 adds the cyclic year ("甲辰年四月初八").
 */
public class LunarDate {
    public final ChineseCalendar lunar;
    public final int year;
    public final int dayOfYear;

    public LunarDate(Calendar calendar) {
        lunar = new ChineseCalendar(calendar.getTime());
        // Stored from the Gregorian calendar, not the lunar one, so isDifferentDay compares like
        // with like.
        year = calendar.get(Calendar.YEAR);
        dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
    }

    public boolean isDifferentDay(Calendar calendar) {
        return calendar.get(Calendar.YEAR) != year || calendar.get(Calendar.DAY_OF_YEAR) != dayOfYear;
    }

    public String getLunarLabel(int style) {
        return format(null, style);
    }

    public String format(Context context, int style) {
        // Days are named the traditional way (初一 to 三十) through the hanidays numbering.
        SimpleDateFormat format = new SimpleDateFormat(style == 1 ? "U年MMMd" : "MMMd", "d=hanidays",
                new ULocale("zh@calendar=chinese"));
        // Without this the formatter would compute the pattern fields from its own calendar
        // instead of the lunar one.
        format.setCalendar(lunar);
        return format.format(lunar.getTime());
    }
}
