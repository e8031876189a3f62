/*
 * Picks between a relative phrase and an absolute "yyyy-MM-dd HH:mm" date, based on the time
 * elapsed since millis.
 */
package com.pelnotia.gamebox.helper;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ResUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time for display, either as a date or, when relative, as how long ago it was (under a
 * day; older times show the date).
 */
public class TimeFormatter {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public String format(long millis, boolean relative) {
        long passed = System.currentTimeMillis() - millis;
        // A future time, where passed is negative, or one a day or more old, shows the date even
        // when relative is asked. Otherwise integer division gives the unit: 90 minutes ago reads
        // as 1 hour ago, and 59 seconds as just now.
        if (relative && passed >= 0 && passed < 24 * 3600_000L) {
            if (passed < 60_000L) return ResUtils.getText(R.string.time_just_now);
            if (passed < 3600_000L) return ResUtils.getFormatted(R.string.time_x_minutes_ago, passed / 60_000L);
            return ResUtils.getFormatted(R.string.time_x_hours_ago, passed / 3600_000L);
        }
        return dateFormat.format(new Date(millis));
    }
}
