/*
 * Records which environment and schema a schema maps to, each either as a stored integer id or as
 * a temporary text id. The constructors try to parse the given text as an integer. On success the
 * id is set and the temporary id stays null; otherwise the id is 0 and the raw text is kept.
 */
package com.caldarix.automation.json.container;

public class SchemaMapContent {
    public int envId;
    public String tempEnvId;
    public int schemaId;
    public String tempSchemaId;

    public SchemaMapContent() {
    }

    /**
     * Example: envGuid "12" gives envId 12, while a UUID text gives envId 0 and tempEnvId set to
     * that text. Null also fails parsing and leaves 0 and null.
     */
    public SchemaMapContent(String envGuid, String schemaGuid) {
        try {
            this.envId = Integer.parseInt(envGuid);
            this.tempEnvId = null;
        } catch (Exception ex) {
            this.envId = 0;
            this.tempEnvId = envGuid;
        }
        try {
            this.schemaId = Integer.parseInt(schemaGuid);
            this.tempSchemaId = null;
        } catch (Exception ex) {
            this.schemaId = 0;
            this.tempSchemaId = schemaGuid;
        }
    }
    
    /**
     * The environment always arrives as an integer id here, so tempEnvId is null on both branches.
     */
    public SchemaMapContent(int envid, String schemaid) {
        this.envId = envid;
        try {
            this.schemaId = Integer.parseInt(schemaid);
            this.tempSchemaId = null;
            this.tempEnvId = null;
        } catch (Exception ex) {
            this.schemaId = 0;
            this.tempSchemaId = schemaid;
            this.tempEnvId = null;
        }
    }
}
