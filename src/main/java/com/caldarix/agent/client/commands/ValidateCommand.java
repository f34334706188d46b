/*
 * Queues an environment validation job on the server and follows it until it ends, with the same
 * order of calls as the upgrade command. validate checks the supplied keys, buildParmas builds
 * ValidateParams, and execute sends it and polls the job every five seconds. The request names one
 * project, one environment and either a package or a label, with no behavior options.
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

public class ValidateCommand extends AbstractCommand implements ICommand {

    /**
     * Request sent by execute; null until buildParmas has filled it.
     */
    private EnvPackageOperation ValidateParams;

    public ValidateCommand(Map<Properties, String> map) {
        super(map);
    }

    /**
     * Takes no value map; getPropertiesList and getCommandHelp read nothing from params, so they
     * work on such an instance.
     */
    public ValidateCommand() {
    }

    /**
     * Two project choices times two environment choices times three package or label choices
     * gives 12 sets of 3 keys.
     */
    public List<List<Properties>> getPropertiesList() {
        List<List<Properties>> PropertiesListAll = new ArrayList<>();
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId)));

        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId)));

        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.LabelName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.LabelName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.LabelName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.LabelName)));

        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        // Every set here has three keys, so 3 is the only length handed to the count check.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));

        // A failed count check is returned unchanged and the key check is skipped.
        if (!res.isValid()){
            return res;
        }

        return validateProperties(params, getPropertiesList());
    }

    /**
     * Fills ValidateParams from the supplied values; an exception while preparing them is logged
     * and ends the process with exit status 1.
     */
    @Override
    public void buildParmas() {

        PrintAuthenticationMessage();

        {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Validate Command service Parameters");
            try {
                // Seven values go in by position and absent keys are null. For example, with
                // ProjectName, EnvId and LabelName given, the project id, environment name,
                // package name and package id arrive as null.
                ValidateParams = PrepareParams.PrepareValidate(params.get(Properties.ProjectName), params.get(Properties.ProjectId),
                        params.get(Properties.EnvName), params.get(Properties.EnvId), params.get(Properties.PackageName),
                        params.get(Properties.PackageId), params.get(Properties.LabelName));
            } catch (Exception e) {
                AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Validate Command service Parameters");
                System.exit(1);
            }
        }
    }

    /**
     * Sends the validation request and polls until an end status. FAILED, ABORTED or WAIT_FOR_USER
     * give an unsuccessful result, and COMPLETE or COMPLETE_WITH_WARNINGS a successful one, each
     * with the final job data as text.
     */
    @Override
    public CommandExecutionResult execute() {

        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();

        JobExecutionData serviceResult = null;
        // Last logged process-data position, starting at 0, updated by each logging call and sent
        // with the next status request.
        int lastProccessDataID = 0;
        try {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Validate Command on Server");
            {
                ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();

                serviceResult = caldaRixTeamworkService.validateEnvironment(ValidateParams);
                while (true) {
                    // A null result at any point leaves the loop with the flag false.
                    if (serviceResult == null) {
                        AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Validate Command Failure:, Service result object returned null");
                        commandexecutionResult.setIsSuccessfull(false);
                        break;
                    }

                    switch (serviceResult.getStatus()) {
                        case FAILED:
                        case ABORTED:
                        case WAIT_FOR_USER:
                            lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            jobExecutionDataToLog(serviceResult);
                            commandexecutionResult.setIsSuccessfull(false);
                            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                            return commandexecutionResult;

                        case COMPLETE:
                        case COMPLETE_WITH_WARNINGS:
                            lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            jobExecutionDataToLog(serviceResult);
                            commandexecutionResult.setIsSuccessfull(true);
                            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                            return commandexecutionResult;

                        // In-progress states log and loop again; statuses not listed also fall
                        // through to the wait.
                        case CREATED:
                        case RUNNING:
                        case ABORTING:
                            jobExecutionDataToLog(serviceResult);
                            lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            commandexecutionResult.setIsSuccessfull(false);
                            break;
                    }

                    try {
                        // Polling interval is 5000 ms; an interrupt ends the wait early and the
                        // loop continues.
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(),
                            lastProccessDataID);
                }
            }
            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
            return commandexecutionResult;

        } catch (Exception e) {
            // Exceptions from the request or any poll become an unsuccessful result carrying the
            // exception's message.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            return commandexecutionResult;
        } finally {
            // Report links are logged on every path out (success, failure or exception) whenever
            // any job data was received.
            if (serviceResult != null) {
                jobReportLinksToLog(serviceResult);
            }
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Validate Command on Server");
        }
    }

    /**
     * Usage text with grouped alternatives in parentheses; unlike the upgrade help, nothing is
     * shown in square brackets.
     */
    public String getCommandHelp() {
        String result = "Queues A Validate Environment Job";
        // Line separator plus tab indents each following help line.
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        result += newLine + Commands.Validate.toString();
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
        // LabelName is offered as a third package choice.
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\" | %s \"<%s>\")", Properties.PackageName, Properties.PackageName.name(), Properties.PackageId, Properties.PackageId.name(), Properties.LabelName, Properties.LabelName.name());

        return result;
    }


}
