/*
 * Lists the packages of a project's environment, optionally filtered by a date range, and prints
 * them as pretty JSON either to a .json file or to the log. The argument map is checked against a
 * fixed table of allowed key sets. buildParmas then turns the arguments into a service request, a
 * date formatter and an optional output path, all stored in fields that execute reads afterwards,
 * so buildParmas must run before execute. Failures while preparing arguments end the process with
 * exit code 1. Failures during execution are returned as an unsuccessful result.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.EnvDateOperationRequest;
import com.caldarix.agent.dal.contracts.ViewEnvPackagePrint;
import com.caldarix.agent.dal.contracts.ViewEnvPackagesResult;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;
import com.caldarix.automation.json.container.ConnectionProperties;
import com.caldarix.automation.json.container.ConnectionPropertiesDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The argument map, the validation helpers and the authorized service come from the superclass;
 * this class only supplies the allowed key sets, the argument preparation, the call and the
 * output.
 */
public class ViewEnvPackagesCommand extends AbstractCommand implements ICommand
{
	/**
	 * The request built by buildParmas and sent unchanged to getEnvPackages in execute; it stays
	 * null until buildParmas has run.
	 */
	private EnvDateOperationRequest                       ViewEnvPackagesParams;
	/**
	 * The formatter built in buildParmas is used both to parse the FromDate/ToDate arguments and
	 * to format the deployment dates written out by execute, so output dates follow the same
	 * pattern the caller used for input.
	 */
	private DateFormat format;
	/**
	 * Stays null when no FilePath argument is given, and execute then logs the JSON instead of
	 * writing a file.
	 */
	private String fileName;
	
	/**
	 * Keeps the parsed argument map through the superclass for later validation and preparation.
	 */
	public ViewEnvPackagesCommand(Map<Properties, String> params) {
		super(params);
	}
	
	public ViewEnvPackagesCommand()
	{
	}

