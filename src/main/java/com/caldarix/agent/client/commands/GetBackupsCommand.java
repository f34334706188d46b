/*
 * Runs a backups query for one project against the agent's service and returns its reply as
 * formatted JSON. The validate method checks the command-line map given to the constructor against
 * eight allowed option groups. Next, buildParmas turns the map into a
 * GetProjectDataWithLimitResultRequest and an optional output path. Last, execute sends the
 * request, logs the formatted reply and saves it when a path was given. The request and filePath
 * fields carry state from buildParmas to execute, so buildParmas must run first.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;
import com.caldarix.agent.dal.contracts.GetProjectDataWithLimitResultRequest;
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
 * This class is responsible for calling the GetBackups
 * service.
 * 
 */
public class GetBackupsCommand extends AbstractCommand
{
	/**
	 * Initialize the Get Backups command
	 * 
	 * @param parameters All needed parameters to examine if they are valid for this command.
	 */
	public GetBackupsCommand(Map<Properties, String> parameters)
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
		// Each inner list is one accepted set of options: exactly one of ProjectName or ProjectId,
		// alone or with FilePath, LimitResultNumber or both, which makes eight sets of size 1, 2
		// or 3. A new list is built on every call, and validate calls this twice.
		List<List<Properties>>  propertiesListAll = new ArrayList<List<Properties>>();
		
		//Projectname
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectName})));
		// id
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectId})));
		// project name + file path
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectName,Properties.FilePath})));
		// id + file path
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectId,Properties.FilePath})));
		// project name + LimitResultNumber
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectName,Properties.LimitResultNumber})));
		// id + LimitResultNumber
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectId,Properties.LimitResultNumber})));
		// project name + file path  + LimitResultNumber
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectName,Properties.FilePath,Properties.LimitResultNumber})));
		// id + file path  + LimitResultNumber
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectId,Properties.FilePath,Properties.LimitResultNumber})));		

		return propertiesListAll;
	}
	
	/**
	 * Built only by buildParmas and sent unchanged by execute; it is null until buildParmas has
	 * run.
	 */
	private GetProjectDataWithLimitResultRequest request;
	/**
	 * Output path from the FilePath option; it stays null when the option is absent, and then
	 * execute only logs the reply.
	 */
	private String filePath;

	@Override
	public CommandValidationResult validate()
	{
		// The count of supplied options is checked against the group sizes first, and a failure
		// there is returned without checking which options were given.
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(this.getPropertiesList()));
		if (!res.isValid())
			return res;
		
		return validateProperties(params, this.getPropertiesList());

	}

	@Override
	public void buildParmas()
    {
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Get Backups command service parameters");		
    	try
        {
			request = new GetProjectDataWithLimitResultRequest();

			// ProjectId and LimitResultNumber go through Integer.parseInt, so a value such as
			// "12a" throws NumberFormatException, reaches the catch below and ends the process.
			if (params.get(Properties.ProjectId) != null)
				request.setProjectId(Integer.parseInt(params.get(Properties.ProjectId)));

			if (params.get(Properties.ProjectName) != null)
				request.setProjectName(params.get(Properties.ProjectName));

			if (params.get(Properties.LimitResultNumber) != null)
				request.setLimitResultNumber(Integer.parseInt(params.get(Properties.LimitResultNumber)));

			   // validate the output file path
			filePath = null;
			// The path must not name an existing directory and must end in .json, compared
			// case-insensitively. For example, "out.JSON" passes, while "out.txt" and an existing
			// folder called "x.json" both fail. The file itself does not need to exist yet.
			if(params.containsKey(Properties.FilePath))
			{
			   filePath =  params.get(Properties.FilePath);
			   File file = new File(filePath);
			   if (file.isDirectory() || !filePath.toLowerCase().endsWith(".json"))
				 throw new Exception("File Path parameter is not a valid *.json file path");
			}
        }

        catch(Exception e)
        {
        	AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Get Backups command service parameters");
        	// A bad parameter stops the whole process with exit status 1 instead of returning an
        	// error to the caller.
        	System.exit(1);
        }
    }
	
	@Override
	public CommandExecutionResult execute()
	{
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		try
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Get Backups command on server");
			ILightAgentContruct  caldaRixTeamworkService = initServiceAuthorizad();
			
			String result = caldaRixTeamworkService.GetBackups(request);
			
			// A null or empty reply counts as failure; only a non-empty reply is formatted, logged
			// and saved.
			if(result != null && !result.isEmpty())
			{
				//format JSON
				result = CommonFunctions.formatJsonString(result);
				AgentLogger.getLogger().writeToLog(result);
				if(filePath!= null && !filePath.isEmpty())
				{
					Path fp = Paths.get(filePath);
					// With no open options, Files.write creates the file or truncates and
					// overwrites an existing one. getBytes() encodes with the platform default
					// charset.
					Files.write(fp, result.getBytes());
				}
				
				commandexecutionResult.setIsSuccessfull(true);
			}
			else
			{
				AgentLogger.getLogger().writeToLog("[CaldaRix Agent] return empty value from server");
				commandexecutionResult.setIsSuccessfull(false);
			}
		}
		catch (Exception e)
		{
			// Errors from the service call, the formatting or the write become a failed result
			// carrying the exception message instead of being rethrown. The finally block logs the
			// exit on every path.
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
		}
		finally
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Get Backups command on Server");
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
		String result = "Get backups";
		String newLine = (System.getProperty("line.separator") + "\t");
		result += newLine + "Usage:";
		result += newLine + Commands.GetBackups.toString();
		// The usage line shows a required choice between project name and id, followed by the file
		// path and result limit as optional bracketed options.
		result +=  String.format(" (%s \"<%s>\" | %s \"<%s>\") [%s \"<%s>\"] [%s \"<%s>\"]", 
				Properties.ProjectName, Properties.ProjectName.name(),
				Properties.ProjectId, Properties.ProjectId.name(), 
				Properties.FilePath, Properties.FilePath.name(), 
				Properties.LimitResultNumber, Properties.LimitResultNumber.name()); 
		return result;
	}
	
}
