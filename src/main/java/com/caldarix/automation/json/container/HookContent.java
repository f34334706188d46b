/*
 * Hook definition as stored in a project. It holds the action to run, its timeout and login, and
 * the events, steps, environment types and environments it applies to.
 */
package com.caldarix.automation.json.container;

import java.util.List;

public class HookContent
{
	public int id;
	public int parentId;
	public String modelName;
	public String actionName;
	public Boolean failJobOnFailure;
	public int timeout;
	public String loginDomain;
	public String loginUser;
	public String loginPassword;
	public List<String> events;
	public List<String> step;
	public List<String> envTypes;
	public List<String> environments;
	public List<AdditionalOptions> additionalOption;
	
}
