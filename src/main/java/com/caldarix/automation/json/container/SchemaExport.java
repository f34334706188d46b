/*
 * Flattens a SchemaExportWithSchemaMap into export form and assigns its order from an Orders
 * dictionary. With isRS the order is looked up by the schema's own id; otherwise it is looked up
 * by the id of the schema it maps to.
 */
package com.caldarix.automation.json.container;

import java.util.Dictionary;

public class SchemaExport {
    public int Id;
    public String Name;
    public boolean IsSuperUser;
    public int EnvId;
    public int ParentId;
    public int DBId;
    public boolean IsManaged;
    public ConnectionProperties ConnectionProperties;
    public int Order;

    public SchemaExport() {
        ConnectionProperties = null;
    }

    /**
     * Orders.get returns an Integer that is unboxed into an int, so a missing key throws
     * NullPointerException. Unlike the constructor, this path also needs schemaMap to be non-null
     * when isRS is false.
     */
    public void set(SchemaExportWithSchemaMap schema, java.util.Dictionary<Integer, Integer> Orders, boolean isRS) {
        this.Id = schema.id;
        this.Name = schema.name;
        this.IsSuperUser = schema.isSuperUser;
        this.EnvId = schema.envId;
        this.ParentId = schema.parentId;
        this.DBId = schema.dbId;
        this.IsManaged = schema.isManaged;
        this.ConnectionProperties = schema.connectionProperties;
        if (isRS) {//match orders between the old and new GUIDs
            this.Order = Orders.get(this.Id);
        } else {
            this.Order = Orders.get(schema.schemaMap.schemaId);
        }
    }

    public SchemaExport(SchemaExportWithSchemaMap schema, java.util.Dictionary<Integer, Integer> Orders, boolean isRS) {
        this.Id = schema.id;
        this.Name = schema.name;
        this.IsSuperUser = schema.isSuperUser;
        this.EnvId = schema.envId;
        this.ParentId = schema.parentId;
        this.DBId = schema.dbId;
        this.IsManaged = schema.isManaged;
        this.ConnectionProperties = schema.connectionProperties;
        if (isRS) {//match orders between the old and new GUIDs
            this.Order = Orders.get(this.Id);
        } else if (schema.schemaMap != null){
            this.Order = Orders.get(schema.schemaMap.schemaId);
        }
        
    }
}
