/*
 * Plain holder for a schema database's host, user name and password, kept as public mutable
 * fields.
 */
package com.caldarix.automation.json.container;

public class SchemaDBCredentials {
    public String Host;
    public String UserName;
    public String Password;
    
    public SchemaDBCredentials SetCredentials(ConnectionProperties connectionProperties){
        return null;
    }
    
    public ConnectionProperties ConvertToConnectionProperties(){
        return null;
    }
}
