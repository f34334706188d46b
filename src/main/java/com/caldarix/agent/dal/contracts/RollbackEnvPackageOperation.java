package com.caldarix.agent.dal.contracts;

public class RollbackEnvPackageOperation extends EnvPackageOperation {
    /**
     * Created eagerly, so callers can fill its fields without assigning a request first.
     */
    public RollbackRequest deploymentRequest = new RollbackRequest();
}
