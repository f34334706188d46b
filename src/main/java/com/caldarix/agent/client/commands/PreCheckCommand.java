/*
 * Queues a pre-check job for one package and follows it to a final status. validate checks the
 * parameter count, then that the given switches match one of four pairs: the project by name or id
 * with the package by name or id. buildParmas turns those four possible values into a
 * PreCheckOperation. execute sends it through precheck, then polls getJobStatusNew every five
 * seconds with the last logged process-data id. Failed, aborted or waiting jobs give failure, and
 * complete ones give success.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.PreCheckOperation;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Queues a pre-check job for a package on the server and polls it until it reaches a final status,
 * logging process data along the way.
 */
public class PreCheckCommand extends AbstractCommand implements ICommand {

    public PreCheckCommand(Map<Properties, String> map) {
        super(map);
    }

    /**
     * Set by buildParmas and read by execute, so buildParmas has to run first.
     */
    private PreCheckOperation PreCheckParams;

    @Override
    public List<List<Properties>> getPropertiesList() {
        List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
        // Each list is one accepted pair; giving both ProjectName and ProjectId matches none of
        // them.
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.PackageId)));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.PackageId)));
        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (!res.isValid()) {
            return res;
        }
        return validateProperties(params, getPropertiesList());
    }

    @Override
    public void buildParmas() {
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Pre-Check Command service Parameters");
        try {
            // For any accepted pair, two of these four values are null, and all four are passed as
            // they are.
            PreCheckParams = PrepareParams.PreparePreCheck(params.get(Properties.ProjectName), params.get(Properties.ProjectId),
                    params.get(Properties.PackageName), params.get(Properties.PackageId));
        } catch (Exception e) {
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Pre-Check Command service Parameters");
            // A failure here logs the error and then ends the whole process with exit code 1, so
            // execute never runs with unset parameters.
            System.exit(1);
        }
    }

    @Override
    public CommandExecutionResult execute() {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        JobExecutionData serviceResult = null;
        int lastProccessDataID = 0;
        try {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Pre-Check Command on Server");
            ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
            // No files are uploaded for this job; it is queued from the prepared operation alone.
            serviceResult = caldaRixTeamworkService.precheck(PreCheckParams);
            while (true) {
                // A null result, from the first call or from any poll, stops the loop as a
                // failure.
                if (serviceResult == null) {
                    AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Pre-Check Command Failure:, Service result object returned null");
                    commandexecutionResult.setIsSuccessfull(false);
                    break;
                }
                switch (serviceResult.getStatus()) {
                    case FAILED:
                    case ABORTED:
                    // A job waiting for user input is treated as failed, and polling stops.
                    case WAIT_FOR_USER:
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(false);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;
                    case COMPLETE:
                    case COMPLETE_WITH_WARNINGS:
                        // Final statuses log any process data left, then the job summary, and
                        // return before the sleep below.
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(true);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;
                    case CREATED:
                    case RUNNING:
                    case ABORTING:
                        jobExecutionDataToLog(serviceResult);
                        // The id returned by the logging helper replaces the old one and is sent
                        // with the next poll.
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        commandexecutionResult.setIsSuccessfull(false);
                        break;
                }
                try {
                    // Five seconds pass between polls, with no overall limit; an interrupt is
                    // printed and the loop carries on.
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Uses the queue id of the latest result, which is non-null here because the null
                // case broke out of the loop.
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
            }
            // Reached only after a null result.
            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
        } catch (Exception e) {
            // Exceptions from queueing or polling become the message, with failure.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
        } finally {
            if (serviceResult != null) {
                // Also runs after the returns inside the switch, so any result received gets its
                // links logged.
                jobReportLinksToLog(serviceResult);
            }
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Pre-Check Command on Server");
        }
        return commandexecutionResult;
    }

    @Override
    public String getCommandHelp() {
        String result = "Queues A Pre-Check Job For A Package";
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        result += newLine + Commands.PreCheck.toString();
        // The parentheses with a bar show that one of the two switches is required.
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.PackageName, Properties.PackageName.name(), Properties.PackageId, Properties.PackageId.name());
        return result;
    }

}
