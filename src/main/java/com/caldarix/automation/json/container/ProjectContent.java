/*
 * Holds a project's full stored configuration and assembles it in stages. SetProjectDetails copies
 * the project-level settings and, for a new project, creates the environment types and their drift
 * options. SetEnvDetails then fills one environment type and replaces its Git configuration.
 * CloseProject closes every type and derives the summary flags. SetEnvDetails and CloseProject
 * iterate environmentTypes and autoDriftDetectionEnvTypes, so these lists must exist beforehand,
 * either created by SetProjectDetails or already loaded.
 */
package com.caldarix.automation.json.container;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.List;
import java.util.Optional;

public class ProjectContent
{
	public int dataFlowType;
	public Date dtCreated;
	public Date dtUpdated;
	public List<EnvTypeContent> environmentTypes;
	public boolean isDraft;
	public boolean isEnabled;
	public OptionsContent options;
	public List<AdditionalOptionsGroup> additionalOption;
	public Integer parentId;
	public String projectDesc;
	/**
	 * Gson maps this field to the JSON key id; projectName below likewise maps to name.
	 */
	@SerializedName(value = "id")
	public int projectId;
	@SerializedName(value = "name")
	public String projectName;
	public int RelatedEventsCount;
	public int dbTypeId;
	public int dplModeType;
	public boolean isAutoDriftDetectionEnabled;
	public List<AutoDriftOption> autoDriftDetectionEnvTypes;
	public Date autoDriftDetectionStartTime;
	public Date autoDriftDetectionEndTime;
	public int autoDriftDetectionIntervalMintues;
	public boolean isAutoImportScripts;
	public boolean isAutoPackage;
	public ConnectedCMSProject connectedCmsProject;
	public boolean isNew;
	public double autoImportScriptsIntervalInMinutes;	
	public double autoPackageIntervalInMinutes;
	public boolean isSuperUser;
	public boolean isTest;
	public boolean canEditPackageScripts;
	public Integer projectGroupId;
	public List<HookContent> hooks;
	public AutoBackupSettings autoBackupRestoreSettings;
	public ConnectionProperties autoDryRunConnectionDetails;
	public List<EnvironmentTypeGitRepository> repositoryConfigurations;
	
	
	public ProjectContent()
	{
		parentId = null;
	}
	

	
	/**
	 * Copies the project settings from details and, for a new project, seeds environmentTypes and
	 * autoDriftDetectionEnvTypes from availableEnvTypes in the same order, with every drift entry
	 * disabled. It merges additionalProperties into additionalOption and passes both lists to
	 * CreateDeployment. details.AdvancedProperties is created first if absent, so neither call
	 * receives null.
	 */
	public void SetProjectDetails(ProjectInput details, int dbType, int dplType, boolean isNewProject, String path, List<AdditionalOptionsGroup> additionalProperties
										, List<EnvironmentType> availableEnvTypes, Dictionary<Integer, String> guidList, ConnectedCMSProject cms) throws Exception
	{
		projectName = details.ProjectName;
		dbTypeId = dbType;
		dplModeType = dplType;
		projectDesc = details.Description;
		autoDriftDetectionIntervalMintues = details.autoDriftDetectionIntervalMintues;
		isAutoPackage = details.AutoPackage;
		isAutoImportScripts = details.AutoImportScript;
		autoImportScriptsIntervalInMinutes = details.AutoImportScriptInterval;
		autoPackageIntervalInMinutes = details.AutoPackageInterval;
		projectGroupId = details.ProjectGroupId;
		canEditPackageScripts = details.canEditPackageScripts;
		// The CMS project is attached only when ConnectToCMS is set; otherwise connectedCmsProject
		// keeps its previous value.
		if(details.ConnectToCMS)
			this.connectedCmsProject = cms;
		options = new OptionsContent(details.Options);
		if(isNewProject)	//New Project
		{
			environmentTypes = new ArrayList<EnvTypeContent>();
			autoDriftDetectionEnvTypes = new ArrayList<AutoDriftOption>();
			for(EnvironmentType curr : availableEnvTypes)
			{
				environmentTypes.add(new EnvTypeContent(curr, guidList));
				autoDriftDetectionEnvTypes.add(new AutoDriftOption(curr.id, curr.name, false));
			}
		}
		String envTypeName ="";
		for(EnvTypeContent envTCont : environmentTypes)
		{
			if(envTCont.envTypeId == 4)
			{
				envTypeName = envTCont.envTypeName;
				break;
			}
		}
		if(details.AdvancedProperties == null)
			details.AdvancedProperties = new AdvancedOptions();
		// With no stored options the incoming list is adopted as is, so both fields refer to the
		// same list object afterwards.
		if(additionalOption == null)
		{
			additionalOption = additionalProperties;
		}
		else
		{
			// Merge groups and options that are not yet present into the existing ones
			for(AdditionalOptionsGroup group : additionalProperties)
			{
				// Groups match by exact groupName, and options by exact name within a group. A
				// stored option is never overwritten: for example, stored group A with x, plus
				// incoming A with x and y, gives A holding the stored x and the added y.
				Optional<AdditionalOptionsGroup> existingGroup = additionalOption.stream().filter(g -> g.groupName.equals(group.groupName)).findFirst();
				if(existingGroup.isPresent())
				{
					AdditionalOptionsGroup target = existingGroup.get();
					for(AdditionalOptions option : group.optionsList)
					{
						Optional<AdditionalOptions> entry = target.optionsList.stream().filter(e -> e.name.equals(option.name)).findFirst();
						if(!entry.isPresent())
							target.optionsList.add(option);
					}
				}
				else
					additionalOption.add(group);
			}
		}
		// After a merge the second call sees the combined list; when additionalOption was null,
		// both calls receive the same list.
		details.AdvancedProperties.CreateDeployment(additionalProperties);
		details.AdvancedProperties.CreateDeployment(additionalOption);
		
	}
	
	
	
