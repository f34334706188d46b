/*
 * Keeps a changed-objects collection in a public field with accessors, and hands validation off to
 * that collection.
 */
package com.caldarix.agent;

import com.caldarix.agent.dal.contracts.FlowEnviromentDbObjects;

public class Root {
    
    public FlowEnviromentDbObjects ChangedObjectsCollection;

    public void setChangedObjects(FlowEnviromentDbObjects changedObjects) {
        this.ChangedObjectsCollection = changedObjects;
    }

    public FlowEnviromentDbObjects getChangedObjects() {
        return ChangedObjectsCollection;
    }       

    /**
     * The collection must be set first; the result is exactly what the collection's own validate
     * returns.
     */
    public boolean validate() {
        return this.ChangedObjectsCollection.validate();
    }
}
