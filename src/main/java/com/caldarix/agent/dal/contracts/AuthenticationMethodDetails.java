package com.caldarix.agent.dal.contracts;

/**
 * How the agent signs users in. With "OIDC" the authority, client id and scope name the OpenID
 * provider to sign in with.
 */
public class AuthenticationMethodDetails {

    /**
     * Public fields named as the reply's JSON keys; renaming one breaks the mapping.
     */
    public String authenticationMethod;
    public String authority;
    public String clientId;
    public String scope;
}
