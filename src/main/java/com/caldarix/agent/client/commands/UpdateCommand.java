/*
 * Updates an existing project from a JSON file. The file is parsed into a ProjectInput, checked
 * against the server's project, database type, CMS and lookup lists, and merged into the project's
 * editable draft fetched from the server. Draft environments and schemas are matched to existing
 * ones by id or name, new source schemas get temporary ids, and target schemas are mapped to
 * source schemas through a position table built from the source environment. The draft, with
 * hooks, backup and dry-run settings rebuilt from the input, is committed, and the resulting job
 * is polled every five seconds until it ends; on validation errors the draft is deleted and the
 * errors are returned in the message.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;
import com.caldarix.automation.json.container.AdditionalOptions;
import com.caldarix.automation.json.container.AdditionalOptionsGroup;
import com.caldarix.automation.json.container.AutoBackupSettings;
import com.caldarix.automation.json.container.ConnectedCMSProject;
import com.caldarix.automation.json.container.ConnectedCMSProjectInput;
import com.caldarix.automation.json.container.CreationResult;
import com.caldarix.automation.json.container.EnvTypeContent;
import com.caldarix.automation.json.container.EnvironmentContent;
import com.caldarix.automation.json.container.EnvironmentInput;
import com.caldarix.automation.json.container.EnvironmentType;
import com.caldarix.automation.json.container.EnvironmentTypeInput;
import com.caldarix.automation.json.container.GitRepositories;
import com.caldarix.automation.json.container.HookContent;
import com.caldarix.automation.json.container.HookInput;
import com.caldarix.automation.json.container.KeyValuePair;
import com.caldarix.automation.json.container.MainScriptPath;
import com.caldarix.automation.json.container.ProjectContent;
import com.caldarix.automation.json.container.ProjectExport;
import com.caldarix.automation.json.container.ProjectInput;
import com.caldarix.automation.json.container.SchemaContent;
import com.caldarix.automation.json.container.SchemaDetailsExport;
import com.caldarix.automation.json.container.SchemaMapContent;
import com.caldarix.automation.json.container.ValidationErrors;
import com.caldarix.automation.json.container.VaultDetails;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class UpdateCommand extends ProjectsCommand implements ICommand {

	public UpdateCommand(Map<Properties, String> params) {
		super(params);
	}

	public UpdateCommand() {
		super();
	}

	@Override
	public List<List<Properties>> getPropertiesList() {
		// There is a single accepted parameter set, and it holds only FilePath, so validate
		// accepts exactly that one property.
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.FilePath)));

		return PropertiesListAll;
	}

	@Override
	public CommandValidationResult validate() {
		// The parameter count is checked against the sizes of the accepted sets before the names
		// are checked, and a count failure is returned without checking names.
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
		if (!res.isValid()) {
			return res;
		}

		return validateProperties(params, getPropertiesList());
	}

	@Override
	public void buildParmas() {
		// Only prints the authentication message and logs; no parameters are read from params
		// here.
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing buildAutomation Command service Parameters");
	}

	@Override
	protected CommandExecutionResult ExecuteRequest() throws Exception {
		CommandExecutionResult res = new CommandExecutionResult();
		// The result starts as a failure, and only a COMPLETE or COMPLETE_WITH_WARNINGS job status
		// turns it into success, so every other exit reports failure.
		res.setIsSuccessfull(false);
		res.setMessage("Update Command Failed");
		
		Path fp = Paths.get(fileName);
		if (!Files.exists(fp)) {
			throw new Exception("File:" + fileName + " is not found");
		}

		// The whole file is read as UTF-8 text and parsed as JSON below.
		String content = new String(Files.readAllBytes(fp), StandardCharsets.UTF_8);


		int dotIndex;
		if ((dotIndex = fileName.lastIndexOf('.')) > 0) {
			fileName.substring(dotIndex + 1);
			
		}

		ProjectInput projectDetails = gson.fromJson(content, ProjectInput.class);
		projectDetails.Validate();
		// The project id from the file must be among the projects the server lists; otherwise the
		// update stops before the draft is fetched or changed.
		List<ProjectExport> ProjectsList = Arrays
				.asList(RunRequest("Projects", null, true, true, "GET", ProjectExport[].class));
		if (!ProjectsList.stream().anyMatch(p -> p.id == projectDetails.ProjectId)) {
			throw new Exception("Specified project doesn't exist (Check project id in json).");
		}
		AgentLogger.getLogger().writeToLog("Deserializing input file");

		List<KeyValuePair> dbTypesList = Arrays
				.asList(RunRequest("Projects/DBTypes", null, true, true, "GET", KeyValuePair[].class));

		// The database type name from the file is matched case-insensitively against the server's
		// names, and its numeric key is used from here on; a name with no match makes get() throw
		// NoSuchElementException.
		int dbType = dbTypesList.stream()
				.filter(d -> d.value.toLowerCase().equals(projectDetails.DatabaseType.toLowerCase())).findFirst().get().key;

		int DplType;
		// Project type text is matched case-insensitively: "deploy by versions" gives 1, "deploy
		// by tasks" gives 2, and any other text aborts the update.
		switch (projectDetails.ProjectType.toLowerCase()) {
		case "deploy by versions": {
			DplType = 1;
			break;
		}
		case "deploy by tasks": {
			DplType = 2;
			break;
		}
		default:
			throw new Exception("Unknown project type.");
		}

		//CMS
		Optional<ConnectedCMSProjectInput> currentInputCMS = null;
		ConnectedCMSProject currentCMS = null;
		// The CMS project is resolved only when both a CMS id and a non-empty CMS project name are
		// given: the CMS is found by id, its projects are listed, and the project is matched by
		// name ignoring case. An id or name with no match makes get() throw; when either value is
		// missing, currentCMS stays null and is passed as null to SetProjectDetails.
		if (projectDetails.cmsId != null && projectDetails.CMSProjectName != null && !projectDetails.CMSProjectName.isEmpty()) {
			Integer cmsId = projectDetails.cmsId;
			
			List<ConnectedCMSProjectInput> listInputCMS =
					Arrays.asList(RunRequest("Cms", null, true, true, "GET", ConnectedCMSProjectInput[].class));
			currentInputCMS = listInputCMS.stream().filter(x -> cmsId.equals(x.id)).findFirst();
			List<ConnectedCMSProject> listCMS =
					Arrays.asList(RunRequest(String.format("Cms/%s/Projects", currentInputCMS.get().id.toString()), null, true, true, "GET", ConnectedCMSProject[].class));
			String cmsProjName = projectDetails.CMSProjectName.toLowerCase();
			currentCMS = listCMS.stream().filter(x -> x.name.toLowerCase().equals(cmsProjName)).findFirst().get();
		}
		///End CMS
		List<AdditionalOptionsGroup> additionalOptions = Arrays.asList(RunRequest(String.format("DBProperties/%d", dbType), null,
				true, true, "GET", AdditionalOptionsGroup[].class));

		MainScriptPath projectFolder = RunRequest("Projects/GetMainScriptsSourcePath", null, true,
				true, "GET", MainScriptPath.class);
		
		// Getting the folder path.
		AgentLogger.getLogger().writeToLog("Locating project path");

		// One table is shared by every SetEnvDetails call and by SetProjectDetails, so entries
		// added by one call are visible to the later ones; it starts with the single entry -1
		// mapped to "".
		Dictionary<Integer, String> guidList = new Hashtable<Integer, String>();
		guidList.put(-1, "");
		List<EnvironmentType> availableEnvTypes = Arrays
				.asList(RunRequest("Projects/EnvTypes", null, true, true, "GET", EnvironmentType[].class));
		String projEdit = String.format("projects/edit/%d", projectDetails.ProjectId);
		// The input is merged into the server's editable copy of the project instead of building a
		// new project.
		ProjectContent draftProject = RunRequest(projEdit, null, true, true, "GET", ProjectContent.class);
		List<SchemaContent> managedSchemas = new ArrayList<SchemaContent>();

		// The input's environment type flagged by IsRS must exist (get() throws otherwise), and it
		// is applied to the draft before all other types.
		Optional<EnvironmentTypeInput> envDetails = projectDetails.EnvironmentTypes.stream()
				.filter(e -> e.IsRS()).findFirst();
		List<VaultDetails> VaultsList = Arrays.asList(RunRequest("Vault/Vaults", null, true, true, "GET", VaultDetails[].class));
		List<GitRepositories> RepositoriesList = Arrays.asList(RunRequest("GitRepositories", null, true, true, "GET", GitRepositories[].class));
		draftProject.repositoryConfigurations=null;
		draftProject.SetEnvDetails(dbType, envDetails.get(), managedSchemas, VaultsList, RepositoriesList, guidList, true);
		Object[] envTypeInList = projectDetails.EnvironmentTypes.stream().filter(e -> !e.IsRS()).toArray();
		for (Object curr : envTypeInList) {

			EnvironmentTypeInput currInput = (EnvironmentTypeInput) curr;
			draftProject.SetEnvDetails(dbType, currInput, managedSchemas, VaultsList, RepositoriesList, guidList, true);
		}
		// Orders maps 1-based positions to the schema ids of the first environment of the draft's
		// source type. For source schemas with ids 7 and 9 it holds 1->"7" and 2->"9", and
		// orderIndex is left at 3 for new source schemas added later.
		Dictionary<Integer, String> Orders = new Hashtable<Integer, String>();
		int orderIndex = 1;
		List<EnvironmentContent> rsEnvironmentContentL= draftProject.environmentTypes.stream().filter(x -> x.IsRMSource).findFirst().get().environments;
		Optional<EnvironmentContent> rsEnvironmentContent = rsEnvironmentContentL.stream().findFirst();

		for (SchemaContent rsSchema : rsEnvironmentContent.get().schemas) {
			String schemaId = String.valueOf(rsSchema.schemaId);
			Orders.put(orderIndex++, schemaId);
		}
		List<EnvTypeContent> projEnvCont = draftProject.environmentTypes;
		// Source-type schemas must be handled before the others, because new source schemas add
		// entries to Orders that target schema maps later read through Orders.get.
		Collections.sort(projEnvCont, new Comparator<EnvTypeContent>() {
			@Override
			public int compare(EnvTypeContent o1, EnvTypeContent o2) {
				return o1.IsRMSource ? -1 : 0;
			}
		});
		for (EnvTypeContent envTypeItem : projEnvCont) {
			for (EnvironmentContent environment : envTypeItem.environments) {
				
				// Each environment is looked up in the draft by id. When it is absent, its schemas
				// are reset from the input: parentId is cleared, and outside the source type each
				// schema is mapped to the source schema at the input's Order position and its own
				// ids are zeroed so it is treated as new.
				List<EnvironmentContent> draftEnvironmentContentL= draftProject.environmentTypes.stream().filter(x -> x.envTypeId== envTypeItem.envTypeId).findFirst().get().environments;
				Optional<EnvironmentContent> draftEnvironmentContent = draftEnvironmentContentL.stream().filter(x -> x.id == environment.id).findFirst();
				if (!draftEnvironmentContent.isPresent()) {
					for (SchemaContent schema : environment.schemas) {
						
						List<EnvironmentInput> environmentInputL= projectDetails.EnvironmentTypes.stream().filter(x -> x.Name.equalsIgnoreCase(envTypeItem.envTypeName)).findFirst().get().Environments;
						Optional<EnvironmentInput> environmentIn= environmentInputL.stream().filter(x -> x.EnvironmentId == environment.id) .findFirst();
						if (environmentIn.isPresent()) {
							Optional<SchemaDetailsExport> userInputSchema =environmentIn.get().Schemas.stream().filter(y ->y.SchemaId == schema.schemaId).findFirst();
							schema.parentId = null;
							if (!envTypeItem.IsRMSource) {
								schema.schemaMap = new SchemaMapContent(rsEnvironmentContent.get().id, Orders.get(userInputSchema.get().Order));
								schema.schemaId = 0;
								schema.envId = 0;
								schema.tempEnvId = null;
								schema.tempSchemaId=null;
							}
						}
						
					}
					continue;
				}
				Optional<EnvTypeContent> tempEnvType =
						draftProject.environmentTypes.stream().filter(
								x->x.envTypeId == envTypeItem.envTypeId )
						.findFirst();
				
				Optional<EnvironmentContent> tempDraftEnvironment =
					tempEnvType.get().environments.stream().filter(y->y.id == environment.id).findFirst();
				
				// The input environment is found under the input type whose name matches ignoring
				// case, by an EnvironmentId equal to this environment's parentId; entries with a
				// null id, or an environment with a null parentId, never match.
				Optional<EnvironmentInput> tempProjectEnvironment = projectDetails.EnvironmentTypes.stream().filter(x -> x.Name.equalsIgnoreCase(envTypeItem.envTypeName))
						.findFirst().get().Environments.stream().filter(y->{
							if(y.EnvironmentId == null){
								return false;
							}else {
								if(environment.parentId == null){
									return false;
								}else {
									return y.EnvironmentId.intValue() == environment.parentId.intValue();
								}
							}
						}).findFirst();
				environment.id = draftEnvironmentContent.get().id;
				environment.parentId = draftEnvironmentContent.get().parentId;
				for (SchemaContent schema : environment.schemas) {
					// An existing draft schema is matched by id when this schema has a positive
					// id, and by name ignoring case when its id is 0.
					Optional<SchemaContent> draftSchemaContent = tempDraftEnvironment.get().schemas.stream().filter(
							x -> (schema.schemaId > 0 && x.schemaId == schema.schemaId) || schema.schemaId == 0 && x.name.equalsIgnoreCase(schema.name)).findFirst();
					schema.envId = environment.id;
					if (draftSchemaContent.isPresent()) {
						schema.schemaId = draftSchemaContent.get().schemaId;
						schema.parentId = draftSchemaContent.get().parentId;
						// Source-type schemas carry no map; other schemas keep the map already
						// stored in the draft.
						schema.schemaMap = (envTypeItem.IsRMSource) ? null : draftSchemaContent.get().schemaMap;
						if(schema.schemaMap != null) {
							// The mapped source schema is looked up in environment type 4, by its id or,
							// when it is new, by its temporary id, and its temporary ids are copied so
							// that the map still resolves when the source schema is new.
							SchemaContent RMtempmap =
							projEnvCont.stream().filter(x->x.envTypeId == 4).findFirst().get()
								.environments.stream().findFirst().get().schemas.stream()
								.filter(x-> (schema.schemaMap.schemaId > 0 && x.schemaId == schema.schemaMap.schemaId) || (x.tempSchemaId!=null &&  x.tempSchemaId.equals(schema.schemaMap.tempSchemaId)) ).findFirst().get();
							schema.schemaMap.tempEnvId = RMtempmap.tempEnvId;
							schema.schemaMap.tempSchemaId = RMtempmap.tempSchemaId;
						}
						schema.tempEnvId = null;
					} else {
						// A new source schema gets a random temporary id and is written to Orders
						// at the next free orderIndex, so each new schema keeps its own slot.
						if(envTypeItem.IsRMSource && schema.schemaId == 0) {
							schema.schemaMap = null;
							schema.tempSchemaId = UUID.randomUUID().toString();
							Orders.put(orderIndex++, schema.tempSchemaId);
						} else {
							// A target schema not found in the draft is located in the input
							// environment by SchemaId, skipping null ids, and mapped to the source
							// environment at the position given by its Order. With the table
							// above, Order 2 maps to source schema "9"; a missing input schema
							// makes get() throw.
							Optional<SchemaDetailsExport> userInputSchema=
									tempProjectEnvironment.get().Schemas.stream().filter(z-> {
										if(z.SchemaId == null)
										{
											return false;
										}
                                        return z.SchemaId == schema.schemaId;
                                    }).findFirst();
							schema.schemaMap = new SchemaMapContent(rsEnvironmentContent.get().id,
									Orders.get(userInputSchema.get().Order));
						} 
					}
				}
			}
		}
		// Sorting by each type's order field sets the final order of environment types before the
		// commit, replacing the order used for schema processing.
		Collections.sort(draftProject.environmentTypes, new Comparator<EnvTypeContent>() {
			@Override
			public int compare(EnvTypeContent o1, EnvTypeContent o2) {
				return Integer.compare(o1.order, o2.order);
			}	
		});
		
		draftProject.SetProjectDetails(projectDetails, dbType, DplType, false, projectFolder.Path, additionalOptions,
				availableEnvTypes, guidList, currentCMS);
		
		// Hooks in the draft are replaced by those in the input; a null Hooks list leaves the
		// draft with no hooks.
		draftProject.hooks = new ArrayList<HookContent>();
		if (projectDetails.Hooks != null) {

			for (HookInput hook : projectDetails.Hooks) {
				HookContent inputHook = new HookContent();

				inputHook.id = hook.Id;
				inputHook.parentId = hook.ParentId;
				inputHook.modelName = hook.ModelName;
				inputHook.actionName = hook.ActionName;
				inputHook.failJobOnFailure = hook.FailJobOnFailure;
				inputHook.loginDomain = hook.LoginDomain;
				inputHook.loginUser = hook.LoginUser;
				inputHook.timeout = hook.Timeout;
				inputHook.events = hook.Events;
				inputHook.step = hook.Step;
				inputHook.envTypes = hook.EnvTypes;
				inputHook.environments = hook.Environments;
				List<AdditionalOptions> hookAdditionalOptions = new ArrayList<AdditionalOptions>();

				// For each hook, the server's property list for its model and action is fetched,
				// passed to the input hook's CreateDeploymentOptions, and then stored on the new
				// hook.
				AdditionalOptions[] resultJson = RunRequest(String.format("Projects/Hook/%s/Action/%s/Properties", hook.ModelName, hook.ActionName), null, true, true, "GET", AdditionalOptions[].class);
				hookAdditionalOptions.addAll(Arrays.asList(resultJson));

				hook.AdditionalOption.CreateDeploymentOptions(hookAdditionalOptions);
				inputHook.additionalOption = hookAdditionalOptions;
				draftProject.hooks.add(inputHook);
			}
		}
		draftProject.autoBackupRestoreSettings = new AutoBackupSettings(projectDetails.BackupSettings,projectDetails.EnvironmentTypes,availableEnvTypes);
		draftProject.autoDryRunConnectionDetails = projectDetails.AutoDryRunConnectionDetails;
		draftProject.CloseProject();
		// The serialized draft becomes the body of the commit POST.
		String projectString = gson.toJson(draftProject);

		AgentLogger.getLogger().writeToLog("Sending create project request");
		CreationResult result = RunRequest("Projects/Draft/Commit", projectString, true, true, "POST",
				CreationResult.class);
		int lastProccessDataID = 0;
		// With no validation errors the commit produced a job, which is polled. The loop below
		// leaves only by return, so the code after the else runs only when validation errors
		// exist.
		if (result.validationErrors == null) {
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
			// The first poll uses the commit's jobId, and later polls use the job id the status
			// reports. lastProccessDataID starts at 0 and is replaced each time by the value
			// jobTaskProccessDataToLog returns.
			JobExecutionData serviceResult = caldaRixTeamworkService.getJobStatusNew(result.jobId, lastProccessDataID);
			while (true) {
				switch (serviceResult.getStatus()) {

				// Failure statuses, WAIT_FOR_USER among them, log the job and return the failure
				// result set at the start.
				case FAILED:
				case ABORTED:
				case WAIT_FOR_USER:
					lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
					jobExecutionDataToLog(serviceResult);
					res.setIsSuccessfull(false);
					return res;

				case COMPLETE:
				case COMPLETE_WITH_WARNINGS:
					lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
					jobExecutionDataToLog(serviceResult);
					res.setIsSuccessfull(true);
					res.setMessage("Project updated successfully");
					return res;

				// Pending statuses log progress and fall through to the wait and the next poll.
				case CREATED:
				case RUNNING:
				case ABORTING:
					jobExecutionDataToLog(serviceResult);
					lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
					res.setIsSuccessfull(false);
				}

				// Waits five seconds between polls; an interrupt is printed and polling continues.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
			}
		} else {
			// On validation errors the draft is deleted on the server before the errors are
			// reported.
			RunRequest(String.format("projects/draft/%d", draftProject.projectId), null, true, true, "DELETE", Boolean.class);
		}
		AgentLogger.getLogger().writeToLog("Failed to create project " + projectDetails.ProjectName);
		StringBuilder errorMsg = new StringBuilder();

		// Each validation error message goes on its own line after the project name in the
		// returned message.
		for (ValidationErrors curr : result.validationErrors) {
			errorMsg.append("\n");
			errorMsg.append(curr.ErrorMsg);
		}
		res.setMessage("Failed to create project " + projectDetails.ProjectName + errorMsg.toString());
		AgentLogger.getLogger().writeToLog(errorMsg.toString());
		return res;
	}

	@Override
	public String getCommandHelp() {
		// Each usage line starts on a new line followed by a tab, and FilePath is shown as the
		// only argument.
		String result = "Update Project from A File";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + Commands.UpdateProject.toString();
		result += String.format(" %s \"<%s>\"", Properties.FilePath, Properties.FilePath.name());
		return result;
	}

}
