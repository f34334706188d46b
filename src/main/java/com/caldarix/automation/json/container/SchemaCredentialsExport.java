/*
 * Plain holder for a schema connection's host, port, identifier type and value, user name and
 * password.
 */
package com.caldarix.automation.json.container;

public class SchemaCredentialsExport {
    public String Host;
    public int Port;
    public String IdentifierType;
    public String Identifier;
    public String UserName;
    public String Password;
}
