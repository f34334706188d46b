/*
 * Requests the package list for one project from the agent's service and turns the reply into
 * formatted JSON. The constructor's option map is accepted by validate when it matches one of
 * eight groups. After that, buildParmas converts it into a GetProjectDataWithLimitResultRequest
 * and an optional .json output path. Then execute sends that request, logs the formatted text and
 * saves it to the path if one is set. The request and filePath fields are filled by buildParmas
 * and only read by execute, so the two must be called in that order.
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
 * This class is responsible for calling the Get Packages
 * service.
 * 
 */
public class GetPackagesCommand extends AbstractCommand
{
	/**
	 * Initialize the Get Packages command
	 * 
	 * @param parameters All needed parameters to examine if they are valid for this command.
	 */
	public GetPackagesCommand(Map<Properties, String> parameters)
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
		// The eight accepted groups combine one project selector (name or id) with none, one or
		// both of FilePath and LimitResultNumber. A project can never be given by both name and
		// id.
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
	 * Null until buildParmas runs; execute passes it to GetPackages as it stands.
	 */
	private GetProjectDataWithLimitResultRequest request;
	/**
	 * Null when FilePath was not supplied, which limits execute to logging the reply.
	 */
	private String filePath;

	@Override
	public CommandValidationResult validate()
	{
		// The option count must match the size of some group (1, 2 or 3) before the option names
		// themselves are compared.
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(this.getPropertiesList()));
		if (!res.isValid())
			return res;
		
		return validateProperties(params, this.getPropertiesList());

	}

	@Override
	public void buildParmas()
    {
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Get Packages command service parameters");
    	try
        {
			request = new GetProjectDataWithLimitResultRequest();

			// Each option is set on the request only when present. A non-numeric id or limit
			// throws NumberFormatException, which is handled by the catch that exits the process.
			if (params.get(Properties.ProjectId) != null)
				request.setProjectId(Integer.parseInt(params.get(Properties.ProjectId)));

			if (params.get(Properties.ProjectName) != null)
				request.setProjectName(params.get(Properties.ProjectName));

			if (params.get(Properties.LimitResultNumber) != null)
				request.setLimitResultNumber(Integer.parseInt(params.get(Properties.LimitResultNumber)));

			   // validate the output file path
			filePath = null;
			// Rejects a path that is an existing directory or lacks a .json ending in any letter
			// case. For example, "pkgs.Json" is accepted, while "pkgs.csv" throws and ends the
			// run.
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
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Get Packages command service parameters");
        	// Exits with status 1, so no failed result is ever returned from this method.
        	System.exit(1);
        }
    }
	
	@Override
	public CommandExecutionResult execute()
	{
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		try
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Get Packages command on server");
			ILightAgentContruct  caldaRixTeamworkService = initServiceAuthorizad();
			
			String result = caldaRixTeamworkService.GetPackages(request);
			
			// Only a non-null, non-empty reply is treated as success; anything else is logged and
			// reported as a failure.
			if(result != null && !result.isEmpty())
			{
				//format JSON
				result = CommonFunctions.formatJsonString(result);
				AgentLogger.getLogger().writeToLog(result);
				if(filePath!= null && !filePath.isEmpty())
				{
					Path fp = Paths.get(filePath);
					// Overwrites any existing file at the path, writing the formatted JSON in the
					// platform default charset.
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
			// Any exception becomes a failed result holding its message, and the finally block
			// still logs the exit.
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
		}
		finally
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Get Packages command on Server");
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
		String result = "Get packages";
		String newLine = (System.getProperty("line.separator") + "\t");
		result += newLine + "Usage:";
		result += newLine + Commands.GetPackages.toString();
		// Prints the name-or-id choice as required and the path and limit options in brackets as
		// optional.
		result +=  String.format(" (%s \"<%s>\" | %s \"<%s>\") [%s \"<%s>\"] [%s \"<%s>\"]", 
				Properties.ProjectName, Properties.ProjectName.name(),
				Properties.ProjectId, Properties.ProjectId.name(), 
				Properties.FilePath, Properties.FilePath.name(),
				Properties.LimitResultNumber, Properties.LimitResultNumber.name()); 
		return result;
	}
	
}
