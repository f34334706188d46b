/*
 * Builds the schema records for a project from SchemaDetailsExport input, either as new entries
 * through the constructor or by refreshing an existing entry through Update. Match compares stored
 * connection properties with export input. Both build paths share a guidList dictionary keyed by
 * schema order, in which key -1 is read as the environment's id or temporary GUID. Calls with isRS
 * register a schema's id or GUID under its order, and other calls look that order up to build a
 * SchemaMapContent. The isRS entry for an order must therefore be registered before the schemas
 * that map to it.
 */
package com.caldarix.automation.json.container;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SchemaContent {
    public int schemaId;
    public int id;
    public String tempSchemaId;
    public String name;
    public Integer envId; //Environment.id
    public String tempEnvId;
    public SchemaMapContent schemaMap;
    public Integer parentId;
    public boolean isManaged;
    public boolean isSuperUser;
    public boolean isAssigned;
    public Integer dbId; //DBID
    public String dbName;
    public ConnectionProperties connectionProperties;
    public boolean selected;
    public boolean isDisabledForThisSchema;

    public SchemaContent() {
        
    }

    /**
     * For a new schema, a null SchemaId becomes 0, and a schema that is not a super user gets a
     * random UUID as a temporary id that guidList and later maps can refer to.
     */
    public SchemaContent(int dbType, SchemaDetailsExport input, SchemaContent managed, java.util.Dictionary<Integer, String> guidList, boolean isRS, boolean isProjectExist) {
        this.schemaId = (input.SchemaId != null) ? input.SchemaId : 0;
        this.id = schemaId;
        this.parentId = (managed != null && managed.parentId != null) ? managed.parentId : null;
        this.isSuperUser = input.IsSuperUser;
        tempSchemaId = isSuperUser ? null : UUID.randomUUID().toString();
        if (isRS) //match orders between the old and new GUIDs
        {
            // Super users register their integer id as text and others their temporary GUID;
            // SchemaMapContent later parses either form.
            guidList.put(input.Order, isSuperUser ? String.valueOf(this.schemaId) : this.tempSchemaId);
        }
        this.name = input.Name;
        this.envId = 0;
        this.tempEnvId = null;
        // Registered schemas and super users carry no map. Others map to the environment under key
        // -1 and to the schema registered under the same order. A missing entry gives null, which
        // SchemaMapContent turns into zero ids with null temporary ids.
        if (isRS || isSuperUser) {
            this.schemaMap = null;
        } else {
            this.schemaMap = new SchemaMapContent(guidList.get(-1), guidList.get(input.Order));
        }
        this.isAssigned = false;
        this.isManaged = (isRS || managed != null);
        this.dbId = (managed != null ? managed.dbId : null);
        this.dbName = this.name;

        // Credentials are copied entry by entry into a new ConnectionProperties map. Vault is
        // copied only when the input has one.
        connectionProperties = new ConnectionProperties();
        for (java.util.Map.Entry<String, String> entry : input.SchemaCredentials.Properties.entrySet())
        {
            connectionProperties.Properties.put(entry.getKey(), entry.getValue());
        }
        connectionProperties.VaultId = input.SchemaCredentials.VaultId;
        connectionProperties.VaultName =  input.SchemaCredentials.VaultName;
        if (input.SchemaCredentials.Vault != null){
            connectionProperties.Vault = new HashMap<>();
            for (java.util.Map.Entry<String, Object> entry : input.SchemaCredentials.Vault.entrySet()) 
                connectionProperties.Vault.put(entry.getKey() , entry.getValue());
        }

        this.selected = true;
        this.isDisabledForThisSchema = false;
    }

    /**
     * Refreshes an existing schema: schemaId is kept and tempSchemaId cleared, so isRS calls
     * register the old integer id. Unlike the constructor, a super-user schema still gets a map
     * when isRS is false.
     */
    void Update(int dbType, SchemaDetailsExport input, SchemaContent managed, java.util.Dictionary<Integer, String> guidList, boolean isRS, boolean isProjectExist) {
        this.isSuperUser = input.IsSuperUser;
        this.tempSchemaId = null;
        if (isRS) {
            guidList.put(input.Order, String.valueOf(this.schemaId));// keep old integer id
        }
        this.name = input.Name;
        this.envId = 0;
        this.tempEnvId = null;
        if (isRS) {
            this.schemaMap = null;
        } else {
            this.schemaMap = new SchemaMapContent(guidList.get(-1), guidList.get(input.Order));
        }
        this.isAssigned = false;
        this.isManaged = isRS || managed != null;
        this.dbId = (managed != null ? managed.dbId : null);
        this.dbName = this.name;
        connectionProperties = new ConnectionProperties();
        for (java.util.Map.Entry<String, String> entry : input.SchemaCredentials.Properties.entrySet())
        {
                connectionProperties.Properties.put(entry.getKey(), entry.getValue());
        }
        connectionProperties.VaultId = input.SchemaCredentials.VaultId;
        connectionProperties.VaultName =  input.SchemaCredentials.VaultName;
        if (input.SchemaCredentials.Vault != null){
            connectionProperties.Vault = new HashMap<>();
            for (java.util.Map.Entry<String, Object> entry : input.SchemaCredentials.Vault.entrySet()) 
                connectionProperties.Vault.put(entry.getKey() , entry.getValue());
        }
        this.selected = true;
        this.isDisabledForThisSchema = false;
    }

    /**
     * Returns false if any input property other than password has a stored property with the same
     * key (ignoring case) whose value differs (ignoring case). Keys present on only one side are
     * ignored. Example: input {Host: "db1", Password: "x"} against stored {host: "DB1"} gives
     * true.
     */
    boolean Match(SchemaDetailsExport input, int dbtype) throws Exception {
        boolean ret = true;
        for (java.util.Map.Entry<String, String> entry : input.SchemaCredentials.Properties.entrySet()) {
            String key = entry.getKey().toLowerCase();
            if (key.equals("password")) // passwords are not compared
            {
                continue;
            }
            for (java.util.Map.Entry<String, String> property : connectionProperties.Properties.entrySet())
            {
                if (property.getKey().toLowerCase().equals(key)) {
                    String value = entry.getValue();
                    // A null input value matches only a null stored value.
                    if (value == null) {
                        if (property.getValue() != null) {
                            ret = false;
                        }
                        continue;
                    }
                    if (!value.equalsIgnoreCase(property.getValue())) {
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }
}
