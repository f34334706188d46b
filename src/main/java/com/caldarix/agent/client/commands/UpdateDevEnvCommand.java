/*
 * Turns a map of command-line properties into a queued 'get latest' or 'get specific' job on a
 * remote service, then follows that job until it ends. The constructor fixes the job name from the
 * command kind. validate checks the supplied keys against the table from getPropertiesList, and
 * buildParmas packs their values into an UpdateDev request. execute sends that request and polls
 * the job status every five seconds. buildParmas must run before execute, because execute sends
 * the UpdateDevParams field that only buildParmas fills.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.UpdateDev;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one command run: the constructor, buildParmas and execute share state
 * through the two fields below and through the params map handed to the superclass constructor,
 * which is read back here as params.
 */
public class UpdateDevEnvCommand extends AbstractCommand implements ICommand {
	/**
	 * Request built by buildParmas; it stays null until that method succeeds, and execute sends
	 * whatever it holds.
	 */
	private UpdateDev UpdateDevParams;
	/**
	 * Holds either "-GetLatest" or "-GetSpecific", set once in the constructor; it is passed to
	 * PrepareUpdateDev as the job name and also selects the help text.
	 */
	private String JobName;

	/**
	 * Any command value other than Commands.GetLatest, null included, yields the Get Specific job
	 * name, so every non-GetLatest command is treated as a specific get.
	 */
	public UpdateDevEnvCommand(Map<Properties, String> params, Commands command) {
		super(params);
		if (command==Commands.GetLatest)
		{
			JobName="-GetLatest";
		}
		else
		{
			JobName="-GetSpecific";
		}
	}
	
