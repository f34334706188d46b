/*
 * Asks the server to cancel a job by its id, then watches the job's status to see whether the
 * cancel took hold. buildParmas copies the JobId property into jobId. ExecuteRequest sends a PUT
 * to the job's cancel action and stops with a failure if the server answers false. Otherwise it
 * polls the job every five seconds while it is still aborting. Any end state of the job counts as
 * a successful cancel.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.JobTaskProccessData;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CancelJobCommand extends ProjectsCommand implements ICommand {

    /**
     * Raw JobId text, used as-is in the request path and parsed to an int for polling.
     */
    String jobId;

    public CancelJobCommand(Map<Properties, String> params) {
        super(params);
    }

    public CancelJobCommand() {
    }

    @Override
    public List<List<Properties>> getPropertiesList() {
        List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
        // The only accepted combination is JobId alone.
        PropertiesListAll.add(new ArrayList<Properties>(
                Arrays.asList(Properties.JobId)));
        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (!res.isValid())
            return res;
        return validateProperties(params, getPropertiesList());
    }

    @Override
    public void buildParmas() {
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Cancel Job Command service Parameters");
        this.jobId = this.params.get(Properties.JobId);
    }

    @Override
    protected CommandExecutionResult ExecuteRequest() throws Exception {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        commandexecutionResult.setIsSuccessfull(false);
        commandexecutionResult.setMessage("[CaldaRix Agent] Cancel Job Command Failed");
        JobExecutionData serviceResult = null;

        try {
            // jobId goes straight into the path, for example JobId 42 gives
            // "Projects/Jobs/42/actionType/Cancel". A null Boolean reply throws when unboxed by
            // !res, and the catch turns that into a failed result.
            Boolean res = this.RunRequest("Projects/Jobs/" + this.jobId + "/actionType/Cancel", " ", true, true, "PUT", Boolean.class);
            if (!res) {
                return commandexecutionResult;
            }

            int lastProccessDataID = 0;
            final ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
            // A jobId that is not a decimal integer throws NumberFormatException here, after the
            // cancel request was already sent; the catch reports it as a failure.
            int i_jobId = Integer.parseInt(this.jobId);
            serviceResult = caldaRixTeamworkService.getJobStatusNew(i_jobId, lastProccessDataID);
            // The label lets the switch cases leave the loop directly, because a plain break
            // inside the switch would only leave the switch.
            polling:
            do {
                if (serviceResult == null) {
                    AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent]  Cancel Job Command Failure:, Service result object returned null");
                    commandexecutionResult.setIsSuccessfull(false);
                    break;
                }
                // Every end state, failed ones included, means the job has stopped, which is what
                // the cancel asked for, so all of them count as success.
                switch (serviceResult.getStatus()) {
                    case FAILED:
                    case ABORTED:
                    case WAIT_FOR_USER:
                    case COMPLETE:
                    case COMPLETE_WITH_WARNINGS:
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(true);
                        break polling;
                    // A job still created or running at this point is taken as a cancel that did
                    // not take hold, and polling stops at once with a failure.
                    case CREATED:
                    case RUNNING:
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(false);
                        break polling;
                    // Only ABORTING keeps polling. The next poll is sent with the highest process
                    // entry Id in this reply, for example 7 for entries with Ids 3, 7 and 5. A
                    // reply with no entries keeps the previous id.
                    case ABORTING:
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(false);
                        if (serviceResult != null && serviceResult.ProcessingData != null && !serviceResult.ProcessingData.isEmpty()) {
                            JobTaskProccessData maxData = Collections.max(serviceResult.ProcessingData, new Comparator<JobTaskProccessData>() {
                                @Override
                                public int compare(JobTaskProccessData a1, JobTaskProccessData a2) {
                                    return Integer.compare(a1.Id, a2.Id);
                                }
                            });
                            lastProccessDataID = maxData.Id;
                        }
                        break;
                }

                try {
                    Thread.sleep(5000); // Do nothing for 5 seconds
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
            } while (true);

            // On success the message becomes the job summary; any other outcome, a null reply
            // included, gets the generic failure text.
            if (commandexecutionResult.isIsSuccessfull()) {
                commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                return commandexecutionResult;
            }
            commandexecutionResult.setMessage("[CaldaRix Agent] Cancel Job Command Failed");
            return commandexecutionResult;

        } catch (Exception e) {
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
        }
        return commandexecutionResult;
    }

    @Override
    public String getCommandHelp() {
        String result = "Cancel A Job";
        String newLine = System.getProperty("line.separator") + "\t";
        //Usage
        result = result + newLine + "Usage:";
        result = result + newLine + params.get(Properties.CommandType);
        result += String.format(" %s \"<%s>\"", Properties.JobId, Properties.JobId.name());
        return result;
    }
}
