/*
 * Adds one flag, CreateScriptOnly, to BaseDeploymentRequest; it defaults to false.
 */
package com.caldarix.agent.dal.contracts;

public class RollbackRequest extends BaseDeploymentRequest {

    public boolean CreateScriptOnly;

}
