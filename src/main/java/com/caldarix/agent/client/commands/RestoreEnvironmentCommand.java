/*
 * Queues a job that restores an environment from a backup and follows it to a final status.
 * getPropertiesList combines project, environment and backup, each by name or id, with two
 * optional switches; validate checks the count, then the names. buildParmas turns the params into
 * a RestoreEnvironmentRequest held in RestoreParams. execute sends that request to
 * restoreEnvironment, then polls getJobStatusNew every five seconds. Complete statuses yield
 * success, and failed, aborted or waiting ones yield failure.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.RestoreEnvironmentRequest;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RestoreEnvironmentCommand extends AbstractCommand implements ICommand {

	public RestoreEnvironmentCommand(Map<Properties, String> map) {
		super(map);
	}

	/**
	 * Passes no map to super, unlike the constructor above.
	 */
	public RestoreEnvironmentCommand() {}

	@Override
	public List<List<Properties>> getPropertiesList(){
		// Project, environment and backup each by name or id, plus any subset of the force-set-version
		// and deployed-packages-only options.
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.ProjectName, Properties.ProjectId);
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.EnvName, Properties.EnvId);
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.BackupName, Properties.BackupId);
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true, Properties.ForceSetver);
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true, Properties.RestoreDeployedPackagesOnly);
		return PropertiesListAll;
	}

	@Override
	public CommandValidationResult validate(){
		// The count comes first; property names are checked only when the count fits one of the
		// possible lengths.
		CommandValidationResult res = validateNumParams(params.size(),GetPossibleLengths(getPropertiesList()));
		if(!res.isValid()){
			return res;
		}
		return validateProperties(params,getPropertiesList());
	}

	@Override
	public void buildParmas(){
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Restore Command service Parameters");
		try {
			// ForceSetver and RestoreDeployedPackagesOnly are passed as raw strings, or as null
			// when not given. Within each name/id pair, one of the two values is null.
			RestoreParams = PrepareParams.PrepareRestoreEnvironment(params.get(Properties.ProjectName),
					params.get(Properties.ProjectId), params.get(Properties.EnvName),
					params.get(Properties.EnvId), params.get(Properties.BackupName), params.get(Properties.BackupId),
					params.get(Properties.ForceSetver), params.get(Properties.RestoreDeployedPackagesOnly));
		} catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Restore Command service Parameters");
			// Any failure here logs the error and then ends the process with exit code 1, so
			// execute never runs with RestoreParams unset.
			System.exit(1);
		}
	}

	@Override
	public CommandExecutionResult execute() {
		CommandExecutionResult commandexecutionResult= new CommandExecutionResult();
		JobExecutionData serviceResult=null;
		int lastProccessDataID=0;

		try {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Restore Command on Server");

			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();

			// The first result is the newly queued job; each poll result then replaces it.
			serviceResult = caldaRixTeamworkService.restoreEnvironment(RestoreParams);

			while(true){
				// A null result, first or on any poll, leaves the loop as a failure.
				if (serviceResult == null) {
					AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Restore Command Failure:, Service result object returned null");
					commandexecutionResult.setIsSuccessfull(false);
					break;
				}

				switch(serviceResult.getStatus()){
				// Waiting for the user counts as a failure here and stops polling.
				case WAIT_FOR_USER:
				case ABORTED:
				case FAILED:
					// In final states, process data is logged before the job summary; in the
					// running states below, it is logged after it.
					lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
					jobExecutionDataToLog(serviceResult);
					commandexecutionResult.setIsSuccessfull(false);
					commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
					return commandexecutionResult;
				case COMPLETE:
				case COMPLETE_WITH_WARNINGS:
					lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
					jobExecutionDataToLog(serviceResult);
					// Both COMPLETE and COMPLETE_WITH_WARNINGS report success.
					commandexecutionResult.setIsSuccessfull(true);
					commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
					return commandexecutionResult;
				case ABORTING:
				case CREATED:
				case RUNNING:
					jobExecutionDataToLog(serviceResult);
					// The new last id is kept so the next poll passes it to getJobStatusNew.
					lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
					commandexecutionResult.setIsSuccessfull(false);
					break;
				}

				try {
					// A five-second wait, with no cap on the number of polls; an interrupt is
					// printed and polling resumes.
					Thread.sleep(5000L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				// serviceResult is non-null here, since a null one broke out above.
				serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
			}
			// Reached only after the null-result break.
			commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));

		}catch(Exception e){
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
			// Returning here still runs the finally block first.
			return commandexecutionResult;
		}
		finally{
			// Links are logged for any result received, including after the returns inside the
			// switch.
			if (serviceResult != null)
				jobReportLinksToLog(serviceResult);
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Restore Command on Server");
		}
		return commandexecutionResult;
	}

	@Override
	public String getCommandHelp(){
		String result = "Queues A Restore Environment Job";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + Commands.RestoreEnvironment.toString();
		// Each parenthesised pair means that one of its two switches is required.
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")",Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")",Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")",Properties.BackupName, Properties.BackupName.name(), Properties.BackupId, Properties.BackupId.name());
		result += String.format(" [%s \"<%s>\"]",Properties.ForceSetver, Properties.ForceSetver.name());
		result += String.format(" [%s \"<%s>\"]",Properties.RestoreDeployedPackagesOnly, Properties.RestoreDeployedPackagesOnly.name());
		return result;
	}

	/**
	 * Filled by buildParmas and read by execute; it stays null until buildParmas runs.
	 */
	private RestoreEnvironmentRequest RestoreParams;

}
