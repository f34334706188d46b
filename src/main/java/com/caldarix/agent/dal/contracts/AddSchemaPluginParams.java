/*
 * Groups connection details for a schema and a system schema with a tablespace, a display name and
 * a flow id.
 */
package com.caldarix.agent.dal.contracts;

public class AddSchemaPluginParams {
    public DbConnectionDetails SchemaDetails;
    public DbConnectionDetails SysSchemaDetails;
    public String Tablespace;
    public String DataSourceDisplayName;
    public Integer FlowId;
    public Boolean FlowIdHasValue;
    public Boolean IsNewDbInstance;
}
