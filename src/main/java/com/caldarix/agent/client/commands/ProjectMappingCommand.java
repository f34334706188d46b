/*
 * Maps one project onto a target project through a single server call. The project name and target
 * project name are always required. SchemaMap, TransferOpenedPackage and KeepState may be given in
 * any combination, which makes eight accepted argument sets. buildParmas converts the values into
 * a ProjectsSharingRequest field. execute sends that request once, without any polling, so
 * buildParmas has to run first.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.ProjectsSharingRequest;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectMappingCommand extends AbstractCommand implements ICommand {

    public ProjectMappingCommand(Map<Properties, String> map) {
        super(map);
    }

    /**
     * Written by buildParmas and sent unchanged by execute.
     */
    private ProjectsSharingRequest BuildParams;
    private HashMap<String, String> schemaMapping = new HashMap<String, String>();


    /*
     Possible Parameters Lengths
     */
    @Override
    public List<List<Properties>> getPropertiesList() {

        // The eight lists are every subset of the three optional keys added to the two required
        // ones. For example, case 5 is the empty subset plus KeepState, and case 8 is the empty
        // subset.
        List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();


        //case 1 - ProjectName + TargetProjectName + SchemaMap + TransferOpenedPackage + KeepState
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.TargetProjectName, Properties.SchemaMap, Properties.TransferOpenedPackage, Properties.KeepState)));
        //case 2 - ProjectName + TargetProjectName + TransferOpenedPackage + KeepState
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.TargetProjectName, Properties.TransferOpenedPackage, Properties.KeepState)));
        //case 3 - ProjectName + TargetProjectName + SchemaMap + KeepState
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.TargetProjectName, Properties.SchemaMap, Properties.KeepState)));
        //case 4 - ProjectName + TargetProjectName + SchemaMap + TransferOpenedPackage
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.TargetProjectName, Properties.SchemaMap, Properties.TransferOpenedPackage)));
        //case 5 - ProjectName + TargetProjectName + KeepState
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.TargetProjectName, Properties.KeepState)));
        //case 6 - ProjectName + TargetProjectName + TransferOpenedPackage
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.TargetProjectName, Properties.TransferOpenedPackage)));
        //case 7 - ProjectName + TargetProjectName + SchemaMap
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.TargetProjectName, Properties.SchemaMap)));
        //case 8 - ProjectName + TargetProjectName
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.TargetProjectName)));

        return PropertiesListAll;
    }

    /*
     Parameters Validations
     */
    @Override
    public CommandValidationResult validate() {
        // As in the other commands, a failed count check is returned before the per-key checks
        // run.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (!res.isValid()) {
            return res;
        }
        return validateProperties(params, getPropertiesList());
    }

    /*
     Built Command Parameters
     */
    @Override
    public void buildParmas() {
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent]"
                + " Preparing Project Mapping Command service Parameters");
        try {
            // The optional keys are passed as whatever params returns for them, including for keys
            // the user did not give.
            BuildParams = PrepareParams.PrepareProjectSharing(params.get(Properties.ProjectName),params.get(Properties.TargetProjectName),params.get(Properties.SchemaMap),params.get(Properties.TransferOpenedPackage),params.get(Properties.KeepState));

        }
        catch (Exception e) {
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent]"
                    + " Exception occured preparing Package Command service Parameters");
            // The process exits with status 1 here, so execute does not run after a failed
            // preparation.
            System.exit(1);
        }
    }

    /*
     Execute Required Command
     */
    @Override
    public CommandExecutionResult execute() {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        // Success is preset and only the catch block clears it. A call that returns without
        // throwing therefore counts as success.
        commandexecutionResult.setIsSuccessfull(true);

        try {
	         AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Project Mapping Command on Server");
            ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
	         // The outcome is judged only by whether this call throws; the message that follows is
	         // fixed text.
	         caldaRixTeamworkService.SharingProject(BuildParams);
	         commandexecutionResult.setMessage("SharingProject Command done");
        }
        catch (Exception e) {
	         commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
	         commandexecutionResult.setIsSuccessfull(false);
        }
        finally {
            // Logged on both the success path and the exception path.
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Project Sharing Command on Server");
        }

        return commandexecutionResult;
    }

    /*
     Form Command Help String
     */
    @Override
    public String getCommandHelp() {
        String result = "Performs Projects Mapping";
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        // The usage line starts with the command type value taken from params, not from a Commands
        // constant.
        result += newLine + params.get(Properties.CommandType);
        result += String.format(" %s \"<%s>\"", Properties.ProjectName, Properties.ProjectName.name());
        result += String.format(" %s \"<%s>\"", Properties.TargetProjectName, Properties.TargetProjectName.name());
        // The three optional keys are shown in brackets, matching the subsets accepted by
        // getPropertiesList.
        result += String.format(" [%s \"<%s>\"]", Properties.SchemaMap,
                Properties.SchemaMap.name());
        result += String.format(" [%s \"<%s>\"]",
                Properties.TransferOpenedPackage, Properties.TransferOpenedPackage.name());
        result += String.format(" [%s \"<%s>\"]", Properties.KeepState,
                Properties.KeepState.name());
        return result;
    }

}
