/*
 * Describes one environment type and merges input environments into its list. The constructor
 * seeds defaults from an EnvironmentType. SetDetails reconciles the list with an
 * EnvironmentTypeInput by matching each environment's parentId to an input EnvironmentId. Close
 * then finalizes each environment and marks the type selected only if any remain. Close reads the
 * schemas lists that SetDetails fills through AddSchemas.
 */
package com.caldarix.automation.json.container;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Optional;

public class EnvTypeContent 
{
	@SerializedName("id")
	public int envTypeId;
	public String envTypeName;
	public String name;
	@SerializedName("isRMSource")
	public boolean IsRMSource;
	public boolean IsSystemType;
	public int quantity;
	public boolean isEditable;
	public boolean isTest;
	public int order;
	public int flowType;
	public List<EnvironmentContent> environments;
	public boolean selected;
	public boolean isEnabled;

	public EnvTypeContent()
	{
		
	}

	public EnvTypeContent(EnvironmentType currentEnvType, Dictionary<Integer, String> guidList) 
	{
		environments = new ArrayList<EnvironmentContent>();
		envTypeId = currentEnvType.id;
		isEnabled = true;
		IsSystemType = true;
		quantity = 1;
		isEditable = false;
		flowType = 0;
		envTypeName = currentEnvType.name;
		order = currentEnvType.order;
		name = envTypeName;
		IsRMSource = currentEnvType.isRMSource;
	}

	void SetDetails(int dbType, EnvironmentTypeInput envDetails, List<SchemaContent> managedSchemas, List<VaultDetails> VaultsList, Dictionary<Integer, String> guidList, boolean isProjectExist)
	{	
		selected = true;
		// Only a type named DryRun, in any letter case, is marked as a test type.
		isTest = envDetails.Name.equalsIgnoreCase("DryRun");
		
		// Drop existing environments that no longer appear in the input
		for(int i = environments.size() - 1; i >= 0; i--)
		{
			// Final copy of i, because the lambda needs an effectively final index.
			int j = i;
			// An environment with a null parentId, or an input with a null id, never matches, so
			// such environments are removed; iterating backwards keeps indices valid during
			// removal.
			Optional<EnvironmentInput> inputEnvironment = envDetails.Environments.stream().filter(s -> {
																							if (s.EnvironmentId == null) return false;
																							if (environments.get(j).parentId == null) return false;
																							return (s.EnvironmentId.intValue() == environments.get(j).parentId.intValue());
																						}).findFirst();
			if (!inputEnvironment.isPresent())
				environments.remove(i);
		}
		
		for(EnvironmentInput environment : envDetails.Environments)
		{
			Optional<EnvironmentContent> env = environments.stream().filter(e -> { 
																					if (e.parentId == null) return false;
																					if (environment.EnvironmentId == null) return false;
																					return (e.parentId.intValue() == environment.EnvironmentId.intValue()); 
																				}
																			).findFirst();
			
			// Copies the schema list so that adding the super user leaves the input's own list
			// unchanged.
			List<SchemaDetailsExport> scmList = new ArrayList<SchemaDetailsExport>(environment.Schemas);
			if (environment.SuperUser != null)
				scmList.add(environment.SuperUser);
			
			// A matched environment is updated in place and keeps its id; an input with no match,
			// such as one with a null id, creates a new EnvironmentContent.
			if (env.isPresent())
			{
				env.get().Update(envTypeId, envTypeName, environment, isTest, guidList, isProjectExist);
				env.get().AddSchemas(dbType, scmList, managedSchemas, VaultsList, guidList, isProjectExist);
				env.get().GitRepositoryBranch = environment.GitRepositoryBranch;
			} else {
				EnvironmentContent newEnv = new EnvironmentContent(envTypeId, envTypeName, environment, isTest, guidList, isProjectExist);
				newEnv.AddSchemas(dbType, scmList, managedSchemas, VaultsList, guidList, isProjectExist);
				environments.add(newEnv);
			}
		}
	}
	
	void Close()
	{
		for(EnvironmentContent curr : environments)
			curr.Close();
		// For example, a type whose inputs have all disappeared ends with no environments and
		// selected set to false.
		selected = !environments.isEmpty();
	}
}
