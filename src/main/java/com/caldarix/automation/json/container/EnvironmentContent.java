/*
 * Describes one environment and its schemas, built from or refreshed by an EnvironmentInput. The
 * constructor or Update sets the name, type and flags. AddSchemas reconciles the schema list with
 * the input schemas and attaches a matching managed schema to each one. Close derives IsManaged
 * and hasSuperUser from the resulting schemas. A type id of 4 sets IsRMSource and records this
 * environment's key in guidList under -1.
 */
package com.caldarix.automation.json.container;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class EnvironmentContent 
{
	public int id;
	public String tempEnvId;
	public String name;
	public String envDesc;
	public int envTypeId;
	public String envType;
	public String GitRepositoryBranch; 
	public int baselineType;
	public String scriptPath;
	public boolean IsRMSource;
	public boolean IsManaged;
	public boolean hasSuperUser;
	public boolean hasVersion;
	public Integer parentId;
	public List<SchemaContent> schemas;
	public boolean isTest;
	
	public EnvironmentContent()
	{
		
	}
	
	public EnvironmentContent(int typeId, String envType, EnvironmentInput environment, boolean isTest, Dictionary<Integer, String> guidList, boolean isProjectExist)
	{
		// A null input id becomes 0.
		id = environment.EnvironmentId != null ? environment.EnvironmentId : 0;
		// A new project gets a random UUID as a temporary id; an existing project gets null, and
		// guidList then receives the numeric id instead.
		tempEnvId = isProjectExist ? null : UUID.randomUUID().toString();
		IsRMSource = typeId == 4;
		// guidList keeps a single entry at key -1, so the last type-4 environment processed
		// replaces any earlier one.
		if (IsRMSource)
		{
			IsManaged = true;
			if (tempEnvId != null)
				guidList.put(-1, tempEnvId);
			else
				guidList.put(-1, String.valueOf(id));
		} else {
		IsManaged = false;
		}
		name = environment.EnvironmentName;  
		envDesc = environment.EnvironmentDescription;
		envTypeId = typeId;
		this.isTest = isTest;
		this.envType = envType;
		baselineType = 0;
		hasVersion = false;
		hasSuperUser = false;
		GitRepositoryBranch = environment.GitRepositoryBranch;
	}
	
	/**
	 * Unlike the constructor, this leaves id, parentId, schemas, IsManaged and GitRepositoryBranch
	 * unchanged; EnvTypeContent sets the branch right after calling it.
	 */
	public void Update(int typeId, String envType, EnvironmentInput environment, boolean isTest, Dictionary<Integer, String> guidList, boolean isProjectExist)
	{
		tempEnvId = isProjectExist ? null : UUID.randomUUID().toString();
		IsRMSource = typeId == 4;
		if (IsRMSource)
		{
			if (tempEnvId != null)
				guidList.put(-1, tempEnvId);
			else
				guidList.put(-1, String.valueOf(id));
		}
		name = environment.EnvironmentName;  
		envDesc = environment.EnvironmentDescription;
		envTypeId = typeId;
		this.isTest = isTest;
		this.envType = envType;
		baselineType = 0;
		hasVersion = false;
		hasSuperUser = false;
	}
	
	public void AddSchemas(int dbType, List<SchemaDetailsExport> inputSchemas, List<SchemaContent> managedSchemas, List<VaultDetails> VaultsList, Dictionary<Integer, String> guidList, boolean isProjectExist)
	{
		SchemaContent managed = null;
		// Creating the list lazily means the first call on a new environment starts from an empty
		// list.
		if (schemas == null)
			schemas = new ArrayList<SchemaContent>();

		// Drop existing schemas that no longer appear in the input
		for(int i = schemas.size() - 1; i >= 0; i--)
		{
			int j = i;
			// Schemas with a null parentId never match, so they are removed.
			Optional<SchemaDetailsExport> schema = inputSchemas.stream().filter(s -> { 
																						if (s.SchemaId == null) return false;
																						if (schemas.get(j).parentId == null) return false;
																						return (s.SchemaId.intValue() == schemas.get(j).parentId.intValue());
																					}).findFirst();
			if (!schema.isPresent())
				schemas.remove(i);
		}
		
		for(SchemaDetailsExport curr : inputSchemas)
		{
			// Resolves a vault name to its id by exact name match; an unknown name leaves VaultId
			// as it was.
			if (curr.SchemaCredentials.VaultName != null)
			{
				Optional<VaultDetails> vault = VaultsList.stream().filter(v -> v.Name.equals(curr.SchemaCredentials.VaultName)).findFirst();
				if (vault.isPresent())
					curr.SchemaCredentials.VaultId = vault.get().ID;
			}
			
			// Reset for each schema so an earlier match is not carried over; the first managed
			// schema whose Match returns true is used.
			managed = null;
			for(SchemaContent schm : managedSchemas)
			{
				try {
						if (schm.Match(curr, dbType))
						{
							managed = schm;
							break;
						}	
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			Optional<SchemaContent> schema = schemas.stream().filter(s -> { 
																			if (s.parentId == null) return false;
																			if (curr.SchemaId == null) return false;
																			return (s.parentId.intValue() == curr.SchemaId.intValue());
																		}).findFirst();
			if (schema.isPresent())
			{
				schema.get().Update(dbType, curr, managed, guidList, IsRMSource, isProjectExist);
			} else {
				schemas.add( new SchemaContent(dbType, curr, managed, guidList, IsRMSource, isProjectExist) );
			}
		}
	}
	
	public void Close()
	{
		for(SchemaContent schCont : schemas)
		{
			// IsManaged only ever becomes true here; if no schema is managed, it keeps its earlier
			// value.
			if (schCont.isManaged)
			{
				this.IsManaged = schCont.isManaged;
				break;
			}
		}
		
		// True when any schema has isSuperUser set.
		this.hasSuperUser = schemas.stream().anyMatch(s -> s.isSuperUser);
	}
}
