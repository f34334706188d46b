/*
 * Fetches the mappings between users, projects and roles from the agent's service and writes them
 * to a .csv file. The validate method demands a FilePath and allows a Filter. Then buildParmas
 * keeps the filter, which defaults to empty, and the checked path in fields. After that, execute
 * sends the filter to getUserProjectRoles and saves the raw reply. The reply is not formatted or
 * logged, so the file is its only output, and buildParmas must run before execute for the path to
 * be known.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for calling the
 * GetUserProjectRoles service.
 * 
 */
public class GetUserProjectRolesCommand extends AbstractCommand
{
	/**
	 * Initialize the GetUserProjectRoles command
	 * @param parameters All needed parameters to examine if they are valid for this command.
	 */
	public GetUserProjectRolesCommand(Map<Properties, String> parameters)
	{
		super(parameters);
	}

	/**
	 * Get all of the properties that can be grouped.
	 * 
	 * @return Properties in group
	 */
	@Override
	public List<List<Properties>> getPropertiesList()
	{
		List<List<Properties>> propertiesListAll = new ArrayList<List<Properties>>();

		// Both accepted groups include FilePath, so a run without an output path fails validation,
		// and Filter is the only optional option.
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.FilePath })));
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.FilePath, Properties.Filter })));

		return propertiesListAll;
	}

	/**
	 * Default empty filter, used when the Filter option is missing.
	 */
	private String filter ="";
	/**
	 * Null until buildParmas assigns it from the FilePath option.
	 */
	private String filePath;
	
	@Override
	public CommandValidationResult validate()
	{
		// Option counts other than 1 or 2 are rejected here before any name matching.
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(this.getPropertiesList()));
		if (!res.isValid())
			return res;

		return validateProperties(params, this.getPropertiesList());

	}

	@Override
	public void buildParmas()
	{
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Get User Project Roles command service parameters");
		try
		{
			if (params.containsKey(Properties.Filter))
			{
				filter = params.get(Properties.Filter);
			}
			
			// validate the output file path
			filePath = null;
			if(params.containsKey(Properties.FilePath))
			{
			   filePath =  params.get(Properties.FilePath);
			   File file = new File(filePath);
			   // Accepts only a path ending in .csv, in any case, that is not an existing
			   // directory. For example, "map.Csv" passes, while a folder named "out.csv" throws
			   // and stops the process.
			   if (file.isDirectory() || !filePath.toLowerCase().endsWith(".csv"))
				 throw new Exception("File Path parameter is not a valid *.csv file path");
			}
		}

		catch (Exception e)
		{
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Get User Project Roles command service parameters");

			// A parameter error exits with status 1, so the caller never sees a validation result
			// from this step.
			System.exit(1);
		}
	}

	@Override
	public CommandExecutionResult execute()
	{
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		try
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Get User Project Roles command on server");
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();

			String result = caldaRixTeamworkService.getUserProjectRoles(filter);

			if (result != null && !result.isEmpty())
			{
				// The unformatted reply is written in the platform default charset, replacing any
				// existing file, and the log records where it went.
				if(filePath!= null && !filePath.isEmpty())
				{
					Path fp = Paths.get(filePath);
					Files.write(fp, result.getBytes());
					AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Output sent to " + filePath);
				}
				
				commandexecutionResult.setIsSuccessfull(true);
			}
			else
			{
				AgentLogger.getLogger().writeToLog("[CaldaRix Agent] return empty value from server");
				// A null or empty reply is reported as failure and no file is written.
				commandexecutionResult.setIsSuccessfull(false);
			}
		}
		catch (Exception e)
		{
			// Exceptions turn into a failed result with their message, and the exit log in finally
			// runs regardless.
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
		}
		finally
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Get User Project Roles command on Server");
		}
		return commandexecutionResult;
	}

	/**
	 * Get help message for command
	 * 
	 * @return help message
	 */
	@Override
	public String getCommandHelp()
	{
		String result = "Get users-projects-roles mappings";
		String newLine = (System.getProperty("line.separator") + "\t");
		result += newLine + "Usage:";
		result += newLine + Commands.GetUserProjectRoles.toString();
		// Usage lists FilePath as required and Filter in brackets as optional.
		result += String.format(" %s \"<%s>\"", Properties.FilePath, Properties.FilePath.name());
		result += String.format(" [%s \"<%s>\"]", Properties.Filter, Properties.Filter.name());

		return result;
	}
}
