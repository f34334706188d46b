/*
 * Imports a project from a JSON definition file and waits for the server job that creates it.
 * ExecuteRequest reads and deserializes the file, then turns its text fields into server ids using
 * lookups made through the inherited RunRequest. It fills a new-project template with the project
 * details, environment types, schemas, vaults, repositories and hooks, and then commits the draft.
 * If the commit returns no validation errors, it polls the job status every five seconds until a
 * terminal status and maps that status onto the command result. Validation accepts only the
 * FilePath property, and fileName, params and gson come from the inherited ProjectsCommand state.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;
import com.caldarix.automation.json.container.AdditionalOptions;
import com.caldarix.automation.json.container.AdditionalOptionsGroup;
import com.caldarix.automation.json.container.ConnectedCMSProject;
import com.caldarix.automation.json.container.ConnectedCMSProjectInput;
import com.caldarix.automation.json.container.CreationResult;
import com.caldarix.automation.json.container.EnvironmentType;
import com.caldarix.automation.json.container.EnvironmentTypeInput;
import com.caldarix.automation.json.container.GitRepositories;
import com.caldarix.automation.json.container.HookContent;
import com.caldarix.automation.json.container.HookInput;
import com.caldarix.automation.json.container.KeyValuePair;
import com.caldarix.automation.json.container.MainScriptPath;
import com.caldarix.automation.json.container.OptionsContent;
import com.caldarix.automation.json.container.ProjectContent;
import com.caldarix.automation.json.container.ProjectInput;
import com.caldarix.automation.json.container.SchemaContent;
import com.caldarix.automation.json.container.TemplateType;
import com.caldarix.automation.json.container.ValidationErrors;
import com.caldarix.automation.json.container.VaultDetails;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ImportCommand extends ProjectsCommand implements ICommand  {
    
     /**
      * Hands the parsed parameter map to the inherited constructor, which keeps the state that
      * validate and ExecuteRequest read.
      */
     public ImportCommand(Map<Properties, String> params) {
         super(params);
     }
    public ImportCommand() {
    
    }

    @Override
    public List<List<Properties>> getPropertiesList() {

        List<List<Properties>> PropertiesListAll = new ArrayList<>();

        // The only accepted combination is FilePath on its own.
        PropertiesListAll.add(new ArrayList(Arrays.asList(Properties.FilePath)));
        
        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        
        // The count check runs first, so a call with the wrong number of properties is rejected
        // before any names are checked.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths (getPropertiesList()));
                if (!res.isValid())
                    return res;
        
        return validateProperties(params, getPropertiesList());
    }

    @Override
    public void buildParmas() {
        // Only prints the authentication message and a log line. No parameter is set here.
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog(
                "[CaldaRix Agent] " + "Preparing buildAutomation Command service Parameters");

    }

    @Override
    protected CommandExecutionResult ExecuteRequest() throws Exception{

        // The result starts as a failure so any return path that does not set it reports failure.
        CommandExecutionResult res = new CommandExecutionResult();
        res.setIsSuccessfull(false);        
        res.setMessage("Import Command Failed");  
        Path fp = Paths.get(fileName);
        
        if (!Files.exists(fp))
            throw new Exception("File: " + fileName + " is not found.");
        
        // The whole file is read into memory and decoded as UTF-8 before it is parsed as JSON.
        String content = new String(Files.readAllBytes(fp), StandardCharsets.UTF_8);
        
        int i = 0;
        
        if ((i =fileName.lastIndexOf('.')) > 0) {
            

            String extension = fileName.substring(i+1);
        }
        
        // The file content must deserialize to ProjectInput. CleanIDs runs on the parsed object
        // before any field is used.
        ProjectInput  projectDetails = gson.fromJson(content, ProjectInput .class);
        projectDetails.CleanIDs();
        
        AgentLogger.getLogger().writeToLog("deserilazing input file");

        List<KeyValuePair> dbTypesList = Arrays.asList(RunRequest("Projects/DBTypes", null, true, true, "GET", KeyValuePair[].class));
        
        // The file's DatabaseType text is matched against the server's database type pairs. For
        // example, if the server returns a pair with key 3 whose value equals that text, dbType
        // becomes 3. If no pair matches, get throws NoSuchElementException and the import stops.
        int dbType = dbTypesList.stream().filter(d -> d.value.equals(projectDetails.DatabaseType)).findFirst().get().key;
        int DplType;
        
        // The match ignores case. For example, "Deploy By Tasks" gives 2 and "deploy by versions"
        // gives 1, while any other text throws.
        switch (projectDetails.ProjectType.toLowerCase()) {
            case "deploy by versions":
                DplType = 1;
                break;
            case "deploy by tasks":
                DplType = 2;
                break;
            default:
                throw new Exception("Unknown project type.");
        }
        
        Optional<ConnectedCMSProjectInput> currentInputCMS = null;
        ConnectedCMSProject currentCMS = null;
        
        // The CMS lookup runs only when the file has a cmsId and a non-empty CMS project name.
        // Otherwise currentCMS stays null and is passed as null to SetProjectDetails.
        if (projectDetails.cmsId == null || projectDetails.CMSProjectName == null || projectDetails.CMSProjectName.isEmpty())
        {}
        else
        {
            
            Integer cmsId = projectDetails.cmsId;       
            
            List<ConnectedCMSProjectInput> listInputCMS = Arrays.asList(RunRequest("Cms", null, true, true, "GET", ConnectedCMSProjectInput[].class));
        

            if (listInputCMS != null)
            {
                // The CMS is matched by id. If none matches, currentCMS stays null and the project
                // is built without it.
                currentInputCMS = listInputCMS.stream().filter(x-> cmsId.equals(x.id)).findFirst();

                if(currentInputCMS.isPresent())
                {

                    List<ConnectedCMSProject> listCMS = Arrays.asList(RunRequest(String.format("Cms/%s/Projects",currentInputCMS.get().id.toString()), null, true, true, "GET", ConnectedCMSProject[].class));
                    String cmsProjName = projectDetails.CMSProjectName.toLowerCase();
                    // The CMS project name is compared ignoring case, and get throws if that CMS
                    // has no project with the name.
                    currentCMS = listCMS.stream().filter(x-> x.name.equalsIgnoreCase(cmsProjName)).findFirst().get();
                }
            }
        }
        
        
       
        List<AdditionalOptionsGroup>  additionalOptions = new ArrayList<>();
        additionalOptions.addAll(Arrays.asList(RunRequest(String.format("DBProperties/%d",dbType), null, true, true, "GET", AdditionalOptionsGroup[].class)));
    
        // The server supplies the new-project template, and the values from the file are written
        // onto it.
        ProjectContent project = RunRequest("projects/new/type/1", null, true, true, "GET", ProjectContent.class);    
        
        
        // Options from the file replace the template's options only when the file provides them.
        if (projectDetails.Options != null)
               project.options = new OptionsContent(projectDetails.Options);
        
        project.autoDryRunConnectionDetails = projectDetails.AutoDryRunConnectionDetails;
        
        MainScriptPath projectFolder = RunRequest("Projects/GetMainScriptsSourcePath", null, true, true, "GET", MainScriptPath.class);
        AgentLogger.getLogger().writeToLog("Got project path");                        
        
        // The same table, seeded with one entry for -1, is passed to SetProjectDetails and every
        // SetEnvDetails call, so they all share its state.
        Dictionary<Integer, String> guidList = new Hashtable<>();
        guidList.put(-1, "");

        
        List<EnvironmentType> availableEnvTypes = Arrays.asList(RunRequest("Projects/EnvTypes", null, true, true, "GET", EnvironmentType[].class));
        
        project.SetProjectDetails(projectDetails, dbType, DplType, true, projectFolder.Path, additionalOptions, availableEnvTypes, guidList, currentCMS);
        
        // This snapshot is taken before dataFlowType is set below. It is also the body later sent
        // to the managed-schema lookup.
        String serializedProjectString = gson.toJson(project);
        
        // The draft is sent as the body of a GET request. The returned content is only used for
        // the environment check below, and later changes keep going to the local project object.
        ProjectContent projContent = RunRequest("Projects/Draft/Update", serializedProjectString, true, true, "GET", ProjectContent.class);
                        
        // Fails if the updated draft has no environment of type 4
        projContent.environmentTypes.stream().filter(x -> x.envTypeId == 4).findFirst().get().environments.stream().findFirst().get();
        
        String uri = String.format("Projects/TemplateTypes/%d", project.dbTypeId);
        List<TemplateType> TemplateTypes = Arrays.asList(RunRequest(uri, null, true, true, "GET", TemplateType[].class));
        
        // A "dev" environment type with no environments selects the static template type;
        // otherwise the hybrid type is used. A file without a dev type, or a server without the
        // chosen template name, throws from get.
        if (projectDetails.EnvironmentTypes.stream().filter(x-> x.Name.toLowerCase().equalsIgnoreCase("dev")).findFirst().get().Environments.isEmpty())
        {
              project.dataFlowType = TemplateTypes.stream().filter(x->x.name.equalsIgnoreCase("static")).findFirst().get().id;
        }
        else
        {
               project.dataFlowType = TemplateTypes.stream().filter(x->x.name.equalsIgnoreCase("hybrid")).findFirst().get().id;
     
        }
        
        List<SchemaContent> managedSchemas = Arrays.asList(RunRequest("Projects/UnassignedManagedSchemas", serializedProjectString, true, true, "GET", SchemaContent[].class));
                
        AgentLogger.getLogger().writeToLog("Fetched managed schema");  

        // The first environment type for which IsRS is true is applied first. envDetails.get
        // throws if there is none.
        Optional<EnvironmentTypeInput> envDetails =  projectDetails.EnvironmentTypes.stream().filter(e -> e.IsRS()).findFirst();
        
        List<VaultDetails> VaultsList = Arrays.asList(RunRequest("Vault/Vaults", null, true, true, "GET", VaultDetails[].class));
        List<GitRepositories> RepositoriesList = Arrays.asList(RunRequest("GitRepositories", null, true, true, "GET", GitRepositories[].class));
              
        project.SetEnvDetails(dbType, envDetails.get(), managedSchemas,VaultsList,RepositoriesList,guidList,false);
        
        // Every other environment type is then applied in file order, with the same schemas,
        // vaults, repositories and shared table.
        Object[] envTypeInList = projectDetails.EnvironmentTypes.stream().filter(e -> !e.IsRS()).toArray();
        
        for (Object curr : envTypeInList)        
              project.SetEnvDetails(dbType, (EnvironmentTypeInput) curr, managedSchemas, VaultsList, RepositoriesList,guidList,false);


        
        
        
        // The hooks list is replaced, so only hooks from the file end up on the project.
        project.hooks = new ArrayList();
        List<AdditionalOptions> hookAdditionalOptions;
        
        if (projectDetails.Hooks != null)
        {
            HookContent inputHook;
            for (HookInput hook : projectDetails.Hooks)
            {
                inputHook = new HookContent();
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


                 hookAdditionalOptions = new ArrayList<>();
                 // For each hook, the property list for its model and action is fetched from the
                 // server. That list is passed to the hook's AdditionalOption and then attached to
                 // the outgoing hook.
                 hookAdditionalOptions.addAll(Arrays.asList(RunRequest(String.format("Projects/Hook/%s/Action/%s/Properties", hook.ModelName, hook.ActionName), null, true, true, "GET", AdditionalOptions[].class)));

                hook.AdditionalOption.CreateDeploymentOptions(hookAdditionalOptions);
                inputHook.additionalOption = hookAdditionalOptions;
                project.hooks.add(inputHook);
            }
        }
        
        
        // CloseProject runs on the finished object before it is serialized for the commit.
        project.CloseProject();
                
        String projectString = gson.toJson(project);
   
        AgentLogger.getLogger().writeToLog("Sending create project request");  
        
  
        // A null validationErrors means the server accepted the draft and started a job, which
        // jobId identifies.
        CreationResult result = RunRequest("Projects/Draft/Commit", projectString, true, true, "POST", CreationResult.class);
       
        if (result.validationErrors == null) {
            // All good

            ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();

            JobExecutionData serviceResult;

            // This holds the last process-data id already logged, so each poll only asks for newer
            // entries. The logging helpers return the updated id.
            int lastProccessDataID = 0;

            serviceResult = caldaRixTeamworkService.getJobStatusNew(result.jobId,lastProccessDataID);

            // The loop only ends through a return. WAIT_FOR_USER, FAILED and ABORTED count as
            // failure, and both COMPLETE statuses count as success.
            while (true) {
                // check for errors on the following conditions
                        switch (serviceResult.getStatus()) {
                            case WAIT_FOR_USER:
                            case FAILED: 
                            case ABORTED:
                                lastProccessDataID = jobTaskProccessDataToLog(serviceResult,lastProccessDataID); // print process data to logger, if there is any
                                jobExecutionDataToLog(serviceResult); // print job data to logger
                                res.setIsSuccessfull(false);
                                return res;

                            case COMPLETE:
                            case COMPLETE_WITH_WARNINGS:
                                lastProccessDataID = jobTaskProccessDataToLog(serviceResult,lastProccessDataID); // print process data to logger, if there is any
                                jobExecutionDataToLog(serviceResult); // print job data to logger
                                res.setIsSuccessfull(true);
                                res.setMessage("Project imported successfully");   
                                return res; // success

                            case CREATED:
                            case RUNNING:
                            case ABORTING:
                                // While the job is in progress, the job data is logged before the
                                // process data, the reverse of the terminal cases. The loop then
                                // waits and polls again.
                                jobExecutionDataToLog(serviceResult); // print job data to logger
                                lastProccessDataID = jobTaskProccessDataToLog(serviceResult,lastProccessDataID); // print process data to logger, if there is any
                                res.setIsSuccessfull(false);
                                              
                        }

                // if we are here, the job is still in progress, so sleep
                // for 5 seconds and try again
                try {
                    // An interrupt during the wait is printed and polling goes on.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // set the request for job status
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
            } // end while

        } // end success
        else {
            AgentLogger.getLogger().writeToLog("Failed to create project "+ projectDetails.ProjectName);
            res.setIsSuccessfull(false); 
            StringBuilder errorMsg = new StringBuilder();
            // Each validation error goes on its own line. For example, errors "A" and "B" for
            // project P give the message "Failed to create project P\nA\nB".
            for (ValidationErrors curr : result.validationErrors)
            {
              errorMsg.append("\n");   
              errorMsg.append(curr.ErrorMsg);   
            }
            res.setMessage("Failed to create project "+ projectDetails.ProjectName + errorMsg.toString()); 
            AgentLogger.getLogger().writeToLog(errorMsg.toString());
            return res;
        }
        
    }

    

    @Override
    public String getCommandHelp() {
        
        String result ="Import Project From A File";
        // Each part after the first starts on a new line indented by a tab. HelpCommand then
        // appends the SSL and login fragments after this usage line.
        String newLine = System.getProperty("line.separator") + "\t";

        result += newLine + "Usage:";
        result += newLine + Commands.ImportProject.toString();
        result += String.format(" %s \"<%s>\"", Properties.FilePath,Properties.FilePath.name());

        return result;
    }
     
}
