/*
 * Adds a display name to the credentials inherited from DBCredentials.
 */
package com.caldarix.agent.dal.contracts;

public class Schema extends DBCredentials {
	public String DisplayName;
}
