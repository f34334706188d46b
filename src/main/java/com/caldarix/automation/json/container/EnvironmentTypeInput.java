/*
 * Input form of an environment type: its name, environments, drift flag and Git repositories. The
 * converting constructor wraps each exported environment in an EnvironmentInput. SetRepositories
 * turns the id-based repository configuration into the form keyed by server name and schema order.
 * ProjectContent.SetEnvDetails performs the reverse conversion.
 */
package com.caldarix.automation.json.container;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

public class EnvironmentTypeInput
{
	public String Name;
	public List<EnvironmentInput> Environments;

	public boolean DriftDetection;
    public EnvironmentTypeGitRepo SchemaRepositories;


	public EnvironmentTypeInput() {}

	public String getName()
	{
		return Name;
	}

	public List<EnvironmentInput> getEnvironments()
	{
		return Environments;
	}


	public EnvironmentTypeInput(EnvironmentTypeExport environmentType)
	{
		this.Name = environmentType.name;
		this.DriftDetection = false;
		Environments = new ArrayList<EnvironmentInput>();
		// environmentType.environments must be non-null; an empty list yields an empty
		// Environments list.
		for(EnvironmentExport environment : environmentType.environments)
		{
			Environments.add(new EnvironmentInput(environment));
		}
	}
	

	/**
	 * Name must be non-null, since equalsIgnoreCase is called on it.
	 */
	public boolean IsRS() { return Name.equalsIgnoreCase("release source"); }
	

	public void CleanIDs()
	{
		for(EnvironmentInput environment : Environments)
		{
			environment.CleanIDs();
		}			
	}
	
	
	/**
	 * Resolves repo.GitRepositoryServerId to the matching server's Name; get() throws
	 * NoSuchElementException if no entry has that ID. Each repository's RSSchemaId is translated
	 * into a schema order through Orders, and the repositories keep their original order.
	 */
	public void SetRepositories(EnvironmentTypeGitRepository repo, List<GitRepositories> RepositoriesList, Dictionary<Integer, Integer> Orders)
	{
		SchemaRepositories = new EnvironmentTypeGitRepo();
		SchemaRepositories.Server = RepositoriesList.stream().filter(r -> r.ID == repo.GitRepositoryServerId).findFirst().get().Name;
		SchemaRepositories.Repositories = new ArrayList<EnvironemntGitRepo>();
		for (EnvironmentGitRepository gitRepo : repo.EnvGitRepositories) 
		{
			EnvironemntGitRepo toAdd = new EnvironemntGitRepo();
			toAdd.GitRepository = gitRepo.GitRepositoryPath;
			toAdd.Alias = gitRepo.Alias;
			toAdd.SchemaOrder = Orders.get(gitRepo.RSSchemaId);
			SchemaRepositories.Repositories.add(toAdd);
		}
	}
}
