/*
 * Pairs an environment id with a schema id; the no-argument constructor leaves both at zero.
 */
package com.caldarix.automation.json.container;

public class SchemaMap {
    public int envId;
    public int schemaId;
    
    public SchemaMap(){
    }
    
    public SchemaMap(int EnvId, int SchemaId){
        this.envId = EnvId;
        this.schemaId = SchemaId;
    }
}
