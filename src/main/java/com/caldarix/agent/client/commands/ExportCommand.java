/*
 * Exports one project, picked by name, to a JSON file. It reads from the admin service the project
 * list, database types, environment types, Git repositories, and the chosen project's environments
 * and schemas. It then numbers the release-source schemas and groups the environments under their
 * types. Finally it writes the assembled ProjectInput with gson. projectName, fileName, RunRequest
 * and gson come from ProjectsCommand, and ExecuteRequest overrides its method of that name.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.automation.json.container.EnvironmentExport;
import com.caldarix.automation.json.container.EnvironmentType;
import com.caldarix.automation.json.container.EnvironmentTypeExport;
import com.caldarix.automation.json.container.GitRepositories;
import com.caldarix.automation.json.container.KeyValuePair;
import com.caldarix.automation.json.container.ProjectExport;
import com.caldarix.automation.json.container.ProjectInput;
import com.caldarix.automation.json.container.SchemaExport;
import com.caldarix.automation.json.container.SchemaExportWithSchemaMap;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Writes one project, found by name, as the JSON file that -ImportProject and -UpdateProject read.
 */
public class ExportCommand extends ProjectsCommand implements ICommand {

    public ExportCommand(Map<Properties, String> params) { super(params); }

    public ExportCommand() { super(); }

    @Override
    public List<List<Properties>> getPropertiesList() {
        List<List<Properties>> PropertiesListAll = new ArrayList<>();

        // One list of two switches, so the accepted argument counts are 7, 9, 13, 15 or 17.
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.FilePath)));
        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (!res.isValid()) return res;

        return validateProperties(params, getPropertiesList());
    }

    @Override
    public void buildParmas() {
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing buildAutomation Command service Parameters");
    }

    @Override
    protected CommandExecutionResult ExecuteRequest() throws Exception {
        CommandExecutionResult res = new CommandExecutionResult();
        // Starts as a failure, so the early return for a missing project needs only a new message.
        res.setIsSuccessfull(false);
        res.setMessage("Export Command Failed");

        List<ProjectExport> ProjectsList = Arrays.asList(RunRequest("Projects", null, true, true, "GET", ProjectExport[].class));
        // prefer a non-draft project, fall back to any project with the name
        Optional<ProjectExport> CurrentProject = ProjectsList.stream()
                .filter(x -> !x.isDraft && x.name.equalsIgnoreCase(projectName)).findFirst();
        if (!CurrentProject.isPresent()) {
            // Names match ignoring case, and the first match in list order wins. A draft project
            // is chosen only when no non-draft project has the name: given a draft "Sales" and a
            // non-draft "SALES", the non-draft one is exported.
            CurrentProject = ProjectsList.stream().filter(x -> x.name.equalsIgnoreCase(projectName)).findFirst();
        }
        if (!CurrentProject.isPresent()) {
            res.setMessage("Unable to find project with specified name");
            return res;
        }
        ProjectExport project = CurrentProject.get();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Reading project " + project.name + " (id " + project.id + ")");

        List<KeyValuePair> dbTypesList = Arrays.asList(RunRequest("Projects/DBTypes", null, true, true, "GET", KeyValuePair[].class));
        // Finds the database type name for the project's dbTypeId. When no entry is found, get
        // throws NoSuchElementException and the export stops before anything is written.
        String dbType = dbTypesList.stream().filter(d -> d.key == project.dbTypeId).findFirst().get().value;
        List<EnvironmentType> availableEnvTypes = Arrays.asList(RunRequest("Projects/EnvTypes", null, true, true, "GET", EnvironmentType[].class));
        List<GitRepositories> RepositoriesList = Arrays.asList(RunRequest("GitRepositories", null, true, true, "GET", GitRepositories[].class));
        List<EnvironmentExport> environments = Arrays.asList(RunRequest(String.format("Projects/%d/Environments", project.id), null, true, true, "GET", EnvironmentExport[].class));
        // Fetches all of the project's schemas at once and groups them by environment id, so each
        // environment can take its own list below.
        Map<Integer, List<SchemaExportWithSchemaMap>> schemasByEnv = Arrays.stream(RunRequest(String.format("Projects/%d/Schemas", project.id), null, true, true, "GET", SchemaExportWithSchemaMap[].class))
                .collect(Collectors.groupingBy(s -> s.envId));
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Read " + environments.size() + " environments of project " + project.name);

        // The release source's schemas are numbered from 1; the other environments' schemas take
        // the number of the release source schema they map to.
        List<Integer> rsTypeIds = availableEnvTypes.stream().filter(t -> t.isRMSource).map(t -> t.id).collect(Collectors.toList());
        Dictionary<Integer, Integer> Orders = new Hashtable<>();
        for (EnvironmentExport environment : environments) {
            if (rsTypeIds.contains(environment.environmentTypeId)) {
                for (SchemaExportWithSchemaMap schema : schemasByEnv.getOrDefault(environment.id, new ArrayList<>()))
                    Orders.put(schema.id, Orders.size() + 1);
            }
        }

        List<EnvironmentTypeExport> environmentTypes = new ArrayList<>();
        for (EnvironmentType envType : availableEnvTypes) {
            EnvironmentTypeExport typeExport = new EnvironmentTypeExport(envType);
            for (EnvironmentExport environment : environments) {
                if (environment.environmentTypeId != envType.id) continue;
                // init runs on each environment before its schemas are added to it.
                environment.init();
                for (SchemaExportWithSchemaMap schema : schemasByEnv.getOrDefault(environment.id, new ArrayList<>())) {
                    SchemaExport schemaExport = new SchemaExport(schema, Orders, envType.isRMSource);
                    // Super-user schemas and ordinary schemas go into separate collections of the
                    // environment, both keyed by the project's dbTypeId.
                    if (schemaExport.IsSuperUser)
                        environment.AddSuperUser(project.dbTypeId, schemaExport);
                    else
                        environment.AddSchema(project.dbTypeId, schemaExport);
                }
                typeExport.environments.add(environment);
            }
            // Every available environment type is added, even one with no environments, so the
            // file lists all types.
            environmentTypes.add(typeExport);
        }

        ProjectInput projectDetails = new ProjectInput(project, dbType, availableEnvTypes, environmentTypes, RepositoriesList, Orders);
        // Files.write with no options creates the file or truncates an existing one, and the JSON
        // is written as UTF-8.
        Files.write(Paths.get(fileName), gson.toJson(projectDetails).getBytes(StandardCharsets.UTF_8));
        res.setIsSuccessfull(true);
        res.setMessage("Project exported to " + fileName);
        return res;
    }

    @Override
    public String getCommandHelp() {
        String result = "Export A Project To A File";
        String newLine = System.getProperty("line.separator") + "\t";
        result = result + newLine + "Usage:";
        // The usage line shows the fixed command name, not the word as typed.
        result = result + newLine + Commands.ExportProject.toString();
        result = result + String.format(" %s \"<%s>\"", Properties.ProjectName, Properties.ProjectName.name());
        result = result + String.format(" %s \"<%s>\"", Properties.FilePath, Properties.FilePath.name());
        return result;
    }
}
