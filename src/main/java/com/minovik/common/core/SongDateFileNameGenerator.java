/*
 * Names XLog files after the local calendar day of each record's timestamp, in the pattern
 * yyyy-MM-dd followed by .txt. All records from one day therefore go into one file.
 */
package com.minovik.common.core;

import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SongDateFileNameGenerator implements FileNameGenerator {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    public ThreadLocal<SimpleDateFormat> mLocalDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat( "yyyy-MM-dd", Locale.US);
        }
    };

    @Override
    public boolean isFileNameChangeable() {
        // Returning true makes the printer ask for a name for each record, so a new file starts
        // when the day changes.
        return true;
    }

    @Override
    public String generateFileName(int logLevel, long timestamp) {
        // 使用系统默认时区
        SimpleDateFormat format = mLocalDateFormat.get();
        // The zone is set again on every call, so a change to the device's default zone applies to
        // the next name.
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(timestamp)) + ".txt";
    }
}
