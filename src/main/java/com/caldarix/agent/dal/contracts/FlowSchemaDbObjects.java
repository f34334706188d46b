/*
 * One schema name paired with the database objects chosen in it; a group is valid only if it has a
 * name and every object passes its own validate().
 */
package com.caldarix.agent.dal.contracts;

import java.util.List;

public class FlowSchemaDbObjects {
    public String SchemaName;
    public List<DBObject> DBObject;

    public String getSchemaName() {
        return SchemaName;
    }

    public void setSchemaName(String value) {
        this.SchemaName = value;
    }

    public boolean validate() {
        // A missing name fails at once, before the object list is read, so a null list is never
        // touched in that case.
        if (SchemaName == null) {
            return false;
        }

        boolean isValid = true;
        for (DBObject dbObject : DBObject) {
            // Once one object fails, validation stops for the rest; an empty list passes.
            if (isValid)
                isValid = dbObject.validate();
        }
        return isValid;
    }

}
