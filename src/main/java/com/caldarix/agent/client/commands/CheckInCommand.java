/*
 * Defines the check-in command: it validates that the user chose exactly one project key, one
 * environment key, a comment and optionally a file and a task, then builds a FlowCheckInParams and
 * sends it to the service. buildParmas must run before execute, since execute sends the
 * checkInParams field that only buildParmas sets. The service's error code decides success, and
 * its message becomes the result message. Errors while preparing end the process with exit code 1,
 * while errors on the server call are returned as a failed result.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.ErrorCodes;
import com.caldarix.agent.dal.contracts.FlowCheckInParams;
import com.caldarix.agent.dal.contracts.SourceControlOperationResult;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CheckInCommand extends AbstractCommand implements ICommand {
	/**
	 * Label used in every log line of this command, so the start, failure and exit messages of a
	 * run can be matched up.
	 */
	String OperationName ="Check-In";
	/**
	 * Set only in buildParmas; it stays null if buildParmas was not called.
	 */
	FlowCheckInParams checkInParams;
	
	public CheckInCommand(Map<Properties, String> params) {
		super(params);	
	}
		

	@Override
	public List<List<Properties>> getPropertiesList() {
		
		// The sixteen sets are every combination of ProjectName or ProjectId, EnvName or EnvId, a
		// required Comment, and optional File and Task. For example, ProjectId, EnvName, Comment
		// and Task match the seventh set. Set sizes are 3, 4, 4 or 5, which feed the count check.
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.Comment)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.Comment,Properties.File)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.Comment,Properties.Task)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.Comment,Properties.File,Properties.Task)));
		
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.Comment)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.Comment,Properties.File)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.Comment,Properties.Task)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.Comment,Properties.File,Properties.Task)));
		
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.Comment)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.Comment,Properties.File)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.Comment,Properties.Task)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.Comment,Properties.File,Properties.Task)));
		
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.Comment)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.Comment,Properties.File)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.Comment,Properties.Task)));
		
		PropertiesListAll.add(new ArrayList<Properties>(
				Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.Comment,Properties.File,Properties.Task)));
		
		return PropertiesListAll;
		
	}
	
	@Override
	public CommandValidationResult validate() {		
		// The count check runs first and returns early on failure, so the per-property check only
		// runs when the number of parameters matched one of the sizes.
		CommandValidationResult res = validateNumParams(params.size(),GetPossibleLengths(getPropertiesList()));
		if (!res.isValid())
			return res;
		return validateProperties(params, getPropertiesList());	
	}


	@Override
	public void buildParmas(){
		
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog( "[CaldaRix Agent] Preparing "+OperationName+" Command service Parameters");
		try {
			// All seven values are passed even though only one of each project or environment pair
			// is set; absent keys arrive as null, leaving PrepareParams to use whichever is
			// present.
			checkInParams = PrepareParams.PrepareFlowCheckIn(
					params.get(Properties.ProjectName),
					params.get(Properties.ProjectId),
					params.get(Properties.EnvName),
					params.get(Properties.EnvId),
					params.get(Properties.File),
					params.get(Properties.Task),
					params.get(Properties.Comment)					
					);
			
			// Extra values from GetTwParams are attached after construction, so this step relies
			// on PrepareFlowCheckIn having returned an object rather than null.
			checkInParams.setTWParams(GetTwParams());
	
		} catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e,"[CaldaRix Agent] Exception occured preparing "+OperationName+" Command service Parameters");
			System.exit(1);
		}
		
	}

	
	@Override
	public CommandExecutionResult execute() {
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		ILightAgentContruct caldaRixTeamworkService;		
		try {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start "+OperationName+" Command on Server");
			caldaRixTeamworkService = this.initServiceAuthorizad();
			SourceControlOperationResult serviceResult = null;
			
			serviceResult = caldaRixTeamworkService.checkin(checkInParams);
				
				// A null serviceResult throws NullPointerException here, which the catch turns
				// into a failed result carrying the exception message. Any code other than SUCCESS
				// logs a warning with the code and message.
				if (serviceResult.getErrorCode() != ErrorCodes.SUCCESS) { 
					AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] " + OperationName + " Command Failure: "+serviceResult.getErrorCode().toString()+" :: " + serviceResult.getMessage() ); 
					commandexecutionResult.setIsSuccessfull(false);
				} 
				else
				{
					commandexecutionResult.setIsSuccessfull(true);
				}		
								
				
				// The server's message is copied on both success and failure, so callers see the
				// server's wording either way.
				commandexecutionResult.setMessage(serviceResult.getMessage());
				

		} catch (Exception e) {
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
			// The finally block still runs before this return, so the exit line is logged on both
			// paths.
			return commandexecutionResult;
			
		}
		finally {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit "+OperationName+" Command on Server");
		}
		
		return commandexecutionResult;
		
	}

	
	
	
	@Override
	public String getCommandHelp() {
		String result = "Checks In Objects Of An Environment";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + Commands.CheckIn.toString();
		// Parentheses with a bar mark a choice of exactly one, and square brackets mark optional
		// options, matching the sets in getPropertiesList.
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
		result += String.format(" %s \"<%s>\"", Properties.Comment, Properties.Comment.name());
		result += String.format(" [%s \"<%s>\"]", Properties.File, Properties.File.name());
		result += String.format(" [%s \"<%s>\"]", Properties.Task, Properties.Task.name());
		return result;
	}
}
