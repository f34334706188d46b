/*
 * Names a Git server by its display name, with the repositories assigned to an environment type.
 */
package com.caldarix.automation.json.container;

import java.util.List;

public class EnvironmentTypeGitRepo
{
	public String Server;
	public List<EnvironemntGitRepo> Repositories;
}
