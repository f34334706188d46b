/*
 * Id-based form of an environment type's Git setup: server id, environment type id and name, and
 * repositories.
 */
package com.caldarix.automation.json.container;

import java.util.List;

public class EnvironmentTypeGitRepository
{
	public int GitRepositoryServerId;
	public int EnvTypeId;
	public String EnvTypeName;
	public List<EnvironmentGitRepository> EnvGitRepositories;
}
