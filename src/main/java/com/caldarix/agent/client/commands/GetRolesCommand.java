/*
 * Fetches role data from the agent's service and saves it to a .csv file. The validate method
 * requires FilePath and allows an optional Filter. Next, buildParmas stores the filter text and
 * the checked output path in fields. Then execute passes the filter to getRoles and writes the
 * reply unchanged. The reply is neither JSON-formatted nor logged, so it is only seen in the file.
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
 * GetRoles service.
 * 
 */
public class GetRolesCommand extends AbstractCommand
{
	/**
	 * Initialize the GetRoles command
	 * @param parameters All needed parameters to examine if they are valid for this command.
	 */
	public GetRolesCommand(Map<Properties, String> parameters)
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

		// Only two groups exist, and both contain FilePath, so the output path is mandatory and
		// Filter is optional.
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.FilePath })));
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[] { Properties.FilePath, Properties.Filter })));

		return propertiesListAll;
	}

	/**
	 * An empty string is sent to the service when no Filter option is supplied.
	 */
	private String filter ="";
	/**
	 * Set by buildParmas; null until then.
	 */
	private String filePath;
	
	@Override
	public CommandValidationResult validate()
	{
		// The option count must be 1 or 2 before the option names are checked.
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(this.getPropertiesList()));
		if (!res.isValid())
			return res;

		return validateProperties(params, this.getPropertiesList());

	}

	@Override
	public void buildParmas()
	{
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Get Roles command service parameters");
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
			   // The path must end in .csv in any letter case and must not be an existing
			   // directory. For example, "roles.CSV" passes, while "roles.json" throws and ends
			   // the process with exit status 1 below.
			   if (file.isDirectory() || !filePath.toLowerCase().endsWith(".csv"))
				 throw new Exception("File Path parameter is not a valid *.csv file path");
			}
		}

		catch (Exception e)
		{
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Get Roles command service parameters");

			System.exit(1);
		}
	}

	@Override
	public CommandExecutionResult execute()
	{
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		try
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Get Roles command on server");
			ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();

			String result = caldaRixTeamworkService.getRoles(filter);

			if (result != null && !result.isEmpty())
			{
				// The reply text is written raw in the platform default charset, replacing any
				// existing file.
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
				AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Got empty value from server");
				// An empty or null reply counts as failure.
				commandexecutionResult.setIsSuccessfull(false);
			}
		}
		catch (Exception e)
		{
			// Exceptions become a failed result with a message; the finally block logs the exit on
			// every path.
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
		}
		finally
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Get Roles command on Server");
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
		String result = "Get roles";
		String newLine = (System.getProperty("line.separator") + "\t");
		result += newLine + "Usage:";
		result += newLine + Commands.GetRoles.toString();
		// FilePath is shown as required and Filter as optional, matching the groups above.
		result += String.format(" %s \"<%s>\"", Properties.FilePath, Properties.FilePath.name());
		result += String.format(" [%s \"<%s>\"]", Properties.Filter, Properties.Filter.name());

		return result;
	}
}
