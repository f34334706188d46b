/*
 * Fetches the data of one project, picked by name or id, from the agent's service and returns it
 * as formatted JSON. The validate method accepts the option map in four combinations. Then
 * buildParmas fills a GetProjectDataRequest and checks the optional .json output path. Finally,
 * execute sends the request, logs the reply and writes it to the file when a path exists. Unlike
 * the backup and package queries, no result limit is accepted.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;
import com.caldarix.agent.dal.contracts.GetProjectDataRequest;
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
 * This class is responsible for calling the Get Project Data
 * service.
 * 
 */
public class GetProjectDataCommand extends AbstractCommand
{
	/**
	 * Initialize the Get Project Data command
	 * 
	 * @param parameters All needed parameters to examine if they are valid for this command.
	 */
	public GetProjectDataCommand(Map<Properties, String> parameters)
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
		// Four accepted groups: ProjectName or ProjectId, each alone or with FilePath. Any other
		// option, including LimitResultNumber, fails validation.
		List<List<Properties>>  propertiesListAll = new ArrayList<List<Properties>>();
		
		//Projectname
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectName})));
		// id
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectId})));
		// project name + file path
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectName,Properties.FilePath})));
		// id + file path
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectId,Properties.FilePath})));

		return propertiesListAll;
	}
	
	/**
	 * Set by buildParmas and read by execute, so it is null if execute runs first.
	 */
	private GetProjectDataRequest request;
	/**
	 * Stays null when no FilePath option is given, and execute then skips writing a file.
	 */
	private String filePath;

	@Override
	public CommandValidationResult validate()
	{
		// The number of options is checked against the group sizes (1 or 2) before their names are
		// compared.
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(this.getPropertiesList()));
		if (!res.isValid())
			return res;
		
		return validateProperties(params, this.getPropertiesList());

	}

	@Override
	public void buildParmas()
    {
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Get Project Data command service parameters");		
    	try
        {
			request = new GetProjectDataRequest();

			// An id that is not a valid int makes parseInt throw, and the catch then stops the
			// process.
			if (params.get(Properties.ProjectId) != null)
				request.setProjectId(Integer.parseInt(params.get(Properties.ProjectId)));

			if (params.get(Properties.ProjectName) != null)
				   request.setProjectName(params.get(Properties.ProjectName));

			  // validate the output file path
			filePath = null;
			// The path is refused if it is an existing directory or does not end in .json in any
			// letter case. For example, "data.JSON" is fine and "data.txt" is not.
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
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Get Project Data command service parameters");
			// A parameter error exits with status 1 rather than returning to the caller.
			System.exit(1);
        }
    }
	
	@Override
	public CommandExecutionResult execute()
	{
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		try
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Get Project Data command on server");
			ILightAgentContruct  caldaRixTeamworkService = initServiceAuthorizad();
			
			String result = caldaRixTeamworkService.GetProjectData(request);
			
			// A null or empty reply is logged and reported as a failure, with no file written.
			if(result != null && !result.isEmpty())
			{
				//format JSON
				result = CommonFunctions.formatJsonString(result);
				AgentLogger.getLogger().writeToLog(result);
				if(filePath!= null && !filePath.isEmpty())
				{
					Path fp = Paths.get(filePath);
					// Creates or truncates the file and writes the formatted JSON in the platform
					// default charset.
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
			// Exceptions are reported through the result's message, and the exit log line in
			// finally runs in every case.
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
		}
		finally
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Get Project Data command on Server");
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
		String result = "Get project data";
		String newLine = (System.getProperty("line.separator") + "\t");
		result += newLine + "Usage:";
		result += newLine + Commands.GetProjectData.toString();
		// Usage shows the required name-or-id choice and an optional bracketed file path.
		result +=  String.format(" (%s \"<%s>\" | %s \"<%s>\") [%s \"<%s>\"]", 
				Properties.ProjectName, Properties.ProjectName.name(),
				Properties.ProjectId, Properties.ProjectId.name(), 
				Properties.FilePath, Properties.FilePath.name());
		return result;
	}

}
