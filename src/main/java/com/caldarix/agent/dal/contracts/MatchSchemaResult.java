/*
 * Read-only result naming the project, environment and schema that a schema was matched to.
 */
package com.caldarix.agent.dal.contracts;

public class MatchSchemaResult {
    public String ProjectName;
    public String EnvironmentName;
    public String SchemaName;

    public String getProjectName() {
        return ProjectName;
    }

    public String getEnvironmentName() {
        return EnvironmentName;
    }

    public String getSchemaName() {
        return SchemaName;
    }
}
