/*
 * Queues a job on the server that sets an environment's integration state, then follows the job
 * until it ends. validate accepts a project and an environment, each given by name or by id, plus
 * the integration state. buildParmas turns those values into a request kept in a field. execute
 * sends that request, so buildParmas must have run first. It then polls the job every five
 * seconds, logging task process data as it arrives, until the job completes, fails, aborts or
 * waits for a user.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.SetIntegrationStateOperationRequest;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SetIntegrationStateCommand extends AbstractCommand implements ICommand {

    /**
     * Built by buildParmas and sent by execute; it stays null until buildParmas succeeds.
     */
    private SetIntegrationStateOperationRequest SetIntegrationStateParams;

    public SetIntegrationStateCommand(String host, String port) {

        super(host, port);
    }

    public SetIntegrationStateCommand(Map<Properties, String> map) {
        super(map);
    }

    public SetIntegrationStateCommand() {
    }

    @Override
    public List<List<Properties>> getPropertiesList() {
        // Each inner list is one accepted argument set: project by name or id, times environment
        // by name or id, always with IntegrationState, giving four sets of three.
        List<List<Properties>> PropertiesListAll = new ArrayList<>();

        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName,
              Properties.EnvName, Properties.IntegrationState)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName,
              Properties.EnvId, Properties.IntegrationState)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName,
              Properties.IntegrationState)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId,
              Properties.IntegrationState)));

        return PropertiesListAll;

    }

    @Override
    public CommandValidationResult validate() {
        // The count is checked first against the lengths of the accepted sets, here only three, so
        // the property check only sees inputs whose count already fits.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (!res.isValid()) {
            return res;
        } else {
            return validateProperties(params, getPropertiesList());
        }
    }

    @Override
    public String getCommandHelp() {
        String result = "Queues A Set Integration State Job";
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        result += newLine + Commands.SetIntegrationState.toString();
        // Parenthesised pairs split by | show that one of name or id is given; the first
        // placeholder prints the constant itself, the quoted one its enum name.
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
        result += String.format(" %s \"<%s>\"", Properties.IntegrationState, Properties.IntegrationState.name());
        return result;
    }

    @Override
    public void buildParmas() {
        PrintAuthenticationMessage();

        AgentLogger.getLogger().writeToLog(
              "[CaldaRix Agent] Preparing Set Integration State Command service Parameters");
        try {

            // Both the name and the id of project and environment are passed, though validation
            // lets only one of each through, so PrepareParams receives the other as absent.
            SetIntegrationStateParams = PrepareParams.PrepareSetIntegrationState(
                  params.get(Properties.ProjectName), params.get(Properties.ProjectId),
                  params.get(Properties.EnvName), params.get(Properties.EnvId),
                  params.get(Properties.IntegrationState));
        }
        catch (Exception e) {
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing "
                  + "Set Integration State Command service Parameters");
            // Logging and then exiting with status 1 ends the whole process, so execute never runs
            // with an unbuilt request from this path.
            System.exit(1);
        }
    }

    @Override
    public CommandExecutionResult execute() {

        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();

        JobExecutionData serviceResult = null;
        // Id of the last task process data already logged; each logging call returns the new
        // value, which is also sent with the next status poll.
        int lastProccessDataID = 0;

        try {

            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Set Integration State Command on Server");

            // Service setup and every later call sit inside the try, so any exception, including
            // one thrown while polling, becomes a failed result carrying the exception message.
            ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
            serviceResult = caldaRixTeamworkService.setIntegrationStateEnvironment(SetIntegrationStateParams);

            // Poll the job status until it reaches a final state
            while (true) {

                // A null response, from the first call or from any poll, is the only way out of
                // the loop that does not return directly, and it counts as a failure.
                if (serviceResult == null) {

                    AgentLogger.getLogger().writeWarningToLog(
                          "[CaldaRix Agent]  Set Integration State Command Failure:, Service result object "
                                + "returned null");
                    commandexecutionResult.setIsSuccessfull(false);

                    break;
                } else {

                    switch (serviceResult.getStatus()) {
                        case FAILED:
                        case ABORTED:
                        // WAIT_FOR_USER is treated as final: the command reports failure instead
                        // of waiting, and the job summary is written as a warning and becomes the
                        // message.
                        case WAIT_FOR_USER:
                            lastProccessDataID =
                                  jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            AgentLogger.getLogger().writeWarningToLog(
                                  jobExecutionDataToString(serviceResult));
                            commandexecutionResult.setIsSuccessfull(false);
                            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                            return commandexecutionResult; // Exit method
                        // Completion with warnings still counts as success.
                        case COMPLETE:
                        case COMPLETE_WITH_WARNINGS:
                            lastProccessDataID =
                                  jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            jobExecutionDataToLog(serviceResult);
                            commandexecutionResult.setIsSuccessfull(true);
                            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                            return commandexecutionResult; // Exit method
                        // Still-active states, ABORTING included, log progress and keep the loop
                        // going; a status named in no case falls through the switch and also keeps
                        // polling.
                        case CREATED:
                        case RUNNING:
                        case ABORTING:
                            jobExecutionDataToLog(serviceResult);

                            lastProccessDataID =
                                  jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            commandexecutionResult.setIsSuccessfull(false);
                    }
                }

                try {
                    // Five-second pause between polls; an interruption only prints its stack trace
                    // and polling continues.
                    Thread.sleep(5000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Looks the job up by the queue id of the latest response, which cannot be null
                // here because a null one breaks out first, together with the last logged process
                // data id.
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(),
                      lastProccessDataID);

            }

            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));

            return commandexecutionResult;
        }
        catch (Exception e) {
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            return commandexecutionResult;
        } finally {
            // The finally block also runs after the early returns inside the switch, so report
            // links are logged for any non-null final response and the exit message always
            // appears.
            if (serviceResult != null) {
                jobReportLinksToLog(serviceResult);
            }
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Set Integration State Command on Server");
        }
    }
}
