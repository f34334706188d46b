/*
 * Queues a backup of an environment on the server from command-line properties and reports how it
 * ended. getPropertiesList defines the accepted property sets, and validate checks the supplied
 * params against them. buildParmas turns params into a BackupEnvironmentRequest held in
 * BackupParams. execute sends that request and, unless only deployed packages are saved, polls the
 * job status every five seconds until the job reaches a final status. buildParmas must run before
 * execute, because execute reads BackupParams, and getCommandHelp prints a usage line matching the
 * same property sets.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.BackupEnvironmentRequest;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.JobStatus;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BackupEnvironmentCommand extends AbstractCommand implements ICommand {

	public BackupEnvironmentCommand(Map<Properties, String> map) {
		super(map);
	}

	public BackupEnvironmentCommand() {}

	/**
	 * Returns every accepted combination as its own list. Project by name or id, times environment
	 * by name or id, gives 4 bases, and each base holds BackupName. Each of the 8 subsets of
	 * BackupDescription, IgnoreEnvVersionMismatch and SaveDeployedPackagesOnly is added to each
	 * base, so there are 32 lists of 3 to 6 entries. A new list is built on every call.
	 */
	@Override
	public List<List<Properties>> getPropertiesList(){

		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();


		// Inside each block of four the rows run project/env as name/name, name/id, id/name,
		// id/id; the blocks differ only in which optional properties follow BackupName.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName , Properties.EnvName , Properties.BackupName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName , Properties.EnvId , Properties.BackupName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId , Properties.EnvName , Properties.BackupName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId , Properties.EnvId , Properties.BackupName)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName , Properties.EnvName , Properties.BackupName , Properties.BackupDescription)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName , Properties.EnvId , Properties.BackupName , Properties.BackupDescription)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId , Properties.EnvName , Properties.BackupName , Properties.BackupDescription)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId , Properties.EnvId , Properties.BackupName , Properties.BackupDescription)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName ,Properties.EnvName ,
				Properties.BackupName , Properties.IgnoreEnvVersionMismatch)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName ,Properties.EnvId ,
				Properties.BackupName , Properties.IgnoreEnvVersionMismatch)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId ,Properties.EnvName ,
				Properties.BackupName , Properties.IgnoreEnvVersionMismatch)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId ,Properties.EnvId ,
				Properties.BackupName , Properties.IgnoreEnvVersionMismatch)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName , Properties.EnvName ,
				Properties.BackupName , Properties.BackupDescription , Properties.IgnoreEnvVersionMismatch)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName , Properties.EnvId ,
				Properties.BackupName , Properties.BackupDescription , Properties.IgnoreEnvVersionMismatch)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId , Properties.EnvName ,
				Properties.BackupName , Properties.BackupDescription , Properties.IgnoreEnvVersionMismatch)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId , Properties.EnvId ,
				Properties.BackupName , Properties.BackupDescription , Properties.IgnoreEnvVersionMismatch
				)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName ,Properties.EnvName ,
				Properties.BackupName , Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName ,Properties.EnvId ,
				Properties.BackupName , Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId ,Properties.EnvName ,
				Properties.BackupName , Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId ,Properties.EnvId ,
				Properties.BackupName , Properties.SaveDeployedPackagesOnly)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName , Properties.EnvName ,
				Properties.BackupName , Properties.BackupDescription , Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName , Properties.EnvId ,
				Properties.BackupName , Properties.BackupDescription , Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId , Properties.EnvName ,
				Properties.BackupName , Properties.BackupDescription , Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId , Properties.EnvId ,
				Properties.BackupName , Properties.BackupDescription , Properties.SaveDeployedPackagesOnly
				)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName ,Properties.EnvName ,
				Properties.BackupName , Properties.IgnoreEnvVersionMismatch, Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName ,Properties.EnvId ,
				Properties.BackupName , Properties.IgnoreEnvVersionMismatch, Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId ,Properties.EnvName ,
				Properties.BackupName , Properties.IgnoreEnvVersionMismatch, Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId ,Properties.EnvId ,
				Properties.BackupName , Properties.IgnoreEnvVersionMismatch, Properties.SaveDeployedPackagesOnly)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName , Properties.EnvName ,
				Properties.BackupName , Properties.BackupDescription , Properties.IgnoreEnvVersionMismatch, Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName , Properties.EnvId ,
				Properties.BackupName , Properties.BackupDescription , Properties.IgnoreEnvVersionMismatch, Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId , Properties.EnvName ,
				Properties.BackupName , Properties.BackupDescription , Properties.IgnoreEnvVersionMismatch, Properties.SaveDeployedPackagesOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId , Properties.EnvId ,
				Properties.BackupName , Properties.BackupDescription , Properties.IgnoreEnvVersionMismatch, Properties.SaveDeployedPackagesOnly)));

		return PropertiesListAll;
	}

	/**
	 * The count of supplied params is checked first, against lengths derived from the accepted
	 * lists, and a failing count is returned before any property name is compared. The property
	 * lists are rebuilt for each of the two calls.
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
	 * Every backup property is read whether given or not; Map.get yields null for absent keys, so
	 * omitted optional values reach PrepareParams as null. A failure there is logged and ends the
	 * JVM with status 1, so execute does not run without a request.
	 */
	@Override
	public void buildParmas(){
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Backup Command service Parameters");
		try {
			BackupParams = PrepareParams.PrepareBackupEnvironment(params.get(Properties.ProjectName),
					params.get(Properties.ProjectId), params.get(Properties.EnvName),
					params.get(Properties.EnvId), params.get(Properties.BackupName), params.get(Properties.BackupDescription), 
					params.get(Properties.IgnoreEnvVersionMismatch),params.get(Properties.SaveDeployedPackagesOnly));
		} catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Backup Command service Parameters");
			System.exit(1);
		}
	}

	/**
	 * Success comes only from COMPLETE or COMPLETE_WITH_WARNINGS in the polling loop, or from an
	 * accepted first reply in the deployed-packages-only case. Any exception is turned into an
	 * unsuccessful result.
	 */
	@Override
	public CommandExecutionResult execute() {
		CommandExecutionResult commandexecutionResult= new CommandExecutionResult();
		JobExecutionData serviceResult=null;
		// Id of the last process-data entry logged; jobTaskProccessDataToLog returns the updated
		// value, and it is sent with every status poll.
		int lastProccessDataID=0;

		try {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Backup Command on Server");

			// The same service proxy serves the initial request and every poll.
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();

			serviceResult = caldaRixTeamworkService.backupEnvironment(BackupParams);

			// When only deployed packages are saved, the result is returned right after the
			// request, without polling job status; no reply, or a status the loop below counts as
			// a failure, is a failure.
			if(BackupParams.SaveDeployedPackagesOnly){
				// For example, a first reply with status RUNNING counts as success here, since
				// only WAIT_FOR_USER, ABORTED and FAILED are excluded.
				commandexecutionResult.setIsSuccessfull(serviceResult != null && !Arrays.asList(JobStatus.WAIT_FOR_USER, JobStatus.ABORTED, JobStatus.FAILED).contains(serviceResult.getStatus()));
				commandexecutionResult.setMessage(commandexecutionResult.isIsSuccessfull() ? "[CaldaRix Agent] Backup environment completed" : jobExecutionDataToString(serviceResult));
				return commandexecutionResult;
			}

			// Each pass handles the latest reply. A null reply leaves the loop as a failure, and a
			// final status returns at once. CREATED, RUNNING or ABORTING leads to a five-second
			// wait and another poll.
			while(true){
				if (serviceResult == null) {
					AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Backup Command Failure:, Service result object returned null");
					commandexecutionResult.setIsSuccessfull(false);
					break; //if service result is null -> stop
				}

				switch(serviceResult.getStatus()){

				case WAIT_FOR_USER:
				case ABORTED:
				case FAILED:
					// Process data is logged before the job summary here, while the running branch
					// logs the summary first.
					lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                    jobExecutionDataToLog(serviceResult);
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
					// The result stays unsuccessful until a final status is seen.
					commandexecutionResult.setIsSuccessfull(false);
					break;	

				}

				// An interrupt during the wait is only printed; the exception clears the thread's
				// interrupt status and polling goes on.
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				// The poll uses the job id from the previous reply and the last logged
				// process-data id.
				serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
			}
			// This line is reached only through the null-reply break, because the break in the
			// switch leaves just the switch.
			commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));

		}catch(Exception e){
			{
				// An exception from the service calls or polling ends the command with the
				// exception's message and no success.
				commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
				commandexecutionResult.setIsSuccessfull(false);
				return commandexecutionResult;
			}
		}

		finally{

			// Runs on every exit, including the early returns and the exception path. Report links
			// are logged only when a reply was received.
			if (serviceResult != null)
                jobReportLinksToLog(serviceResult);
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Backup Command on Server");
		}
		return commandexecutionResult; 
	}

	/**
	 * In the usage text, parentheses mark a choice of one and brackets an optional argument. Each
	 * argument shows the property followed by its enum name in angle brackets. Only the heading
	 * and the command name start new tab-indented lines.
	 */
	@Override
	public String getCommandHelp(){
		String result = "Queues A Backup Environment Job";


		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + Commands.BackupEnvironment.toString();
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")",Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")",Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
		result += String.format(" %s \"<%s>\"",Properties.BackupName, Properties.BackupName.name());
		result += String.format(" [%s \"<%s>\"]",Properties.BackupDescription, Properties.BackupDescription.name());
		result += String.format(" [%s \"<%s>\"]",Properties.IgnoreEnvVersionMismatch, Properties.IgnoreEnvVersionMismatch.name());
		result += String.format(" [%s \"<%s>\"]",Properties.SaveDeployedPackagesOnly, Properties.SaveDeployedPackagesOnly.name());

		return result;
	}

	/**
	 * Built by buildParmas and sent by execute; its SaveDeployedPackagesOnly flag decides whether
	 * execute polls.
	 */
	private BackupEnvironmentRequest BackupParams;


}
