/*
 * Checks a request's database objects, grouped by schema, by running each group's validate() and
 * stopping at the first failure.
 */
package com.caldarix.agent.dal.contracts;

import java.util.List;

public class FlowEnviromentDbObjects {
    public List<FlowSchemaDbObjects> FlowEnviromentDbObjects;

    /**
     * Returns true for an empty list, since the loop never runs; a null list throws
     * NullPointerException when the loop starts.
     */
    public boolean validate() {
        boolean isValid = true;
        for (FlowSchemaDbObjects dbObject : FlowEnviromentDbObjects) {
            // Once one group fails, isValid stays false and later groups are still iterated but
            // not validated, so [valid, invalid, valid] yields false without checking the third.
            if (isValid)
                isValid = dbObject.validate();
        }
        return isValid;
    }
}
