/*
 * Git repository server entry: numeric id, display name and a server type code.
 */
package com.caldarix.automation.json.container;

public class GitRepositories
{
	public int ID;
	public String Name;
	public int GitRepositoryServerType;	
}
