package com.caldarix.agent.dal.contracts;

public class RollbackEnvPackageOperation extends EnvPackageOperation {
    /**
     * Created eagerly, so callers can fill its fields without assigning a request first.
     */
    public RollbackRequest deploymentRequest = new RollbackRequest();
    /**
     * The label to roll back to, by id; null when the label is named or a package is given.
     */
    public Integer LabelId;
}
