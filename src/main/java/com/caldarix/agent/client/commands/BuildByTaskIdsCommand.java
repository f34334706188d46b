/*
 * Queues a build of an environment from a set of task ids and follows the job until it ends.
 * getPropertiesList assembles the accepted property sets through
 * CommonFunctions.addSelectionProperties, and validate checks params against them. buildParmas
 * turns params into a BuildRequest kept in BuildParams. execute sends that request and polls the
 * job status every five seconds, so buildParmas must run first.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.BuildRequest;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BuildByTaskIdsCommand extends AbstractCommand implements ICommand {
	
	public BuildByTaskIdsCommand(String host, String port) {
		super(host, port);
	}

	public BuildByTaskIdsCommand(Map<Properties, String> map) {
		super(map);
	}

	public BuildByTaskIdsCommand() {}

	/**
	 * Choices are added step by step. Project by name or id, environment by name or id, and
	 * TaskIds are passed with false. The CreatePackage variants, the target environment by name or
	 * id, and CreateDowngradeScripts are passed with true. The help text shows just the true
	 * groups in brackets.
	 */
	@Override
	public List<List<Properties>> getPropertiesList(){

		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();

		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.ProjectName, Properties.ProjectId);
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.EnvName, Properties.EnvId);
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.TaskIds);
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true,
				Arrays.asList(Properties.CreatePackage),
				Arrays.asList(Properties.CreatePackage, Properties.PackageName),
				Arrays.asList(Properties.CreatePackage, Properties.VersionLevel),
				Arrays.asList(Properties.CreatePackage, Properties.AfterCurrentDeployedVersion),
				Arrays.asList(Properties.CreatePackage, Properties.VersionLevel, Properties.AfterCurrentDeployedVersion));
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true, Properties.TargetEnvName, Properties.TargetEnvId);
		PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true, Properties.CreateDowngradeScripts);
		return PropertiesListAll;
	}

	/**
	 * A wrong count is returned before property names are compared against the accepted sets.
	 */
	@Override
	public CommandValidationResult validate(){

		CommandValidationResult res = validateNumParams(params.size(),GetPossibleLengths(getPropertiesList()));
		if(!res.isValid()){
			return res;
		}
		return validateProperties(params,getPropertiesList());

	}

	/**
	 * Omitted properties come back from Map.get as null and reach PrepareParams that way.
	 */
	@Override
	public void buildParmas(){
		
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Build by TaskIds Command service Parameters");
		try {
			BuildParams = PrepareParams.PrepareBuildByTaskIds(
					params.get(Properties.ProjectName), params.get(Properties.ProjectId), 
					params.get(Properties.EnvName), params.get(Properties.EnvId), 
					params.get(Properties.TargetEnvName), params.get(Properties.TargetEnvId), 
					params.get(Properties.TaskIds), 
					params.get(Properties.CreatePackage), params.get(Properties.PackageName),
					params.get(Properties.VersionLevel), params.get(Properties.AfterCurrentDeployedVersion),
					params.get(Properties.CreateDowngradeScripts));

		} catch (Exception e) {
			// As in the backup command, a preparation error ends the JVM with status 1, so execute
			// never sends an unset request.
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Build by TaskIds Command service Parameters");
			System.exit(1);
		}
	}
	

	/**
	 * Unlike the backup command, nothing returns right after the first request. Every build is
	 * polled until a final status, a null reply or an exception.
	 */
	@Override
	public CommandExecutionResult execute() {

		CommandExecutionResult commandexecutionResult= new CommandExecutionResult();
		JobExecutionData serviceResult=null;
		// Last logged process-data id, sent with each poll alongside the job id.
		int lastProccessDataID=0;

		try {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Build By TaskIds Command on Server");
			ILightAgentContruct caldaRixTeamworkService;

			caldaRixTeamworkService = initServiceAuthorizad();

			serviceResult = caldaRixTeamworkService.buildEnvironmentByTaskIds(BuildParams);

			while(true){
				if (serviceResult == null) {
					AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent]  Build By TaskIds Command Failure:, Service result object returned null");
					commandexecutionResult.setIsSuccessfull(false);
					break; //if service result is null -> stop
				}

				switch(serviceResult.getStatus()){

				case WAIT_FOR_USER:
				case ABORTED:
				case FAILED:

					lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
					// On failure the summary is written as a warning string, whereas the success
					// and running branches call jobExecutionDataToLog.
					AgentLogger.getLogger().writeWarningToLog(jobExecutionDataToString(serviceResult));
					commandexecutionResult.setIsSuccessfull(false);
					commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
					return commandexecutionResult;
				case COMPLETE:
				case COMPLETE_WITH_WARNINGS:
					
					lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                    jobExecutionDataToLog(serviceResult);
					commandexecutionResult.setIsSuccessfull(true);
					commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
					return commandexecutionResult;
					
				case ABORTING:
				case CREATED:
				case RUNNING:
                    jobExecutionDataToLog(serviceResult);
					lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
					commandexecutionResult.setIsSuccessfull(false);
					break;			

				}

				// Five-second wait between polls. An interrupt is printed and swallowed, so
				// polling continues.
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
			}
			// Reached only after the null-reply break, since the switch's break does not leave the
			// loop.
			commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));

		}catch(Exception e){
			{
				commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
				commandexecutionResult.setIsSuccessfull(false);
				return commandexecutionResult;
			}
		}

		finally{

			// Runs on every return and after exceptions; report links are logged only when a reply
			// exists.
			if (serviceResult != null)
                jobReportLinksToLog(serviceResult);

			
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Build By TaskIds Command on Server");

		}

		return commandexecutionResult; 
	}

	/**
	 * CreatePackage is shown as optional, followed by either PackageName or VersionLevel together
	 * with AfterCurrentDeployedVersion.
	 */
	@Override
	public String getCommandHelp(){
		String result = "Queues A Build Environment By Task Ids Job";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + Commands.BuildByTaskIds.toString();
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
		result += String.format(" %s \"<%s>\"", Properties.TaskIds, Properties.TaskIds.name());
		result += String.format(" [%s \"<%s>\" ( %s \"<%s>\" | %s \"<%s>\" %s \"<%s>\" ) ]", Properties.CreatePackage, Properties.CreatePackage.name(),
				Properties.PackageName, Properties.PackageName.name(), Properties.VersionLevel, Properties.VersionLevel.name(),
				Properties.AfterCurrentDeployedVersion, Properties.AfterCurrentDeployedVersion.name());
		result += String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.TargetEnvName, Properties.TargetEnvName.name(), Properties.TargetEnvId, Properties.TargetEnvId.name());
		result += String.format(" [%s \"<%s>\"]", Properties.CreateDowngradeScripts, Properties.CreateDowngradeScripts.name());
		return result;
	}

	/**
	 * Built by buildParmas and passed to buildEnvironmentByTaskIds in execute.
	 */
	private BuildRequest BuildParams;

}
