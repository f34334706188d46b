/*
 * Holds an enabled flag and an order for one environment type, identified by id and name; the
 * three-argument constructor leaves envTypeOrder at zero.
 */
package com.caldarix.automation.json.container;

public class AutoDriftOption
{

    public int envTypeId;
    public String envTypeName;
    public boolean isEnabled;
    public int envTypeOrder;

    public AutoDriftOption () {}
    public AutoDriftOption (int envTypeId, String envTypeName, boolean isEnabled)
    {
        this.envTypeId = envTypeId;
        this.envTypeName = envTypeName;
        this.isEnabled = isEnabled;
    }

}
