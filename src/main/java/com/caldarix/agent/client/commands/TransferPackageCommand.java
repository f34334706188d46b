/*
 * Transfers packages between projects on a server as a command-line command. getPropertiesList
 * gives the accepted parameter sets, and validate checks the given params against them.
 * buildParmas turns the params into a list of sharing requests kept in BuildParams, and execute
 * submits each request in turn, polling its job every five seconds until a final state.
 * buildParmas must run before execute, which iterates BuildParams, a field that is null until
 * then. getCommandHelp builds the usage text.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.ProjectsPackageSharingRequest;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TransferPackageCommand extends AbstractCommand implements ICommand {

	/**
	 * Sharing requests built by PrepareParams.PrepareProjectPkgSharing in buildParmas; execute
	 * submits them in list order.
	 */
	private List<ProjectsPackageSharingRequest> BuildParams;

	public TransferPackageCommand(Map<Properties, String> params) {
		super(params);
	}

	@Override
	public List<List<Properties>> getPropertiesList() {
		// Each of the twelve inner lists is one accepted parameter combination, from two to five
		// keys long, and SourcePackage appears in every one.
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,
				Properties.TargetProjectName, Properties.TargetPackage, Properties.SourcePackage, Properties.VersionLevel)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays
				.asList(Properties.TargetProjectName, Properties.TargetPackage, Properties.SourcePackage, Properties.VersionLevel)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays
				.asList(Properties.ProjectName, Properties.TargetPackage, Properties.SourcePackage, Properties.VersionLevel)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays
				.asList(Properties.ProjectName, Properties.TargetProjectName, Properties.SourcePackage, Properties.VersionLevel)));
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.TargetProjectName, Properties.SourcePackage, Properties.VersionLevel)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays
				.asList(Properties.ProjectName, Properties.SourcePackage, Properties.VersionLevel)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays
				.asList(Properties.ProjectName, Properties.TargetProjectName, Properties.TargetPackage, Properties.SourcePackage)));
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.TargetProjectName, Properties.TargetPackage, Properties.SourcePackage)));
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectName, Properties.TargetPackage, Properties.SourcePackage)));
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectName, Properties.TargetProjectName, Properties.SourcePackage)));
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.TargetProjectName, Properties.SourcePackage)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays
				.asList(Properties.ProjectName, Properties.SourcePackage)));
		return PropertiesListAll;
	}

	@Override
	public CommandValidationResult validate() {
		// The param count is checked first against the lengths that GetPossibleLengths derives
		// from the sets, and only a passing count goes on to the key-by-key check.
		CommandValidationResult res = validateNumParams(params.size(),
				GetPossibleLengths(getPropertiesList()));
		if (!res.isValid()) {
			return res;
		}
		return validateProperties(params, getPropertiesList());
	}

	@Override
	public void buildParmas() {
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog(
				"[CaldaRix Agent] Preparing transfer package Command service Parameters");
		try {
			// 0 = transfer down, 1 = transfer up, -1 = unknown
			String projectDirection = params.get(Properties.CommandType);
			// Stays -1 when CommandType names neither transfer command; a missing CommandType
			// makes equalsIgnoreCase throw, which the catch below turns into an exit.
			int direction = -1;
			if (projectDirection
					.equalsIgnoreCase(Commands.TransferDownPackage.toString())) {
				direction = 0;
			} else if (projectDirection
					.equalsIgnoreCase(Commands.TransferUpPackage.toString())) {
				direction = 1;
			}
			// 1 = minor, 0 = any other given level, -1 = not given
			int versionLevel = -1;
			String levelParam = params.get(Properties.VersionLevel);
			// VersionLevel is optional: "minor" in any case gives 1, "Major" gives 0, and no value
			// gives -1.
			if ((levelParam != null)) {
				if (levelParam.equalsIgnoreCase("Minor")) {
					versionLevel = 1;
				} else {
					versionLevel = 0;
				}
			}

			// Optional params that were not given are passed on as null.
			BuildParams = PrepareParams
					.PrepareProjectPkgSharing(params.get(Properties.ProjectName), params
							.get(Properties.TargetProjectName), params
							.get(Properties.SourcePackage), params
							.get(Properties.TargetPackage), direction, versionLevel);
		} catch (Exception e) {
			AgentLogger
					.getLogger()
					.writeErrorToLog(
							e,
							"[CaldaRix Agent] Exception occured preparing transfer package Command service Parameters");
			// Any failure while preparing is logged and ends the process with status 1, so execute
			// is not reached with an unbuilt list.
			System.exit(1);
		}
	}

	@Override
	public CommandExecutionResult execute() {
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		JobExecutionData serviceResult = null;
		// Sent with every status poll and replaced by what jobTaskProccessDataToLog returns, so
		// each poll logs only newer process data; it is not reset between requests.
		int lastProccessDataID = 0;
		try {
			AgentLogger
					.getLogger()
					.writeToLog(
							"[CaldaRix Agent] Start transfer packages between Projects on Server");
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
			// Each request is queued and polled to a final state before the next one starts. One
			// failed transfer fails the command, with the message of the first that failed.
			boolean failed = false;
			for (ProjectsPackageSharingRequest BuildParamSingle : BuildParams) {
				serviceResult = caldaRixTeamworkService
						.SharingProjectsPackage(BuildParamSingle);

				// poll the job status until it reaches a final state
				polling: while (true) {
					// A null result counts as a failure; this plain break leaves the polling loop,
					// since it is outside the switch.
					if (serviceResult == null) {
						AgentLogger
								.getLogger()
								.writeWarningToLog(
										"[CaldaRix Agent] transfer Package Failure:, Service result object returned null");
						commandexecutionResult.setIsSuccessfull(false);
						break;
					}

					switch (serviceResult.getStatus()) {
					case FAILED:
					case ABORTED:
					// A job waiting for a user counts as failed, and polling stops instead of
					// waiting.
					case WAIT_FOR_USER:
						lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
						jobExecutionDataToLog(serviceResult);
						commandexecutionResult.setIsSuccessfull(false);
						break polling;
					case COMPLETE:
					case COMPLETE_WITH_WARNINGS:
						lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
						jobExecutionDataToLog(serviceResult);
						commandexecutionResult.setIsSuccessfull(true);
						break polling;
					// Jobs that are not finished mark the result unsuccessful for now; the plain
					// break leaves only the switch, so the loop sleeps and polls again, and any
					// other status polls again without touching the flag.
					case CREATED:
					case RUNNING:
						jobExecutionDataToLog(serviceResult);
						lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
						commandexecutionResult.setIsSuccessfull(false);
						break;
					default:
						break;
					}

					try {
						// Polls every five seconds; an interrupt is printed and polling goes on.
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					serviceResult = caldaRixTeamworkService.getJobStatusNew(
							serviceResult.getJobQId(), lastProccessDataID);
				}
				// The message is only replaced while no earlier request has failed, so after a
				// failure it keeps the text of the first failing job.
				if (!failed)
					commandexecutionResult
							.setMessage(jobExecutionDataToString(serviceResult));
				// The success flag is rewritten for every request, so failures are collected here.
				failed = failed || !commandexecutionResult.isIsSuccessfull();
			}
			// Stops a later success from hiding an earlier failure: if the first request fails and
			// the second completes, the flag reads true after the loop but is set back to false
			// here.
			if (failed)
				commandexecutionResult.setIsSuccessfull(false);
		} catch (Exception e) {
			// An exception ends the whole command at once with its message; the finally block
			// still runs.
			commandexecutionResult
					.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
			return commandexecutionResult;
		} finally {
			// Report links are logged only for the last job result that was seen.
			if (serviceResult != null) {
				jobReportLinksToLog(serviceResult);
			}
			AgentLogger.getLogger().writeToLog(
					"[CaldaRix Agent] Exit Project Transfer Command on Server");
		}
		return commandexecutionResult;
	}

	@Override
	public String getCommandHelp() {
		String result = "Queues A Project Transfer Job";

		// Each part of the usage text goes on its own tab-indented line, and bracketed parameters
		// are optional.
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + params.get(Properties.CommandType);
		result += String.format(" %s \"<%s>\"", Properties.ProjectName, Properties.ProjectName
				.name());
		result += String.format(" %s \"<%s>\"", Properties.TargetProjectName,
				Properties.TargetProjectName.name());
		result += String.format(" %s \"<%s>\"", Properties.SourcePackage, Properties.SourcePackage
				.name());
		result += String.format(" [%s \"<%s>\"]", Properties.TargetPackage, Properties.TargetPackage
				.name());
		result += String.format(" [%s \"<%s>\"]", Properties.VersionLevel,
				Properties.VersionLevel.name());
		return result;
	}
}
