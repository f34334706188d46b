/*
 * Defines the command that changes schema passwords by taking a connection string and a new
 * password, sending them to the service and logging which schemas the service reports. The caller
 * must call buildParmas before execute, because execute sends the request field that only
 * buildParmas assigns. validate first checks the parameter count and then the property names
 * against the single allowed set. Failures while building the request end the process, while
 * failures during execution are returned in the result instead of thrown.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.ChangeSchemaPasswordRequest;
import com.caldarix.agent.dal.contracts.MatchSchemaResult;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChangeSchemaPassword extends AbstractCommand implements ICommand {

	private ChangeSchemaPasswordRequest request;

	public ChangeSchemaPassword(Map<Properties, String> map) {
		super(map);
	}

	@Override
	public List<List<Properties>> getPropertiesList() {
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
		// Only one parameter set is accepted, so both ConnectionString and NewPassword are
		// required and nothing else is optional.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ConnectionString,Properties.NewPassword)));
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
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing change schema password command service parameters");
		try {
			// The request is built from the two raw map values; if either key is missing, Map.get
			// hands null to PrepareParams.
			request = PrepareParams.PrepareChangeSchemaPasswordRequest(
				params.get(Properties.ConnectionString),
				params.get(Properties.NewPassword)
			);
		} catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e,"[CaldaRix Agent] Exception occured preparing change schema password command service parameters");
			// Exiting here means execute is never reached with a request that failed to build.
			System.exit(1);
		}

	}

	@Override
	public CommandExecutionResult execute() {
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		// Success starts as true and is cleared only in the catch block, so an empty server reply
		// still counts as success.
		commandexecutionResult.setIsSuccessfull(true);

		ILightAgentContruct caldaRixTeamworkService;
		MatchSchemaResult[] result;

		try {

			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start change schema password command on server");
			caldaRixTeamworkService = this.initServiceAuthorizad();
			result = caldaRixTeamworkService.changeSchemaPassword(request);
			// A null array and an empty array are treated the same and both log that no schema
			// changed; otherwise the whole array is pretty-printed as JSON into the log.
			if (result != null && result.length > 0)
			{
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Change schemas:\n" + gson.toJson(result));
			}
			else
			{
				AgentLogger.getLogger().writeToLog("[CaldaRix Agent] No schema has changed");
			}
			commandexecutionResult.setMessage("Change schema password command done");
		} catch (Exception e) {
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
			return commandexecutionResult;
		}
		finally {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit change schema password command on server");
		}

		return commandexecutionResult;
	}


	@Override
	public String getCommandHelp() {
		String result = "Change schema password in all projects";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		// The command name shown comes from the CommandType entry in the params map, not from the
		// Commands enum.
		result += newLine + this.params.get(Properties.CommandType);
		result += String.format(" %s \"<%s>\"",Properties.ConnectionString,Properties.ConnectionString.name());
		result += String.format(" %s \"<%s>\"",Properties.NewPassword,Properties.NewPassword.name());
		return result;
	}


}
