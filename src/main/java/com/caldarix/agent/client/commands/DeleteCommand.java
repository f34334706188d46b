/*
 * Deletes a project chosen by name through the REST helpers inherited from ProjectsCommand. The
 * only accepted property set is ProjectName, which validate checks, and buildParmas only prints
 * the authentication message and logs. ExecuteRequest fetches all projects, picks one whose name
 * matches case-insensitively, preferring non-draft projects, and sends a DELETE for its id.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.automation.json.container.ProjectExport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class DeleteCommand extends ProjectsCommand implements ICommand {

    public DeleteCommand(Map<Properties, String> params) { super(params); }

    public DeleteCommand() { super(); }

    @Override
    public List<List<Properties>> getPropertiesList() {
        // A single set with ProjectName, so exactly one param is accepted.
        List<List<Properties>> PropertiesListAll = new ArrayList<>();

        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName)));
        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        // The count check against the single allowed size of 1 runs before the property-name
        // check.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (!res.isValid()) return res;

        return validateProperties(params, getPropertiesList());
    }

    @Override
    public void buildParmas() {
        // Nothing is prepared here; the project name is used directly by ExecuteRequest.
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing buildAutomation Command service Parameters");

    }

    @Override
    protected CommandExecutionResult ExecuteRequest() throws Exception {
        // The result starts as a failure and becomes a success only when the delete reply contains
        // "true".
        CommandExecutionResult res = new CommandExecutionResult();
        res.setIsSuccessfull(false);
        res.setMessage("Update Command Failed");

        // Projects are listed with a GET, and the returned array is wrapped in a list for the
        // stream searches below.
        List<ProjectExport> ProjectsList =
                Arrays.asList(RunRequest("Projects",
                        null,
                        true,
                        true,
                        "GET",
                        ProjectExport[].class));
        // prefer a non-draft project, fall back to any project with the name
        Optional<ProjectExport> CurrentProject = ProjectsList.stream()
                .filter(x -> !x.isDraft && x.name.equalsIgnoreCase(projectName)).findFirst();
        // -1 means no matching project was found; only ids of 0 or more lead to a delete request.
        int CurrentProjectId = -1;
        if (CurrentProject.isPresent()) {
            CurrentProjectId = CurrentProject.get().id;
        } else {
            CurrentProject = ProjectsList.stream()
                    .filter(x -> x.name.equalsIgnoreCase(projectName)).findFirst();
            if (CurrentProject.isPresent()) {
                CurrentProjectId = CurrentProject.get().id;
            } else {
                res.setIsSuccessfull(false);
                res.setMessage("Unable to find project with specified name");
            }
        }
        if(CurrentProjectId >= 0){
            // The id found above is formatted into the path, for example Projects/42, and sent
            // with DELETE.
            String result = RunRequest(String.format("Projects/%d",CurrentProjectId),
                    null,
                    true,
                    true,
                    "DELETE",
                    String.class);
            // The reply is lowercased and searched for "true", so any reply containing that text
            // counts as success.
            if(result.toLowerCase().contains("true")){
                res.setIsSuccessfull(true);
                res.setMessage("Delete Command passed");
            }
        }
        return res;
    }

    @Override
    public String getCommandHelp() {
        String result = "Delete A Project";
        String newLine = System.getProperty("line.separator") + "\t";
        result = result + newLine + "Usage:";
        result = result + newLine + Commands.DeleteProject.toString();
        result = result +
                String.format(" %s \"<%s>\""
                        , Properties.ProjectName,
                        Properties.ProjectName.name());
        return result;
    }
}
