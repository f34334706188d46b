package com.caldarix.agent.dal.contracts;

/**
 * Adds no members to BaseDeploymentRequest, giving upgrades their own request type.
 */
public class UpgradeRequest  extends BaseDeploymentRequest {
}