	/**
	 * Each inner list is one accepted set of argument keys. Exactly one of ProjectName or
	 * ProjectId is required, plus at most one of EnvName or EnvId, plus any subset of FromDate,
	 * ToDate, DateFormat and FilePath. That gives 2 × 3 × 16 = 96 combinations.
	 */
	@Override
	public List<List<Properties>> getPropertiesList()
	{
		// The table is rebuilt on every call, and validate calls this method twice, once for the
		// allowed sizes and once for the key check.
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
		
		// projectname
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName })));
		// projectid
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId })));
		
		// projectname envname
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName })));
		// projectname envid
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId })));
		// projectid envname
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName })));
		// projectid envid
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId })));
		
		// projectname fromdate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.FromDate })));
		// projectid fromdate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.FromDate })));
		
		// projectname envname fromdate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.FromDate })));
		// projectname envid fromdate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.FromDate })));
		// projectid envname fromdate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.FromDate })));
		// projectid envid fromdate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.FromDate })));
		
		// projectname todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.ToDate })));
		// projectid todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.ToDate })));
		
		// projectname envname todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.ToDate })));
		// projectname envid todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.ToDate })));
		// projectid envname todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.ToDate })));
		// projectid envid todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.ToDate })));
		
		// projectname dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.DateFormat })));
		// projectid dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.DateFormat })));
		
		// projectname envname dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.DateFormat })));
		// projectname envid dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.DateFormat })));
		// projectid envname dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.DateFormat })));
		// projectid envid dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.DateFormat })));
		
		//projectname fromdate todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.FromDate,Properties.ToDate })));
		//projectid fromdate todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.FromDate, Properties.ToDate })));
		
		//projectname envname fromdate todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.FromDate, Properties.ToDate })));
		//projectname envid fromdate todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.FromDate, Properties.ToDate })));
		//projectid envname fromdate todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.FromDate, Properties.ToDate })));
		//projectid envid fromdate todate
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.FromDate, Properties.ToDate })));
		
		//projectname fromdate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.FromDate, Properties.DateFormat })));
		//projectid fromdate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.FromDate, Properties.DateFormat })));
		
		//projectname envname fromdate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.FromDate, Properties.DateFormat })));
		//projectname envid fromdate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.FromDate, Properties.DateFormat })));
		//projectid envname fromdate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.FromDate, Properties.DateFormat })));
		//projectid envid fromdate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.FromDate, Properties.DateFormat })));
		
		//projectname todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.ToDate, Properties.DateFormat })));
		//projectid todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.ToDate, Properties.DateFormat })));
		
		//projectname envname todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.ToDate, Properties.DateFormat })));
		//projectname envid todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.ToDate, Properties.DateFormat })));
		//projectid envname todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.ToDate, Properties.DateFormat })));
		//projectid envid todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.ToDate, Properties.DateFormat })));
		
		//projectname fromdate todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.FromDate, Properties.ToDate, Properties.DateFormat })));
		//projectid fromdate todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.FromDate, Properties.ToDate, Properties.DateFormat })));
		
		//projectname envname fromdate todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.FromDate, Properties.ToDate, Properties.DateFormat })));
		//projectname envid fromdate todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.FromDate, Properties.ToDate, Properties.DateFormat })));
		//projectid envname fromdate todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.FromDate, Properties.ToDate, Properties.DateFormat })));
		//projectid envid fromdate todate dateformat
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.FromDate, Properties.ToDate, Properties.DateFormat })));
		
		// projectname filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.FilePath })));
		// projectid filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.FilePath })));
		
		// projectname envname filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.FilePath })));
		// projectname envid filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.FilePath })));
		// projectid envname filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.FilePath })));
		// projectid envid filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.FilePath })));
		
		// projectname fromdate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.FromDate, Properties.FilePath })));
		// projectid fromdate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.FromDate, Properties.FilePath })));
		
		// projectname envname fromdate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.FromDate, Properties.FilePath })));
		// projectname envid fromdate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.FromDate, Properties.FilePath })));
		// projectid envname fromdate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.FromDate, Properties.FilePath })));
		// projectid envid fromdate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.FromDate, Properties.FilePath })));
		
		// projectname todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.ToDate, Properties.FilePath })));
		// projectid todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.ToDate, Properties.FilePath })));
		
		// projectname envname todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.ToDate, Properties.FilePath })));
		// projectname envid todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.ToDate, Properties.FilePath })));
		// projectid envname todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.ToDate, Properties.FilePath })));
		// projectid envid todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.ToDate, Properties.FilePath })));
		
		// projectname dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.DateFormat, Properties.FilePath })));
		// projectid dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.DateFormat, Properties.FilePath })));
		
		// projectname envname dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.DateFormat, Properties.FilePath })));
		// projectname envid dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.DateFormat, Properties.FilePath })));
		// projectid envname dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.DateFormat, Properties.FilePath })));
		// projectid envid dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.DateFormat, Properties.FilePath })));
		
		//projectname fromdate todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.FromDate, Properties.ToDate, Properties.FilePath })));
		//projectid fromdate todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.FromDate, Properties.ToDate, Properties.FilePath })));
		
		//projectname envname fromdate todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.FromDate, Properties.ToDate, Properties.FilePath })));
		//projectname envid fromdate todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.FromDate, Properties.ToDate, Properties.FilePath })));
		//projectid envname fromdate todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.FromDate, Properties.ToDate, Properties.FilePath })));
		//projectid envid fromdate todate filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.FromDate, Properties.ToDate, Properties.FilePath })));
		
		//projectname fromdate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.FromDate, Properties.DateFormat, Properties.FilePath })));
		//projectid fromdate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.FromDate, Properties.DateFormat, Properties.FilePath })));
				
		//projectname envname fromdate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.FromDate, Properties.DateFormat, Properties.FilePath })));
		//projectname envid fromdate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.FromDate, Properties.DateFormat, Properties.FilePath })));
		//projectid envname fromdate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.FromDate, Properties.DateFormat, Properties.FilePath })));
		//projectid envid fromdate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.FromDate, Properties.DateFormat, Properties.FilePath })));
		
		//projectname todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		//projectid todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
				
		//projectname envname todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		//projectname envid todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		//projectid envname todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		//projectid envid todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		
		//projectname fromdate todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.FromDate, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		//projectid fromdate todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.FromDate, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		
		//projectname envname fromdate todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvName, Properties.FromDate, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		//projectname envid fromdate todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectName, Properties.EnvId, Properties.FromDate, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		//projectid envname fromdate todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvName, Properties.FromDate, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		//projectid envid fromdate todate dateformat filepath
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.ProjectId, Properties.EnvId, Properties.FromDate, Properties.ToDate, Properties.DateFormat, Properties.FilePath })));
		
		// The sets range from 1 key (a project alone) to 6 keys (project, environment, both dates,
		// pattern and path).
		return PropertiesListAll;
	}

	/**
	 * Runs a cheap count check first and a key-set check second. The key check only runs when the
	 * number of arguments matches the size of some allowed combination.
	 */
	@Override
	public CommandValidationResult validate()
	{
		CommandValidationResult res;
		
		res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));

		// A failed count check is returned as is, so its message is the one the caller sees rather
		// than a key mismatch message.
		if (!res.isValid())
		{
			return res;
		}
		
		// Compares the actual keys against the allowed combinations; the result of this check is
		// the final verdict.
		res = validateProperties(params, getPropertiesList());
		
		return res;
	}

	/**
	 * Prepares the three fields that execute depends on. The date pattern, the two date bounds,
	 * the request and the optional file path are all set here, and any failure ends the process
	 * instead of returning.
	 */
	@Override
	public void buildParmas() 
	{
		
		PrintAuthenticationMessage();		

		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Get Environment Packages Command service Parameters");
			
		// Assigned before the try so the catch block can use it in its message; Java requires the
		// variable to be definitely assigned there. If the failure happens before the pattern is
		// read, the message shows an empty pattern.
		String dateFormatPattern="";
		try
		{
			dateFormatPattern = params.get(Properties.DateFormat);
			// A missing or empty DateFormat falls back to the default SimpleDateFormat pattern for
			// the JVM's locale, in localized pattern characters, so the accepted input form
			// depends on the machine's locale.
			if (dateFormatPattern==null || dateFormatPattern.isEmpty()) {
				dateFormatPattern = new SimpleDateFormat().toLocalizedPattern();
			}
			// An invalid pattern makes this constructor throw IllegalArgumentException. That is
			// handled by the general catch below, not the ParseException one, so the log does not
			// show the expected-format message.
			format = new SimpleDateFormat(dateFormatPattern);
			
			String fromDateStr = params.get(Properties.FromDate);
			String toDateStr = params.get(Properties.ToDate);
			
			// Zero marks a bound that was not given; it is passed on to PrepareViewEnvPackages in
			// place of a real time.
			Long fromDate = 0l;
			Long toDate = 0l;
			if(fromDateStr!=null && !fromDateStr.isEmpty()) {
				// SimpleDateFormat.parse reads from the start of the string and throws
				// ParseException if no date can be read there. The resulting millisecond value is
				// interpreted in the JVM's default time zone.
				fromDate = format.parse(fromDateStr).getTime();
			}
			
			// Handled the same way as the lower bound: an absent or empty ToDate leaves the value
			// at zero.
			if(toDateStr!=null && !toDateStr.isEmpty()) {
				toDate = format.parse(toDateStr).getTime();
			}			
			
			// Both the name and id forms are passed for project and environment. Validation allows
			// only one of each pair, so the other arrives as null, and both environment values are
			// null when no environment key was given.
			ViewEnvPackagesParams = PrepareParams.PrepareViewEnvPackages(params.get(Properties.ProjectName), params.get(Properties.ProjectId),
					params.get(Properties.EnvName), params.get(Properties.EnvId), fromDate, toDate);
			
			// Without this check fileName would keep its null, which is what execute uses to
			// choose log output. An empty FilePath string is still stored here and later fails the
			// .json check in execute.
			if(params.get(Properties.FilePath)!=null) {
				fileName = params.get(Properties.FilePath);
			}
			
		}
		catch (ParseException e)
		{			
			// Only date parsing throws ParseException here, so the message names the pattern
			// actually in effect, including the locale default when none was given.
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] The inserted dates are not in the correct format, expected format: '"+dateFormatPattern+"' - ");
			// Exiting the JVM means execute never runs on a half-built request or a null
			// formatter.
			System.exit(1);
		}
		catch (Exception e)
		{			
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Get Environment Packages Command service Parameters");
			// Any other preparation failure, such as an invalid pattern, also stops the process
			// with status 1.
			System.exit(1);
		}
	}

	/**
	 * Checks the output path, calls the service with the prepared request, maps each returned
	 * package to a print row and writes the rows as JSON. Its outcome is reported through the
	 * returned result rather than by exiting.
	 */
	@Override
	public CommandExecutionResult execute()
	{
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();

		try
		{
			
			// The path is checked before any service call, so a bad path never reaches the server.
			if(fileName!=null) {
				File file = new File(fileName);
				// The name only has to end in ".json", ignoring case, and must not be an existing
				// directory. For example "out.JSON" is accepted and "out.txt" is rejected. The
				// file itself does not have to exist yet.
				if (file.isDirectory() || !fileName.toLowerCase().endsWith(".json")) {
					// The reason is appended to whatever message the new result already holds.
					commandexecutionResult.setMessage(commandexecutionResult.getMessage() + ": File Path parameter is not a valid *.json file path");
					// The finally block still logs the exit line on this early return.
					return commandexecutionResult;
				}
			}			
			
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Get Environment Packages Command on Server");
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
			
			// Sends the request built in buildParmas; this relies on buildParmas having run first,
			// or the request is null.
			ViewEnvPackagesResult[] serviceResult = caldaRixTeamworkService.getEnvPackages(ViewEnvPackagesParams);

			// A null response counts as a failure with no message. An empty array goes to the
			// success branch and produces an empty JSON list.
			if (serviceResult == null) {
				AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent]  View Environment Packages Command Failure ");
				commandexecutionResult.setIsSuccessfull(false);
				
			} else  {
				// The rows keep the same order and count as the service result.
				ViewEnvPackagePrint[] printResults = new ViewEnvPackagePrint[serviceResult.length];
				
				// One timestamp is taken for all rows, so every package is compared against the
				// same instant.
				Date now = new Date();
				for (int i=0; i<serviceResult.length; i++) {
					printResults[i] = new ViewEnvPackagePrint();
					printResults[i].VersionName = serviceResult[i].VersionName;
					printResults[i].VersionType = serviceResult[i].VersionType;
					
					// only dates in the past count as deployed
					if(serviceResult[i].getRSDate().before(now)) {
						// A date equal to now, or later, leaves RSDeployed unset. A null date from
						// the service throws here and is reported by the catch block as a failed
						// command.
						printResults[i].RSDeployed = format.format(serviceResult[i].getRSDate());
					}					
					// The environment date is checked the same way, independently of the RS date,
					// so a row may show one date and not the other.
					if(serviceResult[i].getEnvDate().before(now)) {
						printResults[i].EnvDeployed = format.format(serviceResult[i].getEnvDate());
					}
					
					
				}
				// serializeNulls keeps rows whose dates were not filled in, writing those fields
				// as null instead of dropping them, so every row has the same fields.
				Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls().registerTypeAdapter(ConnectionProperties.class, new ConnectionPropertiesDeserializer()).create();
				if(fileName!=null) {
					// Uses the same path string already checked for the .json suffix above.
					Path fp = Paths.get(fileName);
					// With no open options, Files.write creates the file or truncates an existing
					// one. The bytes use the platform default charset, and a missing parent
					// directory raises an IOException that the catch block reports.
					Files.write(fp, gson.toJson(printResults).getBytes());
				} else {
					// Without a file path, the whole JSON array goes into a single log entry.
					AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Packages are:\n" + gson.toJson(printResults));
				}
				
				AgentLogger.getLogger().writeToLog("[CaldaRix Agent] View Environment Packages Command Success ");
				commandexecutionResult.setIsSuccessfull(true);
			}
		}
		catch (Exception e)
		{
			// Any exception from the service call, the date checks or the file write becomes the
			// result message, and the command is marked as failed.
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);			
		}
		finally
		{
			// Runs on every path, including the early return for a bad file path and the exception
			// path.
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit View Environment Packages Command on Server");
		}
		return commandexecutionResult;
	}

	/**
	 * Builds a multi-line usage text. Parentheses with "|" mark a choice between two keys, and
	 * square brackets mark optional keys.
	 */
	@Override
	public String getCommandHelp()
	{
		String result = "Prints Out List Of Environment Packages";
		// Each part after the first starts on a new line indented by a tab.
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		// The command name shown comes from the CommandType entry of the argument map.
		result += newLine + params.get(Properties.CommandType);
		// In each pair, the first %s prints the enum constant through its toString and the
		// placeholder prints its name().
		result += String.format(" (%s \"<%s>\"", Properties.ProjectName, Properties.ProjectName.name()) + String.format(" | %s \"<%s>\")", Properties.ProjectId, Properties.ProjectId.name());
		result += String.format(" (%s \"<%s>\"", Properties.EnvName, Properties.EnvName.name()) + String.format(" | %s \"<%s>\")", Properties.EnvId, Properties.EnvId.name());
		// The two dates, the pattern and the file path are each shown as optional, matching the
		// allowed combinations in getPropertiesList.
		result += String.format(" [%s \"<%s>\"]", Properties.FromDate, Properties.FromDate.name());
		result += String.format(" [%s \"<%s>\"]", Properties.ToDate, Properties.ToDate.name());
		result += String.format(" [%s \"<%s>\"]", Properties.DateFormat, Properties.DateFormat.name());
		result += String.format(" [%s \"<%s>\"]", Properties.FilePath, Properties.FilePath.name());
		
		
		return result;
	}
}
