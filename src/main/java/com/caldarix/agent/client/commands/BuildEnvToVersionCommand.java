/*
 * Queues a job that builds an environment to a given package and polls it every five seconds until
 * it stops. getPropertiesList spells out each accepted mix of project, environment and package
 * identifiers, with or without a temporary package name, and validate checks the caller's map
 * against them. buildParmas turns the map into an EnvPackageOperation plus a separate temporary
 * package name. execute sends both and follows the job, so buildParmas must run before execute.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.EnvPackageOperation;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BuildEnvToVersionCommand extends AbstractCommand implements ICommand {

/**
 * Operation built from the project, environment and package values; it stays null until
 * buildParmas succeeds.
 */
private EnvPackageOperation RequestParams;
/**
 * Kept apart from RequestParams and passed as the second argument of buildEnvToVersion; it is null
 * when the property was not given.
 */
private String TempPackageName;

    public BuildEnvToVersionCommand(String host, String port) {
        super(host, port);
    }

    public BuildEnvToVersionCommand(Map<Properties, String> map) {
        super(map);
    }

    public BuildEnvToVersionCommand() {

    }

    @Override
    public List<List<Properties>> getPropertiesList() {
        // The sixteen lists are every mix of project (name or id), environment (name or id) and
        // package (name or id), 2 × 2 × 2 = 8, listed once without and once with TempPackageName,
        // so each accepted list has three or four entries.
        List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();

        //Specified Package
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectName,
                Properties.EnvName,
                Properties.PackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectName,
                Properties.EnvId,
                Properties.PackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectId,
                Properties.EnvName,
                Properties.PackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectId,
                Properties.EnvId,
                Properties.PackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectName,
                Properties.EnvName,
                Properties.PackageId
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectName,
                Properties.EnvId,
                Properties.PackageId
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectId,
                Properties.EnvName,
                Properties.PackageId
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectId,
                Properties.EnvId,
                Properties.PackageId
        )));

        //Specified Package with Temp Package Name
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectName,
                Properties.EnvName,
                Properties.PackageName,
                Properties.TempPackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectName,
                Properties.EnvId,
                Properties.PackageName,
                Properties.TempPackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectId,
                Properties.EnvName,
                Properties.PackageName,
                Properties.TempPackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectId,
                Properties.EnvId,
                Properties.PackageName,
                Properties.TempPackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectName,
                Properties.EnvName,
                Properties.PackageId,
                Properties.TempPackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectName,
                Properties.EnvId,
                Properties.PackageId,
                Properties.TempPackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectId,
                Properties.EnvName,
                Properties.PackageId,
                Properties.TempPackageName
        )));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(
                Properties.ProjectId,
                Properties.EnvId,
                Properties.PackageId,
                Properties.TempPackageName
        )));

        // The lists are rebuilt on each call, and validate calls this twice, once for the allowed
        // sizes and once for the content.
        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        // A failed size check is returned at once, without checking which properties were given.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if(!res.isValid())
            return res;
        return validateProperties(params, getPropertiesList());
    }

    @Override
    public void buildParmas() {
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Build Environment To Version  Command service Parameters");
        try {
            // Properties not supplied arrive as null; for example, a call with ProjectId, EnvName
            // and PackageId passes null for ProjectName, EnvId and PackageName.
            RequestParams = PrepareParams.PrepareBuildEnvToVersion(
                     params.get(Properties.ProjectName)
                    , params.get(Properties.ProjectId)
                    , params.get(Properties.EnvName)
                    , params.get(Properties.EnvId)
                    , params.get(Properties.PackageName)
                    , params.get(Properties.PackageId)
            );
            // Set only after the operation is prepared, since a throw above ends the JVM before
            // this line is reached.
            TempPackageName = params.get(Properties.TempPackageName);
        } catch (Exception e) {
            // A preparation error ends the JVM with status 1, so execute never sends an unset
            // request.
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Build Environment To Version Command service Parameters");
            System.exit(1);
        }
    }

    @Override
    public CommandExecutionResult execute() {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        JobExecutionData serviceResult = null;
        // Starts at 0 and is replaced after each round by the id jobTaskProccessDataToLog returns,
        // so each poll carries the last process entry handled.
        int lastProccessDataID = 0;
        try {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Build Environment To Version Command on Server");
            final ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
            // A single request queues the job, and its reply holds the first status and the job
            // queue id used by every later poll.
            serviceResult = caldaRixTeamworkService.buildEnvToVersion(RequestParams, TempPackageName);
            do {
                // A null reply from the queue call or any poll leaves the loop with a failed
                // result; the message is filled in after the loop.
                if (serviceResult == null) {
                    AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Build Environment To Version Command Failure:, Service result object returned null");
                    commandexecutionResult.setIsSuccessfull(false);
                    break;
                }
                // The switch has no default, so a status outside these cases is neither logged nor
                // ended on and the loop polls again.
                switch (serviceResult.getStatus()) {
                    // Failed end states log the task data and job summary, then return a failed
                    // result with the summary as its message.
                    case FAILED:
                    case ABORTED:
                    case WAIT_FOR_USER:
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(false);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;
                    // Both finished states return success, and the summary text becomes the
                    // message.
                    case COMPLETE:
                    case COMPLETE_WITH_WARNINGS:
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(true);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;
                    // The job is still going, so the loop logs progress, keeps the result marked
                    // failed and moves on to the sleep.
                    case CREATED:
                    case RUNNING:
                    case ABORTING:
                        jobExecutionDataToLog(serviceResult);
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        commandexecutionResult.setIsSuccessfull(false);
                        break;
                }

                try {
                    // Waits 5000 ms between polls, with no cap on the number of rounds.
                    Thread.sleep(5000); // Do nothing for 5 seconds
                } catch (InterruptedException ex) {
                    // An interrupt is only printed and the loop goes on polling.
                    ex.printStackTrace();
                }
                // Uses the queue id from the latest reply together with the last handled process
                // id.
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
            } while (true);

            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
            return commandexecutionResult;

        } catch (Exception e) {
            // Any exception from the service calls ends the command with a failed result carrying
            // the exception message.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            return commandexecutionResult;
        } finally {
            // The finally block also runs after the returns inside the switch, so report links are
            // logged whenever a last reply exists, and the exit line is always written.
            if (serviceResult != null)
                jobReportLinksToLog(serviceResult);
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Build Environment To Version Command on Server");
        }
    }

    @Override
    public String getCommandHelp() {
        String result = "Queues A Build Environment To Version Job";
        // Platform line separator plus a tab, so each usage part starts on its own indented line.
        String newLine = System.getProperty("line.separator") + "\t";
        //Usage
        result = result + newLine + "Usage:";
        result = result + newLine + params.get(Properties.CommandType);
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
        // The package is a required name-or-id choice and TempPackageName an optional extra,
        // matching the two halves of getPropertiesList.
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.PackageName, Properties.PackageName.name(), Properties.PackageId, Properties.PackageId.name());
        result += String.format(" [%s \"<%s>\"]", Properties.TempPackageName, Properties.TempPackageName.name());
        return result;
    }
}
