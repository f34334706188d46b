/*
 * Asks the server for the mappings between a project and a target project, and logs each mapping
 * with its source-to-target schema pairs. validate checks the argument count and that both project
 * switches are present. buildParmas logs the sign-in mode and builds the request, exiting the
 * process if that fails. execute signs in, sends the request and reports the outcome. buildParmas
 * must run before execute, because execute sends the request that buildParmas stores.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.DisplaySchemaMapRequest;
import com.caldarix.agent.dal.contracts.ProjectMappingInfo;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Prints the mappings between a project and a target project as the server returns them;
 * parameters are prepared in buildParmas and sent in execute.
 */
public class DisplaySchemaMapCommand  extends AbstractCommand implements ICommand {

	/**
	 * Null until buildParmas fills it.
	 */
	private DisplaySchemaMapRequest DisplaySchemaMapParams;
	
	public DisplaySchemaMapCommand(Map<Properties, String> map) {
		super(map);
	}
	
	@Override
	public List<List<Properties>> getPropertiesList(){
		List<List<Properties>> PropertiesListAll=new ArrayList<List<Properties>>();
		// One list of two switches, so GetPossibleLengths allows argument counts (2+k)*2+1 for k
		// in 1, 2, 4, 5, 6: 7, 9, 13, 15 or 17.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList( Properties.ProjectName, Properties.TargetProjectName)));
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
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing display project mapping command service parameters");
		try {
			this.DisplaySchemaMapParams = PrepareParams.PrepareDisplaySchemMapping(params.get(Properties.ProjectName), params.get(Properties.TargetProjectName));
		}
		catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing display Schema Mapping Command service Parameters" );
			// Ends the process with status 1 instead of returning, so execute never runs with an
			// unbuilt request.
			System.exit(1);
		}
	}

	@Override
	public CommandExecutionResult execute() {
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		// Starts as success, and only the catch below clears it.
		commandexecutionResult.setIsSuccessfull(true);
		try {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start display Projects Mapping Command on Server");
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
			ProjectMappingInfo mappingInfo = caldaRixTeamworkService.DisplayProjectMapping(DisplaySchemaMapParams);
			// A null reply or mapping list logs no mappings, but the command still reports that it
			// is done.
			if (mappingInfo != null && mappingInfo.Mappinginfo != null) {
				for (ProjectMappingInfo.MappingDetails mapping : mappingInfo.Mappinginfo) {
					AgentLogger.getLogger().writeToLog("[Mapping] {SourceProject=" + mapping.SourceProject + "; TargetProject=" + mapping.TargetProject
							+ "; TransferOpenedPackage=" + mapping.TransferOpenedPackage + "; KeepState=" + mapping.KeepState + "; }");
					if (mapping.SchemaMappings != null) {
						for (ProjectMappingInfo.SchemaMappingDetails schemaMapping : mapping.SchemaMappings) {
							AgentLogger.getLogger().writeToLog("\t[Schema] " + schemaMapping.SourceSchema + " -> " + schemaMapping.TargetSchema);
						}
					}
				}
			}
			commandexecutionResult.setMessage("Display Project Mapping Command done");
		}  catch (Exception e) {
			// Any failure, including sign-in, becomes the result message. The finally block logs
			// the exit on both paths.
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false); 
		}finally {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit display Project Mapping Command on Server");
		}
		return commandexecutionResult;
	}

	@Override
	public String getCommandHelp() {
		String result =  "Display Projects Mapping";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		// The usage line repeats the command word as the user typed it, taken from params.
		result += newLine + params.get(Properties.CommandType);
		result += String.format(" %s \"<%s>\"", Properties.ProjectName, Properties.ProjectName.name());
		result += String.format(" %s \"<%s>\"", Properties.TargetProjectName, Properties.TargetProjectName.name());
		return result;
	}
}
