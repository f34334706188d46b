package com.caldarix.agent.client;

import com.caldarix.agent.client.commands.Properties;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the command line into a map: the first argument is the command, kept as typed under
 * CommandType, and the rest are "-Switch value" pairs.
 */
public class Parser {

    public static class HashMapWrap extends HashMap<Properties, String> {
    }

    /**
     * An unknown switch, or a switch with no value after it, throws. No arguments give an empty
     * map.
     */
    public static Map<Properties, String> buildCollection(String[] args) throws Exception {
        Map<Properties, String> params = new HashMapWrap();
        if (args == null || args.length == 0)
            return params;
        params.put(Properties.CommandType, args[0]);
        // Arguments after the command come in pairs: args[i] is the switch and args[i + 1] is its
        // value. A switch given twice keeps its last value and counts as one map entry.
        for (int i = 1; i < args.length; i += 2) {
            Properties property;
            try {
                // Any failure to resolve the switch is reported as an unknown parameter, and the
                // original exception is dropped.
                property = Properties.getEnum(args[i]);
            } catch (Exception e) {
                throw new Exception("Unknown parameter: " + args[i]);
            }
            if (i + 1 >= args.length)
                throw new Exception("Missing value for parameter: " + args[i]);
            params.put(property, args[i + 1]);
        }
        return params;
    }
}
