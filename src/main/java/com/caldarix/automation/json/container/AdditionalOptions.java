/*
 * Holds one named option with its display name, current value, type and allowed values, as carried
 * in JSON.
 */
package com.caldarix.automation.json.container;

import java.util.HashMap;

public class AdditionalOptions
{
    public String name;
    public String displayName;
    public Object value;
    public String type;
    public boolean multiSelection;
    public HashMap<String,Integer> validValueIds;
    public String [] validValue;
}
