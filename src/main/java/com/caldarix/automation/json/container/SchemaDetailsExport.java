/*
 * Carries one schema of an exported environment: its name, credentials, order, flags and a
 * nullable SchemaId, where null marks a schema without a stored id.
 */
package com.caldarix.automation.json.container;

public class SchemaDetailsExport {
    public String Name;
    public ConnectionProperties SchemaCredentials;
    public int Order;
    public Integer SchemaId;
    public boolean IsManaged;
    public boolean IsSuperUser;

    public SchemaDetailsExport() {
    }
    
    /**
     * Feeds the duplicate id check in ProjectInput.Validate, which skips null ids.
     */
    public Integer getId(){
        return SchemaId;
    }

    /**
     * Leaves SchemaId null, Order 0 and IsManaged false.
     */
    public SchemaDetailsExport(String name, ConnectionProperties schemaCredentials, boolean isSuperUser) {
        this.Name = name;
        this.SchemaCredentials = schemaCredentials;
        this.IsSuperUser = isSuperUser;
    }

    public SchemaDetailsExport(String name, int id, boolean isManaged, int order, ConnectionProperties schemaCredentials) {
        this.SchemaId = id;
        this.Name = name;
        this.SchemaCredentials = schemaCredentials;
        this.IsManaged = isManaged;
        this.Order = order;
    }

    /**
     * Nulling the id makes Validate exclude this schema from the duplicate check.
     */
    public void CleanIDs() {
        this.SchemaId = null;
    }
}
