/*
 * Builds, checks and submits a custom build-environment job that also carries task ids, then polls
 * the server until the job reaches a final state. getPropertiesList defines every accepted set of
 * command-line properties, and validate compares the parsed params map with those sets.
 * buildParmas turns params into the BuildRequest held in BuildParams, and execute sends that
 * request through the authorized service, so buildParmas must run before execute. getCommandHelp
 * prints the same property grammar in readable form.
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

public class CustomBuildByTaskIdsCommand extends AbstractCommand implements ICommand {

    /**
     * Request built by buildParmas and sent by execute; it stays null until buildParmas has
     * succeeded.
     */
    private BuildRequest BuildParams;

    public CustomBuildByTaskIdsCommand(String host, String port) { super(host, port); }

    public CustomBuildByTaskIdsCommand(Map<Properties, String> map) { super(map); }

    public CustomBuildByTaskIdsCommand() { super(); }

    @Override
    public List<List<Properties>> getPropertiesList() {

        // Each group lists the interchangeable properties for one slot, such as a project given by
        // name or by id. The groups go in this order to Properties.GetOptions, which turns them
        // into the property sets used below.
        Queue<List<Properties>> groups = new LinkedList<>();
        groups.add(new ArrayList<>(Arrays.asList(Properties.SourceProjectName, Properties.SourceProjectId)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.SourceEnvName, Properties.SourceEnvId)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.TargetProjectName, Properties.TargetProjectId)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.TargetEnvName, Properties.TargetEnvId)));
        // A trailing null marks a slot that may be left out; these are the groups the help text
        // shows in square brackets, while groups without null, such as the source project, appear
        // in parentheses as required.
        groups.add(new ArrayList<>(Arrays.asList(Properties.BaselineProjectName, Properties.BaselineProjectId, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.BaselineEnvName, Properties.BaselineEnvId, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.SourceVersionType)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.SourceLabelName, Properties.SourceLabelId, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.TargetVersionType)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.TargetLabelName, Properties.TargetLabelId, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.BaselineLabelName, Properties.BaselineLabelId, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.TaskIds)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.OutputPath, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.CreatePackage, null)));
        groups.add(new ArrayList<>(Arrays.asList(Properties.CreateDowngradeScripts, null)));

        // Each set returned here is copied into PropertiesListAll unchanged, and the package
        // options are added to it afterwards.
        List<List<Properties>> temporaryResults = Properties.GetOptions(groups);
        List<List<Properties>> PropertiesListAll = new ArrayList<>();

        // Every set that includes CreatePackage is followed by four variants: one adding
        // PackageName, one adding VersionLevel, one adding AfterCurrentDeployedVersion, and one
        // adding both VersionLevel and AfterCurrentDeployedVersion. A 10-property set with
        // CreatePackage thus allows sizes 10, 11, 11, 11 and 12. Sets without CreatePackage get no
        // variant, and since no group names those three properties, no set can hold them without
        // CreatePackage.
        for (int i = 0; i < temporaryResults.size(); i++) {
            List<Properties> entry = temporaryResults.get(i);
            PropertiesListAll.add(entry);
            if (entry.contains(Properties.CreatePackage)) {
                // Each variant starts from a fresh copy of entry, so adding to it leaves the base
                // set and the other variants unchanged.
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
        // The number of supplied params is checked against the sizes the accepted sets allow
        // before the property names are checked, so a wrong count is reported without the
        // per-property check. getPropertiesList is rebuilt for each of the two calls.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (!res.isValid()) return res;

        return validateProperties(params, getPropertiesList());
    }

    @Override
    public void buildParmas() {
        // The authentication message is printed before any parameters are prepared.
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Custom Build By Task Ids Command service Parameters");
        try {
            // Properties not supplied come back from params.get as whatever the map returns for a
            // missing key.
            this.BuildParams = PrepareParams.PrepareCustomBuildByTaskIds(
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
                    params.get(Properties.TaskIds),
                    params.get(Properties.BaselineLabelName),
                    params.get(Properties.BaselineLabelId),
                    params.get(Properties.OutputPath),
                    params.get(Properties.CreatePackage),
                    params.get(Properties.PackageName),
                    params.get(Properties.VersionLevel),
                    params.get(Properties.AfterCurrentDeployedVersion),
                    params.get(Properties.CreateDowngradeScripts));
        } catch (Exception e) {
            // A preparation error ends the JVM with status 1, so execute never sends an unset
            // request.
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Custom Build By Task Ids Command service Parameters");
            System.exit(1);
        }
    }

    @Override
    public CommandExecutionResult execute() {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        JobExecutionData serviceResult = null;
        // Process-data id passed back and forth between jobTaskProccessDataToLog and
        // getJobStatusNew. It starts at 0, and each logging call returns the value that the next
        // status poll sends.
        int proccessDataID = 0;
        try {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Custom Build By Task Ids Command on Server");
            // One authorized service proxy is created and reused for the submit and for every
            // status poll.
            ILightAgentContruct caldaRixTeamworkService = this.initServiceAuthorizad();
            serviceResult = caldaRixTeamworkService.customBuildEnvironment(this.BuildParams);
            // poll the job status until it reaches a final state
            while (serviceResult != null) {
                // FAILED, ABORTED and WAIT_FOR_USER end in failure, COMPLETE and
                // COMPLETE_WITH_WARNINGS end in success, and CREATED, RUNNING and ABORTING keep
                // polling. Any status not listed leaves the switch with nothing logged, and
                // polling goes on.
                switch (serviceResult.getStatus()) {
                    // A job waiting for user input is reported as a failure, the same as a failed
                    // or aborted job, and its data is logged as a warning.
                    case FAILED:
                    case ABORTED:
                    case WAIT_FOR_USER:
                        proccessDataID = jobTaskProccessDataToLog(serviceResult, proccessDataID);
                        AgentLogger.getLogger().writeWarningToLog(jobExecutionDataToString(serviceResult));
                        commandexecutionResult.setIsSuccessfull(false);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));

                        return commandexecutionResult;

                    // Both complete states count as success, and the job data is logged at normal
                    // level rather than as a warning.
                    case COMPLETE:
                    case COMPLETE_WITH_WARNINGS:
                        proccessDataID = jobTaskProccessDataToLog(serviceResult, proccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(true);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));

                        return commandexecutionResult;


                    // States still in progress log their data and keep the result marked
                    // unsuccessful in case the loop ends without a final state.
                    case CREATED:
                    case RUNNING:
                    case ABORTING:
                        jobExecutionDataToLog(serviceResult);
                        proccessDataID = jobTaskProccessDataToLog(serviceResult, proccessDataID);
                        commandexecutionResult.setIsSuccessfull(false);
                        break;
                }
                try {
                    // Waits 5 * 1000 ms, five seconds, between polls. An interrupt only prints its
                    // stack trace, and polling continues.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Polls with the job queue id of the latest result and the current process-data
                // id; a null reply ends the loop.
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), proccessDataID);
            }
            // Reached only after a null reply, because every final status returns from inside the
            // loop.
            if (serviceResult == null) {
                AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Custom Build By Task Ids Command Failure:, Service result object returned null");
                commandexecutionResult.setIsSuccessfull(false);
            }
            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
            return commandexecutionResult;

        } catch (Exception e) {
            // Any exception from the service or the logging helpers becomes a failed result that
            // carries the exception message.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            return commandexecutionResult;
        } finally {
            // Runs on every exit, including the returns inside the switch, and logs report links
            // for the last non-null job state. After a null poll reply there is nothing to log.
            if (serviceResult != null) {
                jobReportLinksToLog(serviceResult);
            }

            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Custom Build By Task Ids Command on Server");
        }
    }

    @Override
    public String getCommandHelp() {
        String result = "Queues A Custom Build Environment By Task Ids Job";
        // Each usage part begins on a new line indented by a tab.
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        result += newLine + Commands.CustomBuildByTaskIds.toString();
        // Parentheses with a bar mean one of the two properties must be given. Each property is
        // printed in its string form, followed by its enum name in angle brackets as the value
        // placeholder.
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.SourceProjectName, Properties.SourceProjectName.name(), Properties.SourceProjectId, Properties.SourceProjectId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.SourceEnvName, Properties.SourceEnvName.name(), Properties.SourceEnvId, Properties.SourceEnvId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.TargetProjectName, Properties.TargetProjectName.name(), Properties.TargetProjectId, Properties.TargetProjectId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.TargetEnvName, Properties.TargetEnvName.name(), Properties.TargetEnvId, Properties.TargetEnvId.name());
        // Square brackets mark an optional choice, matching the groups that carry a trailing null.
        result += String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.BaselineProjectName, Properties.BaselineProjectName.name(), Properties.BaselineProjectId, Properties.BaselineProjectId.name());
        result += String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.BaselineEnvName, Properties.BaselineEnvName.name(), Properties.BaselineEnvId, Properties.BaselineEnvId.name());
        result += String.format(" %s \"<%s>\"", Properties.SourceVersionType, Properties.SourceVersionType.name());
        result += String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.SourceLabelName, Properties.SourceLabelName.name(), Properties.SourceLabelId, Properties.SourceLabelId.name());
        result += String.format(" %s \"<%s>\"", Properties.TargetVersionType, Properties.TargetVersionType.name());
        result += String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.TargetLabelName, Properties.TargetLabelName.name(), Properties.TargetLabelId, Properties.TargetLabelId.name());
        result += String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.BaselineLabelName, Properties.BaselineLabelName.name(), Properties.BaselineLabelId, Properties.BaselineLabelId.name());
        // TaskIds is shown without brackets because its group has no null and so must always be
        // given.
        result += String.format(" %s \"<%s>\"", Properties.TaskIds, Properties.TaskIds.name());
        result += String.format(" [%s \"<%s>\"]", Properties.OutputPath, Properties.OutputPath.name());
        // Describes the options that apply only together with CreatePackage, which
        // getPropertiesList adds as variants of every set containing CreatePackage.
        result += String.format(" [%s \"<%s>\" ( %s \"<%s>\" | %s \"<%s>\" %s \"<%s>\" ) ]", Properties.CreatePackage, Properties.CreatePackage.name(),
                Properties.PackageName, Properties.PackageName.name(), Properties.VersionLevel, Properties.VersionLevel.name(),
                Properties.AfterCurrentDeployedVersion, Properties.AfterCurrentDeployedVersion.name());
        result += String.format(" [%s \"<%s>\"]", Properties.CreateDowngradeScripts, Properties.CreateDowngradeScripts.name());
        return result;
    }
}
