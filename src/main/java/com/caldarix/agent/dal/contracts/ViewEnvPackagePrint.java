package com.caldarix.agent.dal.contracts;

/**
 * Holds a version's name and type, with both deployment times as strings.
 */
public class ViewEnvPackagePrint {
    public String VersionName;
    public String VersionType;
    public String RSDeployed;
    public String EnvDeployed;
}
