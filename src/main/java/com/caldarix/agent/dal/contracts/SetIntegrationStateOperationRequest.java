/*
 * Adds an integration state to an environment operation request, and the IsIntegrationStateOn
 * accessors read and write it.
 */
package com.caldarix.agent.dal.contracts;

public class SetIntegrationStateOperationRequest extends EnvOperationRequest {
    public IntegrationStates IntegrationState;
    public IntegrationStates getIsIntegrationStateOn() {
        return IntegrationState;
    }

    public void setIsIntegrationStateOn(IntegrationStates isIntegrationStateOn) {
        IntegrationState = isIntegrationStateOn;
    }
}
