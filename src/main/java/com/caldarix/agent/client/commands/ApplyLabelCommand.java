/*
 * Applies a label with a name and description to a project environment through the agent's source
 * control service. The parameters come either from a command-line map, which buildParmas turns
 * into FlowApplyLabelParams, or as a prepared object passed in with a host and port. execute calls
 * the service's applyLabel, maps the returned error code to success or failure, and logs each
 * outcome.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.ErrorCodes;
import com.caldarix.agent.dal.contracts.FlowApplyLabelParams;
import com.caldarix.agent.dal.contracts.SourceControlOperationResult;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ApplyLabelCommand extends AbstractCommand implements ICommand {

	/**
	 * This is the request sent by execute; it is set by the second constructor or by buildParmas
	 * and stays null until one of them runs.
	 */
	private FlowApplyLabelParams applyLabelParams;

	public ApplyLabelCommand(Map<Properties, String> params) {
		super(params);
	}

	/**
	 * Supplies a ready request, so the label parameters do not need to be built from a map.
	 */
	public ApplyLabelCommand(FlowApplyLabelParams applyLabelParams, String host, String port) {
		super(host, port);
		this.applyLabelParams = applyLabelParams;
	}

	@Override
	public List<List<Properties>> getPropertiesList() {
		// There are four accepted sets, giving each of project and environment by name or by ID,
		// always together with the label name and description.
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName,
				Properties.LabelName, Properties.LabelDescription)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId,
				Properties.LabelName, Properties.LabelDescription)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName,
				Properties.LabelName, Properties.LabelDescription)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId,
				Properties.LabelName, Properties.LabelDescription)));
		return PropertiesListAll;
	}

	@Override
	public CommandValidationResult validate() {
		// The parameter count is checked against the allowed lengths before the keys, and a wrong
		// count returns at once.
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
		if (res.isValid() == false) {
			return res;
		}

		res = validateProperties(params, getPropertiesList());
		return res;
	}

	@Override
	public void buildParmas() {
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Apply Label Command service Parameters");
		try {
			// All six values are passed to PrepareParams; a key missing from the map reaches it as
			// whatever Map.get returns for absent keys, which is null in standard maps.
			applyLabelParams = PrepareParams.PrepareFlowApplyLabel(params.get(Properties.ProjectName),
		    		   params.get(Properties.ProjectId), params.get(Properties.EnvName), params.get(Properties.EnvId),
		    		   params.get(Properties.LabelName), params.get(Properties.LabelDescription));
			// Attaches the parameters from GetTwParams to the prepared request.
			applyLabelParams.setTWParams(GetTwParams());
		} catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e,"[CaldaRix Agent] Exception occured preparing Apply Label Command service Parameters");
			// Any failure while preparing ends the whole process with exit status 1 instead of
			// returning an error result.
			System.exit(1); 
		}
	}

	@Override
	public CommandExecutionResult execute() {

		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();

		try {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Apply Label Command on Server");
        	ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
			SourceControlOperationResult serviceResult = caldaRixTeamworkService.applyLabel(applyLabelParams);
			// There are three outcomes: a null result fails, an error code other than SUCCESS
			// fails with a warning, and SUCCESS succeeds.
			if (serviceResult == null) {
				AgentLogger.getLogger().writeWarningToLog(
						"[CaldaRix Agent] Apply Label Command Failure: Service result object returned Null");
				commandexecutionResult.setIsSuccessfull(false);
			} else if (serviceResult.getErrorCode() != ErrorCodes.SUCCESS) {
				AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Apply Label Command Failure: "
						+ serviceResult.getErrorCode().toString() + " :: " + serviceResult.getMessage());
				commandexecutionResult.setIsSuccessfull(false);
			} else {
				AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Apply Label Command Info:"
						+ serviceResult.getErrorCode().toString() + " :: " + serviceResult.getMessage());
				commandexecutionResult.setIsSuccessfull(true);
			}
			// The service's message is copied into the result on success and failure alike; only a
			// null result leaves the message unset.
			if (serviceResult != null) {
				commandexecutionResult.setMessage(serviceResult.getMessage());
			}
		} catch (Exception e) {
			// An exception from the service call becomes an unsuccessful result carrying the
			// exception's message.
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
			return commandexecutionResult;
		}
		finally
		{
			// The exit log line runs on every path, including the early return from the exception
			// handler.
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Apply Label Command on Server");
		}
		return commandexecutionResult;
	}

	@Override
	public String getCommandHelp() {
		
		String result = "Performs Apply Label Operation On An Environment";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + params.get(Properties.CommandType);
		// The parenthesised alternatives separated by "|" show that project and environment can
		// each be given by name or by ID.
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(),
				Properties.ProjectId, Properties.ProjectId.name());
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(),
				Properties.EnvId, Properties.EnvId.name());
		result += String.format(" %s \"<%s>\"", Properties.LabelName, Properties.LabelName.name());
		result += String.format(" %s \"<%s>\"", Properties.LabelDescription, Properties.LabelDescription.name());

		return result;
	}
}
