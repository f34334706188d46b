/*
 * Credentials sent to log in: a user name, a password and an authentication type.
 */
package com.caldarix.agent.dal.contracts;

public class LoginDetails {

    public String username;
    public String password;
    public String authType;
}
