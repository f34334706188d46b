/*
 * Turns a map of user-supplied properties into a rollback request, submits it to the server and
 * polls the resulting job until it reaches an ending status. validate compares the supplied keys
 * with the fixed list of accepted key sets from getPropertiesList. buildParmas converts the map
 * into the request object kept in EnvPackageParams. execute sends that object and then queries the
 * job status every five seconds. execute reads the field that buildParmas fills, so buildParmas
 * has to run first; getCommandHelp builds its text without touching any of this state.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.RollbackEnvPackageOperation;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * params, the validation helpers, the logging helpers and initServiceAuthorizad are not declared
 * here; they come from AbstractCommand or ICommand, and this class only supplies the
 * rollback-specific key sets, conversion and polling.
 */
public class RollbackCommand extends AbstractCommand implements ICommand {
	
	
	/**
	 * Set only by buildParmas and passed unchanged to rollbackEnvironment in execute; it stays
	 * null until buildParmas has run.
	 */
	private RollbackEnvPackageOperation EnvPackageParams;

    /**
     * Forwards the server host and port to AbstractCommand; no rollback parameters are stored by
     * this constructor.
     */
    public RollbackCommand(String host, String port) {
        super(host, port);
    }
    
    /**
     * Hands the user's property-to-value map to AbstractCommand; validate and buildParmas read the
     * supplied values through params.
     */
    public RollbackCommand(Map<Properties, String> params){
        super(params);
    }
    
    /**
     * Runs AbstractCommand's no-argument constructor implicitly and sets nothing else.
     */
    public RollbackCommand(){
    }

