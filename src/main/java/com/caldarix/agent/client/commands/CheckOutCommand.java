/*
 * Defines the check-out command: it accepts one project key, one environment key and an optional
 * file, builds a FlowCheckOutParams and sends it to the service, mapping the returned error code
 * to success or failure. buildParmas must be called before execute because execute sends the
 * checkoutParams field that only buildParmas assigns. Preparation errors end the process, while
 * server errors come back as a failed result with the exception message.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.ErrorCodes;
import com.caldarix.agent.dal.contracts.FlowCheckOutParams;
import com.caldarix.agent.dal.contracts.SourceControlOperationResult;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CheckOutCommand extends AbstractCommand implements ICommand {
	String OperationName ="Check-Out";	
	FlowCheckOutParams checkoutParams;
	
	public CheckOutCommand(Map<Properties, String> params) {
		super(params);	
	}
		

	@Override
	public List<List<Properties>> getPropertiesList() {
		
		// The eight sets are ProjectName or ProjectId crossed with EnvName or EnvId, first without
		// and then with File, giving sizes 2 and 3. A Comment or Task matches none of them.
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId)));
		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.File)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.File)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.File)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.File)));
		
		return PropertiesListAll;
		
	}
	
	@Override
	public CommandValidationResult validate() {		
		// The count is checked before names and returns early, so the property check never runs on
		// a map whose size fits no set.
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
			// Unused alternatives, such as ProjectId when ProjectName was given, reach
			// PrepareParams as null from Map.get.
			checkoutParams = PrepareParams.PrepareFlowCheckOut(
					params.get(Properties.ProjectName),
					params.get(Properties.ProjectId),
					params.get(Properties.EnvName),
					params.get(Properties.EnvId),
					params.get(Properties.File)				 
					);
			
			// The extra parameters from GetTwParams are set after construction and are sent along
			// with the checkout request.
			checkoutParams.setTWParams(GetTwParams());
	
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
			
			serviceResult = caldaRixTeamworkService.checkout(checkoutParams);
				
				// A null reply fails here with a NullPointerException that the catch reports as a
				// failure; any non-SUCCESS code is logged as a warning with both the code and the
				// message.
				if (serviceResult.getErrorCode() != ErrorCodes.SUCCESS) { 
					AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] " + OperationName + " Command Failure: "+serviceResult.getErrorCode().toString()+" :: " + serviceResult.getMessage() ); 
					commandexecutionResult.setIsSuccessfull(false);
				} 
				else
				{
					commandexecutionResult.setIsSuccessfull(true);
				}							
				
				commandexecutionResult.setMessage(serviceResult.getMessage());
				

		} catch (Exception e) {
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
			return commandexecutionResult;
			
		}
		finally {
			// Runs after either return, so each start log line is paired with an exit line.
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit "+OperationName+" Command on Server");
		}
		
		return commandexecutionResult;
		
	}

	
	
	
	@Override
	public String getCommandHelp() {
		String result = "Checks Out Objects Of An Environment";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + Commands.CheckOut.toString();
		// The usage line mirrors the accepted sets: each parenthesised pair means one of the two
		// is required, and the bracketed File is optional.
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
		result += String.format(" [%s \"<%s>\"]", Properties.File, Properties.File.name());
		return result;
	}
}
