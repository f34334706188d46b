/*
 * Holds one environment in editable input form. The converting constructor copies the id, name,
 * branch, super user and schema list from an EnvironmentExport. CleanIDs then clears the database
 * ids so the record can be reused.
 */
package com.caldarix.automation.json.container;

import java.util.List;

public class EnvironmentInput
{
	public Integer EnvironmentId;
	public String EnvironmentName;
	public String EnvironmentDescription;

	public SchemaDetailsExport SuperUser;
	public List<SchemaDetailsExport> Schemas;
	public String GitRepositoryBranch;


	public EnvironmentInput() {}


	public Integer getId()
	{
		return EnvironmentId;
	}


	public List<SchemaDetailsExport> getSchemas()
	{
		return Schemas;
	}


	public EnvironmentInput(EnvironmentExport environment)
	{
		this.EnvironmentId = environment.id;
		this.EnvironmentName = environment.name;
		this.GitRepositoryBranch = environment.gitRepositoryBranch;
		if(environment.SuperUser != null)
			this.SuperUser = environment.SuperUser;
		// This assigns the export's own list rather than a copy, so CleanIDs here also changes the
		// export's schema objects.
		Schemas = environment.Schemas;
	}


	/**
	 * Schemas must be non-null, or the loop throws NullPointerException; a null SuperUser is
	 * skipped.
	 */
	public void CleanIDs()
	{
		EnvironmentId = null;
		if(SuperUser != null)
			SuperUser.SchemaId = null;
		for(SchemaDetailsExport schema :Schemas)
			schema.CleanIDs();
	}
}
