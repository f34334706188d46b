package com.caldarix.agent.dal.contracts;

/**
 * Both fields are public, so they can be set directly as well as through the setters. Neither
 * value is checked here.
 */
public class ChangeSchemaPasswordRequest   {
    
    public String ConnectionString;
    public String NewPassword;
    
    /**
     * @return the ConnectionString
     */
    public String getConnectionString() {
        return ConnectionString;
    }

    /**
     * @return the NewPassword
     */
    public String getNewPassword() {
        return NewPassword;
    }
    
    /**
     * @param ConnectionString the ConnectionString to set
     */
    public void setConnectionString(String ConnectionString) {
        this.ConnectionString = ConnectionString;
    }

    /**
     * @param NewPassword the NewPassword to set
     */
    public void setNewPassword(String NewPassword) {
        this.NewPassword = NewPassword;
    }

}
