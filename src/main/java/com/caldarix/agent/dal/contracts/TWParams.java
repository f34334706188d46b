package com.caldarix.agent.dal.contracts;

/**
 * Holds a client version string and a user name, each with a plain getter and setter.
 */
public class TWParams {
	public String ClientVersion;
	public String UserName;

	public String getClientVersion() {
		return ClientVersion;
	}
	public void setClientVersion(String value) {
		ClientVersion = value;
	}
	
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String value) {
		UserName = value;
	}
}
