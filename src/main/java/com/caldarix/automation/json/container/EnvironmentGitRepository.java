/*
 * Holds an alias and a Git repository path together with an RS schema id, name and temporary id.
 */
package com.caldarix.automation.json.container;

public class EnvironmentGitRepository {
	
	public String Alias;
	public String GitRepositoryPath;
	public int RSSchemaId;
	public String RSSchemaName;
	public String TempRSSchemaId;
	
}
