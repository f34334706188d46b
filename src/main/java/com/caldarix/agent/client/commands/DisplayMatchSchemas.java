/*
 * Fetches the schemas that match a connection string from the server and writes them to the log as
 * pretty-printed JSON. buildParmas stores the connection string from the arguments, and execute
 * passes it to getMatchSchemas on the authorized service proxy. A null or empty answer only logs
 * that no schema was found. The command fails only when an exception is thrown.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.contracts.MatchSchemaResult;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DisplayMatchSchemas  extends AbstractCommand implements ICommand {

	/**
	 * Set in buildParmas and passed to the service unchanged by execute.
	 */
	private String connectionString;

	public DisplayMatchSchemas(Map<Properties, String> map) {
		super(map);
	}
	
	@Override
	public List<List<Properties>> getPropertiesList(){
		List<List<Properties>> PropertiesListAll=new ArrayList<List<Properties>>();
		// One accepted combination, made of the connection string alone.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ConnectionString)));
		return PropertiesListAll;
		
	}
	
	@Override
	public CommandValidationResult validate() {
		
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
		if (!res.isValid()) {
			return res;
		}
				
		return validateProperties(params,getPropertiesList());
	}

	@Override
	public void buildParmas() {
		
		this.PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing display match schemas command service parameters");

		try {	
						
			this.connectionString = params.get(Properties.ConnectionString);
		}
		catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing display match schemas command service parameters" );
			// Ends the process with status 1 if reading the parameter throws, so execute is never
			// reached.
			System.exit(1);
		}
	}

	@Override
	public CommandExecutionResult execute() {
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		// Starts as a success, so a null or empty answer from the server is still a success; only
		// the catch block below changes this.
		commandexecutionResult.setIsSuccessfull(true);
		
		try {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start display match schemas command on server");
						
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
		
			MatchSchemaResult[] result = caldaRixTeamworkService.getMatchSchemas(this.connectionString);

			if (result != null && result.length > 0) {
				// A Gson instance with pretty printing is built for each call, so the array is
				// logged as indented, multi-line JSON.
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Match schemas:\n" + gson.toJson(result));

			}else {
				AgentLogger.getLogger().writeToLog("[CaldaRix Agent] No schema found");
			}

			commandexecutionResult.setMessage("Display match schemas command done");

		}  catch (Exception e) {
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false); 
			return commandexecutionResult;
		}finally {
			// Runs on both the success path and the exception path, so the exit line is always
			// logged.
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit display match schemas command on server");
		}
		
		return commandexecutionResult;

	}

	@Override
	public String getCommandHelp() {
		String result =  "Display match schemas in all projects";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		// The usage line starts with the CommandType value from params, so the help text depends
		// on that entry being present.
		result += newLine + params.get(Properties.CommandType);
		result += String.format(" %s \"<%s>\"", Properties.ConnectionString, Properties.ConnectionString.name());
		return result;
	}
}
