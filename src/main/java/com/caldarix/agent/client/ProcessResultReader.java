/*
 * Reads a child process stream into a string on a separate thread. run drains the stream line by
 * line into a buffer, and toString joins the thread before returning that buffer, so the caller
 * gets the whole output once the stream closes. If the thread was never started, join returns at
 * once and toString gives whatever is buffered, an empty string.
 */
package com.caldarix.agent.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains a child process stream on its own thread. toString waits for the thread to end and
 * returns everything read.
 */
public class ProcessResultReader extends Thread {

    private final InputStream is;
    private final StringBuilder sb = new StringBuilder();

    public ProcessResultReader(InputStream is, String type) {
        super(type);
        this.is = is;
    }

    @Override
    public void run() {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so each line is rejoined with the platform
                // separator and the text always ends with one, even if the stream's last line had
                // none.
                sb.append(line).append(System.lineSeparator());
            }
        } catch (IOException e) {
            // A read failure is logged and ends the loop, and toString still returns the lines
            // gathered before it.
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Failed reading " + getName());
        }
    }

    @Override
    public String toString() {
        try {
            join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through, so the text returned may be only part
            // of the stream.
            Thread.currentThread().interrupt();
        }
        return sb.toString();
    }
}
