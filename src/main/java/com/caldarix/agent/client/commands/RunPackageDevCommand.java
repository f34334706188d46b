/*
 * Queues a job that runs a package's scripts on an environment and polls it until it reaches a
 * final status. Project, environment and package are each chosen by name or id, with ScriptType
 * optional; validate checks the count, then the names. buildParmas must run before execute,
 * because it builds the RunPackageDev request that execute sends to runPackagedev. Each poll to
 * getJobStatusNew carries the last process-data id returned by the logging helper, and a
 * five-second sleep separates the polls.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.RunPackageDev;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs one package's scripts on a development environment as a job, and polls the job until it
 * reaches a final state.
 */
public class RunPackageDevCommand extends AbstractCommand implements ICommand {
	/**
	 * Null until buildParmas runs.
	 */
	private RunPackageDev RunPackageDevParams;

	public RunPackageDevCommand(Map<Properties, String> params) {
		super(params);
	}

	public List<List<Properties>> getPropertiesList() {
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.ProjectName, Properties.ProjectId);
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.EnvName, Properties.EnvId);
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.PackageName, Properties.PackageId);
		// ScriptType may be left out, in which case it reaches PrepareParams as null.
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true, Properties.ScriptType);
		return PropertiesListAll;
	}

	public CommandValidationResult validate() {
		CommandValidationResult res = validateNumParams(params.size(),GetPossibleLengths(getPropertiesList()));
		if (!res.isValid())
			return res;
		return validateProperties(params,getPropertiesList());
	}

	public void buildParmas() {
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Run Package Dev Command service Parameters");
		try {
			// Within each name/id pair only the given value is non-null, and all seven values are
			// passed as they are.
			RunPackageDevParams = PrepareParams.PrepareRunPackageDev(params.get(Properties.ProjectName),
					params.get(Properties.ProjectId),
					params.get(Properties.EnvName),
					params.get(Properties.EnvId),
					params.get(Properties.PackageName),
					params.get(Properties.PackageId),
					params.get(Properties.ScriptType));
		}
		catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e,"[CaldaRix Agent] Exception occured preparing Run Package Dev Command service Parameters");
			// A preparation failure logs the error and then ends the process with exit code 1.
			System.exit(1);
		}
	}

	public CommandExecutionResult execute() {
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		JobExecutionData serviceResult= null;
		int lastProccessDataID = 0;
		try {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Run Package Dev Command on Server");
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
			serviceResult = caldaRixTeamworkService.runPackagedev(RunPackageDevParams);
			while (true) {
				// A null result, from the queueing call or from any poll, breaks out as a failure.
				if  (serviceResult==null)
				{
					AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Run Package Dev Command Failure:, Service result object returned null");
					commandexecutionResult.setIsSuccessfull(false);
					break;
				} else {
					switch (serviceResult.getStatus()) {
						case FAILED:
						case ABORTED:
						// WAIT_FOR_USER ends polling as a failure, just like FAILED and ABORTED.
						case WAIT_FOR_USER:
							lastProccessDataID = jobTaskProccessDataToLog(serviceResult,lastProccessDataID);
							jobExecutionDataToLog(serviceResult);
							commandexecutionResult.setIsSuccessfull(false);
							commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
							return commandexecutionResult;
						case COMPLETE:
						case COMPLETE_WITH_WARNINGS:
							// Success covers COMPLETE_WITH_WARNINGS as well as COMPLETE.
							lastProccessDataID = jobTaskProccessDataToLog(serviceResult,lastProccessDataID);
							jobExecutionDataToLog(serviceResult);
							commandexecutionResult.setIsSuccessfull(true);
							commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
							return commandexecutionResult;
						case CREATED:
						case RUNNING:
						case ABORTING:
							jobExecutionDataToLog(serviceResult);
							// The id returned by the helper replaces the previous one, so the next
							// poll sends it.
							lastProccessDataID = jobTaskProccessDataToLog(serviceResult,lastProccessDataID);
							commandexecutionResult.setIsSuccessfull(false);
							break;
						// Any other status is ignored; the loop sleeps and polls again.
						default:
							break;
					}
				}
				try {
					// An interrupt during the wait is printed and does not stop polling.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// serviceResult cannot be null here, because the null case broke out of the loop.
				serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(),lastProccessDataID);
			}
			// Reached only after the null-result break.
			commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
			return commandexecutionResult;
		}
		catch (Exception  e) {
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
			// The finally block still runs before this return.
			return commandexecutionResult;
		}
		finally
		{
			if (serviceResult!=null)
				jobReportLinksToLog(serviceResult);
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Run Package Dev Command on Server");
		}
	}

	public String getCommandHelp() {
		String newLine = System.getProperty("line.separator") + "\t";
		String result = "Runs A Package's Scripts On A Development Environment";
		result += newLine.concat("Usage:");
		result += newLine.concat(Commands.RunPackageDev.toString());
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(),Properties.ProjectId,Properties.ProjectId.name() );
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(),Properties.EnvId,Properties.EnvId.name() );
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.PackageName, Properties.PackageName.name(),Properties.PackageId,Properties.PackageId.name() );
		// ScriptType is shown in brackets as optional.
		result += String.format(" [%s \"<%s>\"]", Properties.ScriptType, Properties.ScriptType.name() );
		return result;
	}
}
