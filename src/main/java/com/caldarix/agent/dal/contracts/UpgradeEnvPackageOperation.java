package com.caldarix.agent.dal.contracts;

/**
 * Ties an environment package operation to an UpgradeRequest, created at construction so it starts
 * non-null.
 */
public class UpgradeEnvPackageOperation extends EnvPackageOperation {
    public UpgradeRequest deploymentRequest = new UpgradeRequest();
}
