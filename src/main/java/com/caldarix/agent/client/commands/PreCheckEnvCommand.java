/*
 * Queues a pre-check job for one environment and package on the server and polls it until it
 * reaches a final status. The arguments are accepted only in twelve combinations: a project name
 * or id, an environment name or id, and a package name, package id or tag name. buildParmas turns
 * the chosen values into an UpgradeEnvPackageOperation held in a field, and execute sends that
 * object. buildParmas must therefore run before execute. The job is then polled every five
 * seconds, logging progress at each step, until it completes, fails, is aborted or waits for the
 * user.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.UpgradeEnvPackageOperation;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PreCheckEnvCommand extends AbstractCommand implements ICommand {

    public PreCheckEnvCommand(Map<Properties, String> map) {
        super(map);
    }

    /**
     * Set only by buildParmas and read only by execute, which sends whatever this holds at that
     * time.
     */
    private UpgradeEnvPackageOperation PreCheckEnvParams;

    /*
     Possible Parameters Lengths
     */
    @Override
    public List<List<Properties>> getPropertiesList() {

        // Each inner list is one accepted set of argument keys, and every set has exactly three
        // keys. validate calls this method twice, so the lists are rebuilt on each call.
        List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();

        //case 1 - Envname + PackageName + prj Name
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName)));
        //case 2 - EnvId + PackageName + prj Name
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName)));
        //case 3 - Envname + PackageId + prj Name
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId)));
        //case 4 - EnvId + PackageId + prj Name
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId)));
        // case 5 - EnvName + TagName + prj Name: a tag name takes the package's place.
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.TagName)));
        //case 6
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.TagName)));
        //case 7 - Envname + PackageName + prj Id
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName)));
        //case 8 - EnvId + PackageName + prj Id
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName)));
        //case 9 - Envname + PackageId + prj Id
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId)));
        //case 10 - EnvId + PackageId + prj Id
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId)));
        // case 11 - EnvName + TagName + prj Id.
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.TagName)));
        //case 12
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.TagName)));

        return PropertiesListAll;
    }

    /*
     Parameters Validations
     */
    @Override
    public CommandValidationResult validate() {
        // The argument count is checked first, and an invalid count result is returned as is, so
        // the per-key checks only see a count that already passed.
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
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Pre-Check Env Command service Parameters");
        try {
           // All seven keys are looked up, whichever alternatives the user actually gave, and the
           // operation is built from all of them.
           PreCheckEnvParams = PrepareParams.PreparePreCheckEnv(params.get(Properties.ProjectName),params.get(Properties.ProjectId), params.get(Properties.EnvName), params.get(Properties.EnvId),
                 params.get(Properties.PackageName),  params.get(Properties.PackageId), params.get(Properties.TagName));
           }
         catch (Exception e) {
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Pre-Check Env Command service Parameters");
            // A preparation failure ends the JVM with status 1 rather than returning, so execute
            // is never reached after such a failure.
            System.exit(1);
        }

    }

    /*
     Execute Required Command
     */
    @Override
    public CommandExecutionResult execute() {

        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        JobExecutionData serviceResult = null;
        // Holds the id returned by jobTaskProccessDataToLog; it starts at 0 and is passed back
        // both to that method and to each status poll.
        int lastProccessDataID = 0;
        try {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Pre-Check Environment Command on Server");
            ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
	   	  // The first call queues the job and returns its initial state; every later state comes
	   	  // from getJobStatusNew.
	   	  serviceResult = caldaRixTeamworkService.preCheckEnvironment(PreCheckEnvParams);
            while (true) {
                // A null result, whether from the first call or from any poll, is the only case
                // that leaves the loop by break; control then continues after the loop.
                if (serviceResult == null) {
                    AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Pre-Check Environment Command Failure:, Service result object returned null");
                    commandexecutionResult.setIsSuccessfull(false);
                    break;
                }
                switch (serviceResult.getStatus()) {
                    case FAILED:
                    case ABORTED:
                    // WAIT_FOR_USER is treated like FAILED and ABORTED: the final logs are written
                    // and a failure is returned, so polling stops.
                    case WAIT_FOR_USER:
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(false);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;
                    case COMPLETE:
                    case COMPLETE_WITH_WARNINGS:
                        //command is successfull
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(true);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;
                    // These are the non-final states. Progress is logged and the result stays
                    // unsuccessful, then the loop sleeps and polls again. Here job data is logged
                    // before process data, the reverse of the final-state branches.
                    case CREATED:
                    case RUNNING:
                    case ABORTING:
                        jobExecutionDataToLog(serviceResult);
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        commandexecutionResult.setIsSuccessfull(false);
                        break;
                }
                try {
                    // Polls are 5000 ms apart and their number has no limit. The loop ends only on
                    // a final status, a null result or an exception.
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Poll the service for the job status and the process data logged since the last call
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
            }
            // Reached only through the null-result break.
            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
        } catch (Exception e) {
            // Any exception from the service calls becomes the failure message instead of
            // propagating.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
        } finally {
            // The finally block also runs after the returns inside the switch, so report links are
            // logged for every final status as well as after an exception that occurs once a
            // result exists.
            if (serviceResult != null) {
                jobReportLinksToLog(serviceResult);
            }
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Pre-Check Environment Command on Server");
        }
        return commandexecutionResult;
    }

    /*
     Form Command Help String
     */
    @Override
    public String getCommandHelp() {
        String result = "Queues A Pre-Check Environment Job";
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        // Each group in parentheses offers a name or an id as alternatives, and the tag group is
        // shown in brackets.
        result += newLine + Commands.PreCheckEnv.toString();
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.PackageName, Properties.PackageName.name(), Properties.PackageId, Properties.PackageId.name());
        result += String.format(" [%s \"<%s>\"]", Properties.TagName, Properties.TagName.name());
        return result;
    }

}