	/**
	 * Builds the table of accepted key sets. Every set starts with ProjectName or ProjectId and
	 * EnvName or EnvId, optionally followed by one package or label key, then optionally one
	 * baseline key (only after a package or label key), then optionally CreateScriptsOnly. That
	 * gives 4 × (1 + 4 × 3) × 2 = 104 sets of 2 to 5 keys. Each call allocates a fresh list, and
	 * the table ignores JobName, so both job kinds accept the same sets.
	 */
	public List<List<Properties>> getPropertiesList() {
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
		// Base case of two keys: project and environment only, with these four lines covering Name
		// or Id for each.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId)));
		// Adding one of PackageName, PackageId, LabelName or LabelId gives 4 × 4 = 16 three-key
		// sets; package and label keys never appear together in one set.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageName)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageId)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.LabelName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelName)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.LabelName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.LabelId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelId)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.LabelId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelId)));

		// Four-key sets with BaselineLabelId: 4 package or label keys × 4 project and environment
		// pairs = 16 lines, grouped by project key rather than in the order of the block above.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageName	,Properties.BaselineLabelId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageName		,Properties.BaselineLabelId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageId		,Properties.BaselineLabelId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageId		,Properties.BaselineLabelId)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName	,Properties.LabelId		,Properties.BaselineLabelId	)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelId			,Properties.BaselineLabelId	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName	,Properties.LabelName	,Properties.BaselineLabelId	)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelName		,Properties.BaselineLabelId	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageName	,Properties.BaselineLabelId	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageName		,Properties.BaselineLabelId	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageId		,Properties.BaselineLabelId)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageId	,Properties.BaselineLabelId	)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName	,Properties.LabelId		,Properties.BaselineLabelId	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelId		,Properties.BaselineLabelId	)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName	,Properties.LabelName	,Properties.BaselineLabelId	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelName		,Properties.BaselineLabelId	)));
		// The same 16 combinations again with BaselineLabelName in place of BaselineLabelId; no
		// set holds both baseline keys.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageName	,Properties.BaselineLabelName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageName		,Properties.BaselineLabelName)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageId		,Properties.BaselineLabelName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageId		,Properties.BaselineLabelName)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.LabelId			,Properties.BaselineLabelName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelId		    ,Properties.BaselineLabelName)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.LabelName		,Properties.BaselineLabelName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelName		,Properties.BaselineLabelName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageName	,Properties.BaselineLabelName	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageName		,Properties.BaselineLabelName	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageId		,Properties.BaselineLabelName)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageId		,Properties.BaselineLabelName)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.LabelId		,Properties.BaselineLabelName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelId		    ,Properties.BaselineLabelName)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.LabelName	,Properties.BaselineLabelName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelName		,Properties.BaselineLabelName)));
		// Sets with CreateScriptsOnly but no package, label or baseline.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName	,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.CreateScriptsOnly	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.CreateScriptsOnly	)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.CreateScriptsOnly	)));
		
		// CreateScriptsOnly added to each of the 16 package or label sets; with the 32 baseline
		// sets above, that makes 48 four-key sets in all.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageName	,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageName		,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageName	,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageName		,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageId		,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageId		,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageId		,Properties.CreateScriptsOnly	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageId		,Properties.CreateScriptsOnly	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.LabelId			,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelId		    ,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.LabelId		,Properties.CreateScriptsOnly	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelId		    ,Properties.CreateScriptsOnly	)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.LabelName		,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelName		,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.LabelName		,Properties.CreateScriptsOnly	)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelName	,Properties.CreateScriptsOnly	)));

		// Five-key sets of package or label, BaselineLabelId and CreateScriptsOnly; this group and
		// the four LabelName lines after it together cover all 16 combinations.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageName	,Properties.BaselineLabelId,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageName		,Properties.BaselineLabelId,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageName		,Properties.BaselineLabelId,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageName		,Properties.BaselineLabelId,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageId		,Properties.BaselineLabelId,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageId		,Properties.BaselineLabelId,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageId		,Properties.BaselineLabelId,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageId		,Properties.BaselineLabelId,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.LabelId		,Properties.BaselineLabelId	,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelId		    ,Properties.BaselineLabelId,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.LabelId			,Properties.BaselineLabelId	,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelId			,Properties.BaselineLabelId	,Properties.CreateScriptsOnly)));

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.LabelName		,Properties.BaselineLabelId ,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelName			,Properties.BaselineLabelId ,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.LabelName			,Properties.BaselineLabelId ,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelName			,Properties.BaselineLabelId ,Properties.CreateScriptsOnly)));
		// The BaselineLabelName form of the five-key block, again 16 sets across this group and
		// the next; with the block above, that makes 32 five-key sets, the largest size in the
		// table.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageName	,Properties.BaselineLabelName ,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageName    	,Properties.BaselineLabelName ,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageName   	,Properties.BaselineLabelName ,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageName    	,Properties.BaselineLabelName ,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.PackageId	,Properties.BaselineLabelName ,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.PackageId	   	,Properties.BaselineLabelName ,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.PackageId	,Properties.BaselineLabelName ,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.PackageId	   	,Properties.BaselineLabelName ,Properties.CreateScriptsOnly)));		

		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.LabelId			,Properties.BaselineLabelName	,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelId		    	,Properties.BaselineLabelName	,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.LabelId				,Properties.BaselineLabelName	,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelId		    	,Properties.BaselineLabelName	,Properties.CreateScriptsOnly)));		
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName,Properties.LabelName	,Properties.BaselineLabelName		,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId,Properties.LabelName		,Properties.BaselineLabelName		,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName,Properties.LabelName		,Properties.BaselineLabelName		,Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId,Properties.LabelName		,Properties.BaselineLabelName		,Properties.CreateScriptsOnly)));
		
		// Counts by size: 4 sets of two keys, 20 of three, 48 of four and 32 of five.
		return PropertiesListAll;
	}
	
	/**
	 * Checks the number of supplied properties first, against lengths that GetPossibleLengths
	 * takes from the table, and checks the keys themselves only when the count passes. The table
	 * is built separately for each check, with equal content both times.
	 */
	public CommandValidationResult validate() {
		CommandValidationResult res = validateNumParams(params.size(),GetPossibleLengths(getPropertiesList()));
		// An invalid count ends validation here, so validateProperties only ever sees maps whose
		// size already passed the count check.
		if (!res.isValid())
			return res;
		return validateProperties(params,getPropertiesList());
	}	

	/**
	 * Fills UpdateDevParams from the params map. Keys the user did not supply are read with
	 * params.get and passed on as whatever it returns (null for a standard Map), so
	 * PrepareUpdateDev always receives the job name plus all twelve property values.
	 */
	public void buildParmas() {
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Upgrade Command service Parameters");
		try {
			// Arguments are positional and all Strings: name before id for project, environment,
			// package, label and baseline, then SkipCheckedOut and CreateScriptsOnly. Swapping two
			// of these lines would still compile and would silently swap the values.
			UpdateDevParams = PrepareParams.PrepareUpdateDev(this.JobName, 
					                                           params.get(Properties.ProjectName),
															   params.get(Properties.ProjectId),
															   params.get(Properties.EnvName), 
															   params.get(Properties.EnvId), 															    
					                                           params.get(Properties.PackageName), 
																params.get(Properties.PackageId), 
																params.get(Properties.LabelName),
														       params.get(Properties.LabelId),
														       params.get(Properties.BaselineLabelName),
																params.get(Properties.BaselineLabelId),
															    params.get(Properties.SkipCheckedOut),
															    params.get(Properties.CreateScriptsOnly));
		}
		catch (Exception e) {
			// Any failure while preparing is logged and then ends the whole process with exit
			// status 1, so this path never returns to a caller holding a half-built request.
			AgentLogger.getLogger().writeErrorToLog(e,"[CaldaRix Agent] Exception occured preparing Upgrade Command service Parameters");
			System.exit(1);
		}
	}

	/**
	 * Sends the prepared request once, then loops: each pass inspects the latest JobExecutionData
	 * and returns on a final status, or else sleeps five seconds and asks again by job queue id.
	 * The result is successful only for COMPLETE or COMPLETE_WITH_WARNINGS.
	 */
	public CommandExecutionResult execute() {
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		JobExecutionData serviceResult= null;
		// Progress marker shared across polls: it starts at 0 and is replaced by whatever
		// jobTaskProccessDataToLog returns, then sent with the next status request and the next
		// log call.
		int lastProccessDataID = 0;
		try {
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Update Dev Command on Server");
			// One authorised service proxy is created per execute call and reused for the first
			// request and every poll.
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
			serviceResult = caldaRixTeamworkService.UpdateDevEnv( UpdateDevParams);	
			// The loop ends only through a return on a final status, the break on a null result,
			// or an exception; nothing here limits the number of polls or the total time.
			while (true) {		
				// A null result can come from the first request or from any later poll; it breaks
				// out of the loop with the result marked unsuccessful, and the finally block then
				// skips the report links.
				if  (serviceResult==null)
				{
					AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Run Update Dev Command Failure:, Service result object returned null");
					commandexecutionResult.setIsSuccessfull(false);
					break;
				} else {
					switch (serviceResult.getStatus()) {
						// WAIT_FOR_USER is also treated as a failure: the command returns rather
						// than waiting for the user step.
						case FAILED:
						case ABORTED:
						case WAIT_FOR_USER:
							// On a final status, process data is logged before the summary, the
							// reverse of the in-progress order, and the returned message is the
							// text form of this last result.
							lastProccessDataID = jobTaskProccessDataToLog(serviceResult,lastProccessDataID);
							jobExecutionDataToLog(serviceResult);
							commandexecutionResult.setIsSuccessfull(false);
							commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
							return commandexecutionResult;
						case COMPLETE:
						case COMPLETE_WITH_WARNINGS:
							lastProccessDataID = jobTaskProccessDataToLog(serviceResult,lastProccessDataID);
							jobExecutionDataToLog(serviceResult);
							commandexecutionResult.setIsSuccessfull(true);
							commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
							return commandexecutionResult;
						// Job still in flight: log what has arrived, mark the result unsuccessful
						// for now, and go on to the sleep and the next poll. The break leaves only
						// the switch, not the while loop.
						case CREATED:
						case RUNNING:
						case ABORTING:
							jobExecutionDataToLog(serviceResult);
							lastProccessDataID = jobTaskProccessDataToLog(serviceResult,lastProccessDataID);
							commandexecutionResult.setIsSuccessfull(false);
							break;
						// Any other status is polled again without logging anything.
						default:
							break;
						}
					}

				// Fixed interval: a job reported running on the first two results and complete on
				// the third spends about 10 seconds asleep, two sleeps of 5000 ms.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Uses the queue id from the last result. If this call throws, serviceResult keeps
				// its previous value, and the finally block uses that value for the report links.
				serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(),lastProccessDataID);
			} 
			// Reached only through the null-result break, so serviceResult is null when it is
			// turned into the message here.
			commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
			return commandexecutionResult;
		}
		catch (Exception  e) { 
			// Any exception from proxy setup, the first request or a poll becomes an unsuccessful
			// result carrying the exception message, instead of propagating to the caller.
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
			return commandexecutionResult;
		}
		finally
		{
			// The finally block runs after every return above, so report links are logged for each
			// final status, and also after an exception once at least one result has arrived.
			if (serviceResult!=null)
				jobReportLinksToLog(serviceResult);
			
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Upgrade Command on Server");
		}
	}

	

	/**
	 * Builds usage text for the job chosen in the constructor. Parentheses mark a required choice
	 * and square brackets an optional one. In each %s pair, the property prints through toString()
	 * and its name() fills the quoted placeholder.
	 */
	public String getCommandHelp() {
		// Platform line separator followed by a tab, so each piece concatenated after it starts on
		// a new, indented line.
		String newLine = System.getProperty("line.separator") + "\t";
		String result;
		// Reference comparison: JobName only ever holds one of the two literals from the
		// constructor, and identical string literals are the same interned object, so this branch
		// is taken exactly when the constructor saw Commands.GetLatest.
		if (JobName=="-GetLatest")
		{
			result =  "Queues A 'Get Latest' Packages' Job on Environment";
			result += newLine.concat("Usage:");
			result += newLine.concat(JobName);
			
			result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(),Properties.ProjectId,Properties.ProjectId.name() );
			result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(),Properties.EnvId,Properties.EnvId.name() );
		
			// The Get Latest help lists no package or label choice, only the optional baseline
			// keys and CreateScriptsOnly.
			result += String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.BaselineLabelName, Properties.BaselineLabelName.name(),Properties.BaselineLabelId,Properties.BaselineLabelId.name() );
			result += String.format(" [%s \"<%s>\"]", Properties.CreateScriptsOnly, Properties.CreateScriptsOnly.name() );


		}
		else
		{ 
			result = "Queues A 'Get Specific' Packages' Job on Environment";
			result += newLine.concat("Usage:");
			result += newLine.concat(JobName);
		
			result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(),Properties.ProjectId,Properties.ProjectId.name() );
			result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(),Properties.EnvId,Properties.EnvId.name() );
		
			// The four package and label keys form a single optional choice, matching the table,
			// where at most one of them appears in any set.
			result += String.format(" [%s \"<%s>\" | %s \"<%s>\" | %s \"<%s>\" | %s \"<%s>\"]", Properties.PackageName, Properties.PackageName.name(),Properties.PackageId,Properties.PackageId.name() , Properties.LabelName,Properties.LabelName.name(),Properties.LabelId,Properties.LabelId.name() );
			result += String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.BaselineLabelName, Properties.BaselineLabelName.name(),Properties.BaselineLabelId,Properties.BaselineLabelId.name() );
			result += String.format(" [%s \"<%s>\"]", Properties.CreateScriptsOnly, Properties.CreateScriptsOnly.name() );

		}
		return result;

	}
}
