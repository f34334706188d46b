/*
 * Formats each log record as one line: the record's time as local date and time to the second, the
 * level name, then the message with its parameters filled in by formatMessage.
 */
package com.caldarix.agent.client;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: time, level and message.
 */
public class TWExtendedFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        return String.format("%s %s %s%n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.getMillis())),
                record.getLevel(), formatMessage(record));
    }
}
