/*
 * Passes a log record to the underlying stream handler only when its level is at or below a
 * ceiling, which is SEVERE until setMaxlevel changes it.
 */
package com.caldarix.agent.client;

import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * A StreamHandler that publishes only records at or below its maximum level.
 */
public class MaxlevelStreamHandler extends StreamHandler {

    private Level maxlevel = Level.SEVERE;

    public MaxlevelStreamHandler(OutputStream out, Formatter formatter) {
        super(out, formatter);
    }

    public void setMaxlevel(Level maxlevel) {
        this.maxlevel = maxlevel;
    }

    @Override
    public synchronized void publish(LogRecord record) {
        // Compares numeric level values: with the ceiling at INFO (800), a WARNING record (900) is
        // dropped and a FINE record (500) is published.
        if (record.getLevel().intValue() <= maxlevel.intValue()) {
            super.publish(record);
        }
    }
}
