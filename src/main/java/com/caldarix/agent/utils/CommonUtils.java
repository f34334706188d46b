package com.caldarix.agent.utils;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Retry of server calls, and the keyed Base64 encoding that the launcher uses for the user name
 * and the client uses for schema passwords: the text's UTF-8 bytes are XORed with the key's
 * bytes, in turn, and the result is Base64 text.
 */
public class CommonUtils {

    /**
     * Runs the action up to attempts times, waiting delayMs between tries, and rethrows the last
     * exception when every try fails.
     */
    public static <T> T retry(IRetryAction action, int attempts, int delayMs) throws Exception {
        Exception last = null;
        // Sleeps only between tries: 3 attempts with delayMs 1000 wait 2 s in all. An interrupt
        // during the sleep ends the retries with InterruptedException.
        for (int i = 1; i <= attempts; i++) {
            try {
                return action.retryAction();
            } catch (Exception e) {
                last = e;
                AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Attempt " + i + " of " + attempts + " failed: " + e.getMessage());
                if (i < attempts) {
                    Thread.sleep(delayMs);
                }
            }
        }
        throw last;
    }

    public static String base64decode(String value, String key) {
        return new String(xor(Base64.getDecoder().decode(value), key), StandardCharsets.UTF_8);
    }

    public static String encryptString(String value) {
        return Base64.getEncoder().encodeToString(xor(value.getBytes(StandardCharsets.UTF_8), CommonFunctions.getKey()));
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: 5 data bytes with a 3-byte key use key bytes 0, 1, 2, 0, 1.
            // Applying it twice with the same key gives the data back, which base64decode relies
            // on.
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }
}
