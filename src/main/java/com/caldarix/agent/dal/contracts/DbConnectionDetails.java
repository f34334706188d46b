/*
 * Public-field holder for an Oracle-prefixed connection, plus Safe, Folder and Object strings and
 * a ConnectionType; the port is held as a String.
 */
package com.caldarix.agent.dal.contracts;

public class DbConnectionDetails {
    
    public String OracleUserName;
    public String OracleHostname;
    public String OraclePort;
    public String OraclePassword;
    public String OracleServiceNameOrSID;
    public Boolean IsSidNotServiceName;
    public Boolean SysUser;
    public String Safe;
    public String Folder;
    public String Object;
    public ConnectionType ConnectionType;
}
