/*
 * Package display data: a version string and two deployment dates.
 */
package com.caldarix.agent.dal.contracts;

import java.util.Date;

public class PackageDisplayResults {

    public String Version;
    public Date RSDeployed;
    public Date EnvDeployed;

}
