/*
 * Holds a schema as read together with its schemaMap link; SchemaExport copies each field and uses
 * schemaMap.schemaId to find the order.
 */
package com.caldarix.automation.json.container;

public class SchemaExportWithSchemaMap {
    public int id;
    public String name;
    public boolean isSuperUser;
    public int envId;
    public int parentId;
    public int dbId;
    public boolean isManaged;
    public SchemaMap schemaMap;
    public ConnectionProperties connectionProperties;
}
