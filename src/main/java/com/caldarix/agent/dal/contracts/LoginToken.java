package com.caldarix.agent.dal.contracts;

/**
 * Token pair of a sign-in. The snake-case field names are the JSON keys of the token reply.
 */
public class LoginToken {

    public String access_token;
    public String refresh_token;

    /**
     * The accessors give Java-style names to the same two fields; there is no other state.
     */
    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String value) {
        access_token = value;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public void setRefreshToken(String value) {
        refresh_token = value;
    }
}
