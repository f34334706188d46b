/*
 * Queues a job that sets an environment to a package version and waits for its outcome.
 * getPropertiesList and validate accept a project, an environment and a package, each by name or
 * by id, with an optional Force flag. buildParmas turns these into an EnvPackageOperation request
 * and a separate Boolean force value, both kept in fields. execute reads both fields, so
 * buildParmas must run first. It sends them, then polls the job every five seconds until it
 * completes, fails, aborts or waits for a user.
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

public class SetVersionCommand extends AbstractCommand implements ICommand {

    /**
     * Request built by buildParmas; null until then.
     */
    private EnvPackageOperation SetVersionParams;
    /**
     * Parsed Force argument sent next to the request; buildParmas sets it to true or false on
     * every path that does not exit the process.
     */
    private Boolean Force;

    public SetVersionCommand(Map<Properties, String> map) {
        super(map);
    }

    @Override
    public List<List<Properties>> getPropertiesList() {
        // Sixteen accepted argument sets. Project, environment and package each by name or id give
        // eight, and each of those appears again with Force, so valid calls have three or four
        // arguments.
        List<List<Properties>> PropertiesListAll = new ArrayList<>();


        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName,
                Properties.EnvName, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName,
                Properties.EnvId, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName,
                Properties.EnvName, Properties.PackageId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName,
                Properties.EnvId, Properties.PackageId)));

        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId,
                Properties.EnvName, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId,
                Properties.EnvId, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId,
                Properties.EnvName, Properties.PackageId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId,
                Properties.EnvId, Properties.PackageId)));


        // The same eight combinations with Force added, which is what makes Force optional.
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName,
                Properties.EnvName, Properties.PackageName, Properties.Force)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName,
                Properties.EnvId, Properties.PackageName, Properties.Force)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName,
                Properties.EnvName, Properties.PackageId, Properties.Force)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName,
                Properties.EnvId, Properties.PackageId, Properties.Force)));

        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId,
                Properties.EnvName, Properties.PackageName, Properties.Force)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId,
                Properties.EnvId, Properties.PackageName, Properties.Force)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId,
                Properties.EnvName, Properties.PackageId, Properties.Force)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId,
                Properties.EnvId, Properties.PackageId, Properties.Force)));

        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        // The count check uses the lengths of the accepted sets, three and four here, before any
        // property matching is tried.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (!res.isValid()) {
            return res;
        } else {
            return validateProperties(params, getPropertiesList());
        }
    }

    @Override
    public void buildParmas() {
        PrintAuthenticationMessage();

        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Set Version Command service Parameters");
        try {

            // Force is not part of the request object: the last argument is null, and the flag
            // travels separately to the service call.
            SetVersionParams = PrepareParams.PrepareSetVersion(params.get(Properties.ProjectName),
                    params.get(Properties.ProjectId),
                    params.get(Properties.EnvName),
                    params.get(Properties.EnvId),
                    params.get(Properties.PackageName),
                    params.get(Properties.PackageId),
                    null);


            String lForce = params.get(Properties.Force);

            // An absent or empty Force means false. For example "TRUE" and "Y" give true, while
            // "no" or "2" give false.
            if ((lForce != null) && (!lForce.isEmpty())) {
                // "1", "true", "yes" and "y" count as true, ignoring case.
                Force = lForce.equals("1") || lForce.toLowerCase().equals("true") || lForce.equalsIgnoreCase("yes") || lForce.equalsIgnoreCase("y");
            } else {
                Force = false;
            }


        } catch (Exception e) {
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Set Version Command service Parameters");
            // Logging and then exiting with status 1 stops the process, so execute never sees a
            // half-built request from this path.
            System.exit(1);
        }

    }

    @Override
    public CommandExecutionResult execute() {

        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();

        JobExecutionData serviceResult = null;
        // Id of the last logged task process data, updated by each logging call and passed to
        // every status poll.
        int lastProccessDataID = 0;


        try {


            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Set Version Command on Server");

            ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();

            // Force goes as its own argument next to the request built from the project,
            // environment and package values.
            serviceResult = caldaRixTeamworkService.setEnvironmentVersionReq(SetVersionParams, Force);

            // Poll the job status until it reaches a final state
            while (true) {

                if (serviceResult == null) {

                    AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Set Version Command Failure:, Service result object returned null");
                    commandexecutionResult.setIsSuccessfull(false);

                    break;
                } else {

                    switch (serviceResult.getStatus()) {
                        case FAILED:
                        case ABORTED:
                        // WAIT_FOR_USER ends the command as a failure instead of waiting; the
                        // final job data is logged and its summary becomes the message.
                        case WAIT_FOR_USER:
                            lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            jobExecutionDataToLog(serviceResult);
                            commandexecutionResult.setIsSuccessfull(false);
                            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                            return commandexecutionResult; // Exit method
                        case COMPLETE:
                        case COMPLETE_WITH_WARNINGS:
                            lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            jobExecutionDataToLog(serviceResult);
                            commandexecutionResult.setIsSuccessfull(true);
                            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                            return commandexecutionResult; // Exit method
                        // Active states log progress and loop again; any status not named in a
                        // case also falls through to the next poll.
                        case CREATED:
                        case RUNNING:
                        case ABORTING:
                            jobExecutionDataToLog(serviceResult);

                            lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            commandexecutionResult.setIsSuccessfull(false);
                    }
                }

                try {
                    // Five seconds between polls; an interrupt only prints its stack trace, and
                    // polling goes on.
                    Thread.sleep(5000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Polls by the queue id of the latest response, which is non-null here because a
                // null response breaks out of the loop first.
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);

            }

            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));

            return commandexecutionResult;
        } catch (Exception e) {
            // Any exception from setup, the first request or a poll ends here as a failed result
            // with the exception's message.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            return commandexecutionResult;
        } finally {
            // Runs after every return above, logging report links whenever a response was
            // received.
            if (serviceResult != null) {
                jobReportLinksToLog(serviceResult);
            }
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Set Version Command on Server");
        }
    }

    @Override
    public String getCommandHelp() {
        String result = "Queues A Set Environment Version Job";
        String newLine = System.getProperty("line.separator") + "\t";

        result += newLine + "Usage:";
        result += newLine + Commands.SetVersion.toString();
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(),
                Properties.ProjectId, Properties.ProjectId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(),
                Properties.EnvId, Properties.EnvId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.PackageName, Properties.PackageName.name(),
                Properties.PackageId, Properties.PackageId.name());
        // Square brackets mark Force as optional, matching the four-argument sets.
        result += String.format(" [%s \"<%s>\"]", Properties.Force, Properties.Force.name());

        return result;
    }
}
