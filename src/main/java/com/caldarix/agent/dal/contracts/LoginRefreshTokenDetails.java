/*
 * Token pair returned by or sent for a login refresh; the snake_case names serve as the serialized
 * keys.
 */
package com.caldarix.agent.dal.contracts;

public class LoginRefreshTokenDetails {

    public String access_token;
    public String refresh_token;
}