	/**
	 * Lists every accepted combination of keys for validate to compare against. Each set holds one
	 * project key (name or id), one environment key (name or id) and one package or label key,
	 * optionally followed by CreateScriptsOnly, BackupBehavior and RestoreBehavior in that order.
	 * A new outer list is built on every call, so the two calls made by validate return separate
	 * but identical lists.
	 */
	@Override
	public List<List<Properties>> getPropertiesList() {
		
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
		
		// Minimal form: all 2 × 2 × 2 = 8 choices of ProjectName/ProjectId, EnvName/EnvId and
		// PackageName/PackageId, with no label accepted. Arrays.asList returns a fixed-size view
		// of its arguments, so each set is copied into a resizable ArrayList.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId)));
		
		// With CreateScriptsOnly added, LabelName is accepted alongside the package keys: four
		// package sets plus two LabelName sets per project key, six here and six in the ProjectId
		// group below.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName, Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName, Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId, Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId, Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.LabelName, Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.LabelName, Properties.CreateScriptsOnly)));
	
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName, Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName, Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId, Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId, Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.LabelName, Properties.CreateScriptsOnly)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.LabelName, Properties.CreateScriptsOnly)));
	
		
		// BackupBehavior without the other optional keys is accepted only with a package key, in
		// all eight project/environment/package pairings.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId, Properties.BackupBehavior)));
		
		// CreateScriptsOnly followed by BackupBehavior takes the same twelve pairings as the
		// CreateScriptsOnly block: eight package sets and four LabelName sets, split across this
		// ProjectName group and the ProjectId group below.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.LabelName, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.LabelName, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
	
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.LabelName, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.LabelName, Properties.CreateScriptsOnly, Properties.BackupBehavior)));
	
		
		// RestoreBehavior on its own mirrors the BackupBehavior block: eight package sets and no
		// label.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId, Properties.RestoreBehavior)));
		
		// CreateScriptsOnly with RestoreBehavior for the eight package pairings; the matching
		// LabelName sets follow separately.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		
		// LabelName sets for CreateScriptsOnly plus RestoreBehavior, one for each
		// project/environment key pair.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.LabelName, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.LabelName, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.LabelName, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.LabelName, Properties.CreateScriptsOnly, Properties.RestoreBehavior)));
	
		
		
		// BackupBehavior followed by RestoreBehavior with each of the eight package pairings; the
		// label forms of this pair come last.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId, Properties.BackupBehavior, Properties.RestoreBehavior)));
		
		// All three optional keys together with a package key, eight pairings.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		
		// All three optional keys with LabelName; LabelId never appears together with
		// CreateScriptsOnly anywhere in this list.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.LabelName, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.LabelName, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.LabelName, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.LabelName, Properties.CreateScriptsOnly, Properties.BackupBehavior, Properties.RestoreBehavior)));
	
		// Backup and Restore together without CreateScriptsOnly are the only sets that take
		// LabelId; LabelName and LabelId each appear with both project keys, four sets for EnvName
		// here and four for EnvId below.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.LabelName, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.LabelId, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.LabelName, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.LabelId, Properties.BackupBehavior, Properties.RestoreBehavior)));
	
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.LabelName, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.LabelId, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.LabelName, Properties.BackupBehavior, Properties.RestoreBehavior)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.LabelId, Properties.BackupBehavior, Properties.RestoreBehavior)));
		
		
		// Returns 88 sets in total, of sizes 3, 4, 5 and 6.
		return PropertiesListAll;
				
	}
	
	/**
	 * Checks in two steps. First the count of supplied parameters and the lengths drawn from the
	 * accepted sets go to validateNumParams, and an invalid result is returned at once. Only then
	 * does validateProperties compare the keys with the sets. Example: with three keys supplied,
	 * the only size-3 candidates are the eight package-only forms, so a project, environment and
	 * label trio matches none of them.
	 */
	@Override
	public CommandValidationResult validate() {
		
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
		if(!res.isValid()) {
			return res;
		}
		return validateProperties(params, getPropertiesList());
	}
	
	/**
	 * Converts params into EnvPackageParams. The authentication message and the preparation log
	 * line are written before the conversion starts. Any exception from PrepareRollback is logged
	 * and then ends the JVM with exit status 1, so the method never returns normally after a
	 * failed conversion and execute is not reached in that case.
	 */
	@Override
	public void buildParmas() {
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Rollback Command service Parameters");
		try {
			// All eleven values are always passed. A parameter the user did not supply reaches
			// PrepareRollback as whatever params.get returns for a missing key, which is null for
			// the standard Map types. The name-or-id choice is left to PrepareRollback.
			EnvPackageParams = PrepareParams.PrepareRollback (params.get(Properties.ProjectName), params.get(Properties.ProjectId), params.get(Properties.EnvName), params.get(Properties.EnvId),
    		params.get(Properties.PackageName), params.get(Properties.PackageId), params.get(Properties.LabelName), params.get(Properties.LabelId),
    		params.get(Properties.BackupBehavior), params.get(Properties.RestoreBehavior), params.get(Properties.CreateScriptsOnly));
		} catch (Exception e) {
			// The exception goes to the logger together with the message before the process exits,
			// because nothing runs after System.exit.
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Rollback Command service Parameters");
			System.exit(1);
		}
				
	}
	
	/**
	 * Submits EnvPackageParams and then polls the job. The first status comes straight from
	 * rollbackEnvironment. After that, each pass sleeps five seconds and calls getJobStatusNew
	 * with the job's queue id and the last logged task-data id. Ending statuses return from inside
	 * the switch, and a null status breaks the loop. Any exception becomes a failed result. The
	 * finally block runs on every path, including the early returns.
	 */
	@Override
	public CommandExecutionResult execute() {
		
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		JobExecutionData serviceResult = null;
		// Id of the last job task data written to the log. It starts at 0, is replaced by the
		// value each jobTaskProccessDataToLog call returns, and is handed to getJobStatusNew on
		// the next poll.
		int lastProccessDataID = 0;
        try{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Rollback Command on Server");
			// An exception while obtaining the authorized service, or from any later call in this
			// block, is caught below and turned into an unsuccessful result.
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
			serviceResult = caldaRixTeamworkService.rollbackEnvironment(EnvPackageParams);
			boolean isFinished = false;
			while (!isFinished) {
				if (serviceResult != null) {
					// Example: a job returned as RUNNING has its summary and task data logged,
					// waits five seconds and is queried again; when a later query returns
					// COMPLETE, the method logs the final data and returns a successful result
					// carrying that status text.
					switch (serviceResult.getStatus()) {
					// A failure, an abort and a job waiting for user input all end polling with an
					// unsuccessful result; the status text goes to the warning log and into the
					// result message.
					case FAILED:
					case ABORTED:
					case WAIT_FOR_USER:
						isFinished = true;
						lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
						AgentLogger.getLogger().writeWarningToLog(jobExecutionDataToString(serviceResult));
						commandexecutionResult.setIsSuccessfull(false);
						commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
						return commandexecutionResult;
					// Both completion states count as success, including completion with warnings;
					// the summary is written to the normal log instead of the warning log.
					case COMPLETE:
					case COMPLETE_WITH_WARNINGS:
						isFinished = true;
						lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
						jobExecutionDataToLog(serviceResult);
						commandexecutionResult.setIsSuccessfull(true);
						commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
						return commandexecutionResult;
					// Still-active states log the summary and any new task data and then keep
					// polling; the result stays unsuccessful while the job is active.
					case CREATED:
					case RUNNING:
					case ABORTING:
						jobExecutionDataToLog(serviceResult);
						lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
						commandexecutionResult.setIsSuccessfull(false);
						break;
					// Any other status is neither logged nor treated as ending; the loop sleeps
					// and polls again.
					default:
						break;
					}

				} else {
					// With no status there is no queue id to query, so this break leaves the while
					// loop, not just the switch, and the result stays unsuccessful.
					isFinished = true;
					AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent]  Rollback Command Failure:, Service result object returned null");
					commandexecutionResult.setIsSuccessfull(false);
					break;
				}

				// The pause between polls is a fixed five seconds, and no limit on the number of
				// polls is set, so a job that stays active keeps this loop running.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					// An interrupt only prints the stack trace; catching InterruptedException
					// clears the thread's interrupt status, and polling carries on.
					ex.printStackTrace();
				}
				// The queue id is taken from the previous status, and lastProccessDataID is the
				// value returned by the latest jobTaskProccessDataToLog call.
				serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
			}
			// Reached only after the null-status branch breaks the loop; every ending status
			// returns from inside the switch.
			commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
			return commandexecutionResult;
        } catch (Exception e) {
        	// Any exception during submission or polling becomes an unsuccessful result whose
        	// message comes from AgentLogger.GetExceptionMessage.
        	commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            return commandexecutionResult;
        } finally {
        	// If an exception hits a later poll, serviceResult still holds the previous status,
        	// because the assignment never completed, so that status's report links are logged.
        	if (serviceResult != null) {
            	jobReportLinksToLog(serviceResult);
        	}
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Rollback Command on Server");
        }
    }

	/**
	 * Builds a three-line usage text: the title, then "Usage:", then the Rollback command followed
	 * by its arguments. Parentheses mark a required choice and square brackets an optional one.
	 * Each placeholder pair is filled with the constant's toString and then its name(), which give
	 * the same text unless Properties overrides toString.
	 */
	@Override
	public String getCommandHelp() {
		String result = "Queues A Rollback Environment Job";
		// The platform line separator followed by a tab, so "Usage:" and the command line each
		// start on their own indented line, while the argument parts below are appended to that
		// command line.
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + Commands.Rollback.toString();
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
		result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
		result += String.format(" [%s \"<%s>\" | %s \"<%s>\" | %s \"<%s>\"]", Properties.PackageName, Properties.PackageName.name(), Properties.PackageId, Properties.PackageId.name(), Properties.LabelName, Properties.LabelName.name());
		result += String.format(" [%s \"<%s>\"]", Properties.CreateScriptsOnly, Properties.CreateScriptsOnly.name());
		result += String.format(" [%s \"<%s>\"]", Properties.BackupBehavior, Properties.BackupBehavior.name());
		result += String.format(" [%s \"<%s>\"]", Properties.RestoreBehavior, Properties.RestoreBehavior.name());
		return result;
	}

}