	/**
	 * Overwrites only these settings and leaves every other field untouched. CloseProject later
	 * recomputes isSuperUser from the environments, which replaces the value set here.
	 */
	public void SetNonRequiredDetails(String projectDescription, boolean _isSuperUser, boolean _isAutoPackage, boolean _isAutoImportscript, double _autoImportScriptsIntervalInMinutes, double _autoPackageIntervalInMinutes)
	{
		projectDesc = projectDescription;
		isSuperUser = _isSuperUser;
		isAutoPackage = _isAutoPackage;
		isAutoImportScripts = _isAutoImportscript;
		autoImportScriptsIntervalInMinutes = _autoImportScriptsIntervalInMinutes;
		autoPackageIntervalInMinutes = _autoPackageIntervalInMinutes;
	}
	
	
	
	/**
	 * Picks the EnvTypeContent whose name matches envDetails.Name, ignoring case. If none matches,
	 * envType stays null and the SetDetails call throws NullPointerException.
	 */
	public void SetEnvDetails(int dbType, EnvironmentTypeInput envDetails, List<SchemaContent> managedSchemas, List<VaultDetails> VaultsList, List<GitRepositories> RepositoriesList, Dictionary<Integer, String> guidList, boolean isProjectExist)
	{
		EnvTypeContent envType = null;
		for(EnvTypeContent envCon : environmentTypes)
		{
			if(envCon.envTypeName.equalsIgnoreCase(envDetails.Name))
			{
				envType = envCon;
				break;
			}
		}
		envType.SetDetails(dbType, envDetails, managedSchemas, VaultsList, guidList, isProjectExist);
		// The first drift option with a matching name takes envDetails.DriftDetection; if no name
		// matches, the drift settings are unchanged.
		for(AutoDriftOption envDriftCon : autoDriftDetectionEnvTypes)
			if(envDriftCon.envTypeName.equalsIgnoreCase(envDetails.Name))
			{
				envDriftCon.isEnabled = envDetails.DriftDetection;
				break;
			}
		// When repositories are supplied, the first stored configuration with this environment
		// type id is removed and a new one is added, so repeated calls replace the entry rather
		// than stack.
		if (envDetails.SchemaRepositories != null)
		{
			if(repositoryConfigurations == null)
				repositoryConfigurations = new ArrayList<EnvironmentTypeGitRepository>();

			int envTypeId = envType.envTypeId;
			Optional<EnvironmentTypeGitRepository> currGitRepo = repositoryConfigurations.stream().filter(r -> r.EnvTypeId == envTypeId).findFirst();
			if(currGitRepo.isPresent())
				repositoryConfigurations.remove(currGitRepo.get());

			EnvironmentTypeGitRepository gitRepo = new EnvironmentTypeGitRepository();
			// Resolves the server name back to its ID; get() throws NoSuchElementException if no
			// repository server has that name.
			gitRepo.GitRepositoryServerId = RepositoriesList.stream().filter(r -> r.Name.equals(envDetails.SchemaRepositories.Server)).findFirst().get().ID;
			gitRepo.EnvTypeName = envDetails.Name;
			gitRepo.EnvTypeId = envTypeId;
			gitRepo.EnvGitRepositories = new ArrayList<EnvironmentGitRepository>();
			for (EnvironemntGitRepo gitRepository : envDetails.SchemaRepositories.Repositories) 
			{
				EnvironmentGitRepository repo = new EnvironmentGitRepository();
				repo.GitRepositoryPath = gitRepository.GitRepository;
				repo.Alias = gitRepository.Alias;
				// SchemaOrder is the key into guidList. A numeric value such as "12" gives
				// RSSchemaId 12 and a null temporary id. Anything that fails to parse, including a
				// missing entry (null), gives RSSchemaId 0 and keeps the raw string in
				// TempRSSchemaId.
				String schemaGuid = guidList.get(gitRepository.SchemaOrder);
				try
				{
					repo.RSSchemaId = Integer.parseInt(schemaGuid);
					repo.TempRSSchemaId = null;
				}
				catch (Exception ex)
				{
					repo.RSSchemaId = 0;
					repo.TempRSSchemaId = schemaGuid;
				}
				gitRepo.EnvGitRepositories.add(repo);
			}
			repositoryConfigurations.add(gitRepo);
		}
	}	
	
	
	
	public void CloseProject()
	{
		for(EnvTypeContent curr : environmentTypes)
			curr.Close();
		this.isTest = !environmentTypes.stream().filter(e -> e.envTypeId==8).findFirst().get().environments.isEmpty() || this.options.AutoGenerateDryRun;
		// True if any environment in any type has a super user.
		this.isSuperUser = environmentTypes.stream().anyMatch(t -> t.environments.stream().anyMatch(e -> e.hasSuperUser));
		// Drift detection counts as enabled for the project when at least one drift option is
		// enabled.
		this.isAutoDriftDetectionEnabled = autoDriftDetectionEnvTypes.stream().anyMatch(e -> e.isEnabled);
		// Stores an empty list so the field is non-null after closing. Source control is then
		// marked connected only when a repository configuration exists.
		if(this.repositoryConfigurations == null)
			this.repositoryConfigurations = new ArrayList<EnvironmentTypeGitRepository>();
		this.options.ConnectToSourceControl = this.repositoryConfigurations.isEmpty() ? false : true;
	}
	
}
