/*
 * Deletes a mapping between two named projects on the server. validate first checks the argument
 * count and then the names against the one accepted set, ProjectName and TargetProjectName.
 * buildParmas turns the two values into a DeleteSchemaMapRequest kept in a field, and execute
 * sends that field through the authorized service proxy. buildParmas must run before execute,
 * because execute sends the field as it stands.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.DeleteSchemaMapRequest;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DeleteSchemaMapCommand  extends AbstractCommand implements ICommand {

	/**
	 * Set only by buildParmas; execute passes it to the service unchanged, so it is still null if
	 * buildParmas has not run.
	 */
	private DeleteSchemaMapRequest DeleteSchemaMapParams;
	
	public DeleteSchemaMapCommand(Map<Properties, String> map) {
		super(map);
	}
	
	@Override
	public List<List<Properties>> getPropertiesList(){
		List<List<Properties>> PropertiesListAll=new ArrayList<List<Properties>>();
		// One accepted combination with both names required and nothing optional, so validation
		// expects exactly two arguments.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList( Properties.ProjectName, Properties.TargetProjectName)));
		return PropertiesListAll;
		
	}
	
	@Override
	public CommandValidationResult validate() {
		
		// The count is checked first, so a wrong number of arguments returns before any property
		// name is examined.
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
		if (!res.isValid()) {
			return res;
		}
				
		return validateProperties(params,getPropertiesList());
	}

	@Override
	public void buildParmas() {
		
		this.PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing deleting project mapping command service parameters");

		try {	
			
			this.DeleteSchemaMapParams = PrepareParams.PrepareDeleteSchemMapping(params.get(Properties.ProjectName), params.get(Properties.TargetProjectName));

		}
		catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing deleting Schema Mapping Command service Parameters" );
			// A failure while preparing the request ends the process with status 1, so execute
			// never runs with a half-built request.
			System.exit(1);
		}
	}

	@Override
	public CommandExecutionResult execute() {
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		// Starts as a success; only the catch block below turns it into a failure.
		commandexecutionResult.setIsSuccessfull(true);

		try {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start deleting Projects Mapping Command on Server");
						
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
		
			caldaRixTeamworkService.DeleteProjectMapping(DeleteSchemaMapParams);
			
			commandexecutionResult.setMessage("Deleting Project Mapping Command done");
			

		}  catch (Exception e) {
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false); 
			// The finally block still writes its exit log line before this early return completes.
			return commandexecutionResult;
		}finally {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Deleting Project Mapping Command on Server");
		}
		
		return commandexecutionResult;

	}

	@Override
	public String getCommandHelp() {
		String result =  "Delete A Projects Mapping";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		// The usage line begins with the CommandType value taken from params, so the help text
		// depends on that entry being present.
		result += newLine + params.get(Properties.CommandType);
		result += String.format(" %s \"<%s>\"", Properties.ProjectName, Properties.ProjectName.name());
		result += String.format(" %s \"<%s>\"", Properties.TargetProjectName, Properties.TargetProjectName.name());
		return result;
	}

	
}
