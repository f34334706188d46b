/*
 * Holds two Integer behavior codes, for restore and for backup, each null until set.
 */
package com.caldarix.agent.dal.contracts;

public class BaseDeploymentRequest
{
    public Integer restoreBehavior;
    public Integer backupBehavior;
}
