/*
 * Formats each java.util.logging record as one line: a bracketed timestamp taken from the record's
 * time, then thread ID, level and message, then the source class and method in brackets.
 */
package com.renletix.common.util;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A formatter for LogRecord entries
 *
 */
public class LogRecordFormatter extends Formatter {

    /* (non-Javadoc)
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    @Override
    public String format(LogRecord rec) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(rec.getMillis());
        // Tabs separate the middle fields and each line ends with a newline, e.g. "[<time>]
        // 1\tINFO\tstarted  [Main.run]".
        return String.format("[%s] %d\t%s\t%s  [%s.%s]\n", 
                             Util.formatDateTime(cal, true),
                             rec.getThreadID(),
                             rec.getLevel(), 
                             rec.getMessage(), 
                             rec.getSourceClassName(), 
                             rec.getSourceMethodName());
    }
    
}
