/*
 * Collects the properties for a custom build-environment job, sends it to the server and follows
 * the job to a final status. getPropertiesList lists every property combination the command
 * accepts, including source, target and baseline slots, additional-information fields and package
 * options. validate checks the parsed params map against that list. buildParmas fills BuildParams
 * through PrepareParams.PrepareCustomBuild, and execute submits that request, so the two must run
 * in that order. execute then polls the job status every five seconds until the job completes,
 * fails, aborts or waits for a user, or until the service returns null.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.BuildRequest;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class CustomBuildCommand extends AbstractCommand implements ICommand {

    /**
     * Request prepared by buildParmas; execute sends it as-is, and it stays null if buildParmas
     * has not run.
     */
    private BuildRequest BuildParams;

    public CustomBuildCommand(String host, String port) { super(host, port); }

    public CustomBuildCommand(Map<Properties, String> map) { super(map); }

    public CustomBuildCommand() { super(); }

    @Override
    public List<List<Properties>> getPropertiesList() {

        // One group per slot, each listing the properties that can fill it, such as a name or an
        // id. Properties.GetOptions combines the groups, in this order, into the property sets
        // returned by this method.
        Queue<List<Properties>> groups = new LinkedList<>();
        groups.add(new ArrayList<>(Arrays.asList(Properties.SourceProjectName, Properties.SourceProjectId)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.SourceEnvName, Properties.SourceEnvId)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.TargetProjectName, Properties.TargetProjectId)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.TargetEnvName, Properties.TargetEnvId)));
        // The null entry lets this slot be empty. Baseline, label, output, package, downgrade and
        // both additional-information slots are optional this way, while the source and target
        // project and environment and both version types must be given.
        groups.add(new ArrayList<>(Arrays.asList(Properties.BaselineProjectName, Properties.BaselineProjectId, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.BaselineEnvName, Properties.BaselineEnvId, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.SourceVersionType)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.SourceLabelName, Properties.SourceLabelId, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.TargetVersionType)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.TargetLabelName, Properties.TargetLabelId, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.BaselineLabelName, Properties.BaselineLabelId, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.OutputPath, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.CreatePackage, null)));
        // AdditionalInformation and TargetAdditionalInformation are separate optional slots, so
        // either, both or neither may appear.
        groups.add(new ArrayList<>(Arrays.asList(Properties.AdditionalInformation, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.TargetAdditionalInformation, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.CreateDowngradeScripts, null)));

        // The package-option variants built below are added to these sets; the sets themselves are
        // kept unchanged.
        List<List<Properties>> temporaryResults = Properties.GetOptions(groups);
        List<List<Properties>> PropertiesListAll = new ArrayList<>();

        // A set holding CreatePackage is followed by four variants adding PackageName,
        // VersionLevel, AfterCurrentDeployedVersion, or VersionLevel with
        // AfterCurrentDeployedVersion. For a base set of 12 properties, the accepted sizes become
        // 12, 13, 13, 13 and 14. Those three properties appear in no group, so they are accepted
        // only next to CreatePackage.
        for (int i = 0; i < temporaryResults.size(); i++) {
            List<Properties> entry = temporaryResults.get(i);
            PropertiesListAll.add(entry);
            if (entry.contains(Properties.CreatePackage)) {
                // Each variant copies entry so that adding a property does not change the base set
                // already stored in PropertiesListAll.
                List<Properties> newEntry = new ArrayList<>(entry);
                newEntry.add(Properties.PackageName);
                PropertiesListAll.add(newEntry);
                newEntry = new ArrayList<>(entry);
                newEntry.add(Properties.VersionLevel);
                PropertiesListAll.add(newEntry);
                newEntry = new ArrayList<>(entry);
                newEntry.add(Properties.AfterCurrentDeployedVersion);
                PropertiesListAll.add(newEntry);
                newEntry = new ArrayList<>(entry);
                newEntry.add(Properties.VersionLevel);
                newEntry.add(Properties.AfterCurrentDeployedVersion);
                PropertiesListAll.add(newEntry);
            }
        }

        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        // The count check runs first and returns early, so the property-name check runs only for a
        // params map whose size matches at least one accepted set.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (!res.isValid()) return res;

        return validateProperties(params, getPropertiesList());
    }

    @Override
    public void buildParmas() {
        // The authentication message comes first, before the log line and the preparation call.
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Custom Build Command service Parameters");
        try {
            // Each property is looked up separately and passed in the order the PrepareCustomBuild
            // parameters expect, so adding or reordering a property means changing this call too.
            this.BuildParams = PrepareParams.PrepareCustomBuild(
                    params.get(Properties.SourceProjectName),
                    params.get(Properties.SourceProjectId),
                    params.get(Properties.SourceEnvName),
                    params.get(Properties.SourceEnvId),
                    params.get(Properties.TargetProjectName),
                    params.get(Properties.TargetProjectId),
                    params.get(Properties.TargetEnvName),
                    params.get(Properties.TargetEnvId),
                    params.get(Properties.BaselineProjectName),
                    params.get(Properties.BaselineProjectId),
                    params.get(Properties.BaselineEnvName),
                    params.get(Properties.BaselineEnvId),
                    params.get(Properties.SourceVersionType),
                    params.get(Properties.TargetVersionType),
                    params.get(Properties.SourceLabelName),
                    params.get(Properties.SourceLabelId),
                    params.get(Properties.TargetLabelName),
                    params.get(Properties.TargetLabelId),
                    params.get(Properties.BaselineLabelName),
                    params.get(Properties.BaselineLabelId),
                    params.get(Properties.OutputPath),
                    params.get(Properties.CreatePackage),
                    params.get(Properties.PackageName),
                    params.get(Properties.VersionLevel),
                    params.get(Properties.AfterCurrentDeployedVersion),
                    params.get(Properties.AdditionalInformation),
                    params.get(Properties.TargetAdditionalInformation),
                    params.get(Properties.CreateDowngradeScripts));
        } catch (Exception e) {
            // A preparation error ends the JVM with status 1, so execute never sends an unset
            // request.
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Custom Build Command service Parameters");
            System.exit(1);
        }
    }

    @Override
    public CommandExecutionResult execute() {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        JobExecutionData serviceResult = null;
        // Starts at 0 and is replaced by each jobTaskProccessDataToLog call, so every status poll
        // passes the id returned by the previous logging step.
        int proccessDataID = 0;
        try {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Custom Build Command on Server");
            // The same authorized proxy handles the first submit and every later poll.
            ILightAgentContruct caldaRixTeamworkService = this.initServiceAuthorizad();
            // The first job state comes straight from the submission; a null here skips the loop
            // and is reported below as a failure.
            serviceResult = caldaRixTeamworkService.customBuildEnvironment(this.BuildParams);
            // poll the job status until it reaches a final state
            while (serviceResult != null) {
                // Each pass logs the current state and then either returns or waits and polls
                // again. A status outside the nine listed cases does nothing in the switch, so
                // polling continues.
                switch (serviceResult.getStatus()) {

                    // Failure, abort and waiting for user input all stop polling with an
                    // unsuccessful result whose message is the job data, also logged as a warning.
                    case FAILED:
                    case ABORTED:
                    case WAIT_FOR_USER:
                        proccessDataID = jobTaskProccessDataToLog(serviceResult, proccessDataID);
                        AgentLogger.getLogger().writeWarningToLog(jobExecutionDataToString(serviceResult));
                        commandexecutionResult.setIsSuccessfull(false);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;

                    // Completion with or without warnings returns success after logging the
                    // process data and the job data.
                    case COMPLETE:
                    case COMPLETE_WITH_WARNINGS:
                        proccessDataID = jobTaskProccessDataToLog(serviceResult, proccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(true);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;


                    // Still-running states are logged and marked unsuccessful, so a later null
                    // reply leaves the result failed.
                    case CREATED:
                    case RUNNING:
                    case ABORTING:
                        jobExecutionDataToLog(serviceResult);
                        proccessDataID = jobTaskProccessDataToLog(serviceResult, proccessDataID);
                        commandexecutionResult.setIsSuccessfull(false);
                        break;
                }
                try {
                    // Pauses five seconds (5 * 1000 ms) between polls; an interrupt prints a stack
                    // trace and does not stop the loop.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // The next state is fetched by the job queue id from the latest reply together
                // with the current process-data id.
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), proccessDataID);
            }
            // The loop ends here only after a null reply, since all final statuses return from
            // within it.
            if (serviceResult == null) {
                AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Custom Build Command Failure:, Service result object returned null");
                commandexecutionResult.setIsSuccessfull(false);
            }
            // The message comes from jobExecutionDataToString called with the null result.
            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
            return commandexecutionResult;

        } catch (Exception e) {
            // Exceptions from the submit, the polls or the logging helpers become a failed result
            // with the exception message.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            return commandexecutionResult;
        } finally {
            // The finally block also runs on the returns from the switch, so report links are
            // logged for the last non-null state whether the job succeeded or failed.
            if (serviceResult != null) {
                jobReportLinksToLog(serviceResult);
            }
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Custom Build Command on Server");
        }
    }

    @Override
    public String getCommandHelp() {
        String result = "Queues A Custom Build Environment Job";
        // Every usage fragment after the title begins on a new, tab-indented line.
        String newLine = System.getProperty("line.separator") + "\t";
        result = result + newLine + "Usage:";
        result = result + newLine + Commands.CustomBuild.toString();
        // Each required choice prints as two properties in parentheses, separated by a bar; each
        // property is followed by its enum name in quotes and angle brackets as the value
        // placeholder.
        result =
                result + String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.SourceProjectName,
                        Properties.SourceProjectName.name(),
                        Properties.SourceProjectId,
                        Properties.SourceProjectId.name());
        result =
                result + String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.SourceEnvName, Properties.SourceEnvName.name(),
                        Properties.SourceEnvId,
                        Properties.SourceEnvId.name());
        result =
                result + String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.TargetProjectName,
                        Properties.TargetProjectName.name(),
                        Properties.TargetProjectId,
                        Properties.TargetProjectId.name());
        result =
                result + String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.TargetEnvName, Properties.TargetEnvName.name(),
                        Properties.TargetEnvId,
                        Properties.TargetEnvId.name());
        // Square brackets mark optional slots, which are the groups given a trailing null in
        // getPropertiesList.
        result =
                result + String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.BaselineProjectName,
                        Properties.BaselineProjectName.name(),
                        Properties.BaselineProjectId,
                        Properties.BaselineProjectId.name());
        result =
                result + String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.BaselineEnvName, Properties.BaselineEnvName.name(),
                        Properties.BaselineEnvId,
                        Properties.BaselineEnvId.name());
        result =
                result + String.format(" %s \"<%s>\"", Properties.SourceVersionType, Properties.SourceVersionType.name());
        result =
                result + String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.SourceLabelName,
                        Properties.SourceLabelName.name(),
                        Properties.SourceLabelId,
                        Properties.SourceLabelId.name());
        result =
                result + String.format(" %s \"<%s>\"", Properties.TargetVersionType, Properties.TargetVersionType.name());
        result =
                result + String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.TargetLabelName, Properties.TargetLabelName.name(),
                        Properties.TargetLabelId,
                        Properties.TargetLabelId.name());
        result =
                result + String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.BaselineLabelName,
                        Properties.BaselineLabelName.name(),
                        Properties.BaselineLabelId,
                        Properties.BaselineLabelId.name());
        result = result + String.format(" [%s \"<%s>\"]", Properties.OutputPath, Properties.OutputPath.name());
        // The package part nests the options that getPropertiesList accepts only in sets
        // containing CreatePackage.
        result =
                result + String.format(" [%s \"<%s>\" ( %s \"<%s>\" | %s \"<%s>\" %s \"<%s>\" ) ]", Properties.CreatePackage,
                        Properties.CreatePackage.name(),
                        Properties.PackageName,
                        Properties.PackageName.name(),
                        Properties.VersionLevel,
                        Properties.VersionLevel.name(),
                        Properties.AfterCurrentDeployedVersion,
                        Properties.AfterCurrentDeployedVersion.name());
        result =
                result + String.format(" [%s \"<%s>\"]", Properties.CreateDowngradeScripts,
                        Properties.CreateDowngradeScripts.name());
        // The two additional-information options are listed last, after the downgrade-scripts
        // option.
        result =
                result + String.format(" [%s \"<%s>\"]", Properties.AdditionalInformation, Properties.AdditionalInformation.name());
        result =
                result +
                        String.format(" [%s \"<%s>\"]",
                                Properties.TargetAdditionalInformation,
                                Properties.TargetAdditionalInformation.name());
        return result;
    }
}
