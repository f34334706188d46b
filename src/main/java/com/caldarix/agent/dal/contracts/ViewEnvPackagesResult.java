package com.caldarix.agent.dal.contracts;

import java.util.Date;

/**
 * Holds a version's name and type, and two deployment times in epoch milliseconds.
 */
public class ViewEnvPackagesResult {
    public String VersionName;
    public String VersionType;
    public Long RSDeployed;
    public Long EnvDeployed;

    public Date getRSDate()
    {
        // A null time throws NullPointerException when it is unboxed.
        return new Date(RSDeployed);
    }
    public Date getEnvDate()
    {
        return new Date(EnvDeployed);
    }

}
