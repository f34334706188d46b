/*
 * Fetches the activities of one project, chosen by id or by name, logs the reply as formatted JSON
 * and can also save it to a .json file. buildParmas turns the switches into a request and checks
 * the output path, exiting the process on any error. execute then signs in, calls the service and
 * sets the result. The request and filePath fields carry state from buildParmas to execute, so
 * buildParmas must run first.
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
 * This class is responsible for calling the Get Activities
 * service.
 * 
 */
public class GetActivitiesCommand extends AbstractCommand
{
	/**
	 * Initialize the Get Activities command
	 * 
	 * @param parameters All needed parameters to examine if they are valid for this command.
	 */
	public GetActivitiesCommand(Map<Properties, String> parameters)
	{
		super(parameters);
	}

	@Override
	public List<List<Properties>> getPropertiesList()
	{
		List<List<Properties>>  propertiesListAll = new ArrayList<List<Properties>>();
		// Eight lists: ProjectName or ProjectId, each alone, with FilePath, with
		// LimitResultNumber, or with both. The list sizes 1, 2 and 3 make every odd argument count
		// from 5 to 19 pass the count check.
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectName})));
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectId})));
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectName,Properties.FilePath})));
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectId,Properties.FilePath})));
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectName,Properties.LimitResultNumber})));
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectId,Properties.LimitResultNumber})));
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectName,Properties.FilePath,Properties.LimitResultNumber})));
		propertiesListAll.add(new ArrayList<Properties>(Arrays.asList(new Properties[]{Properties.ProjectId,Properties.FilePath,Properties.LimitResultNumber})));
		return propertiesListAll;
	}
	
	private GetProjectDataWithLimitResultRequest request;
	private String filePath;

	@Override
	public CommandValidationResult validate()
	{
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(this.getPropertiesList()));
		if (!res.isValid())
			return res;
		
		// The count check alone accepts any switches of the right number, so the required sets are
		// checked next.
		return validateProperties(params, this.getPropertiesList());
	}

	@Override
	public void buildParmas()
    {
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Get Activities command service parameters");
    	try
        {
			request = new GetProjectDataWithLimitResultRequest();

			// A non-numeric ProjectId or LimitResultNumber makes parseInt throw; the catch then
			// logs it and exits.
			if (params.get(Properties.ProjectId) != null)
				request.setProjectId(Integer.parseInt(params.get(Properties.ProjectId)));

			if (params.get(Properties.ProjectName) != null)
				request.setProjectName(params.get(Properties.ProjectName));

			if (params.get(Properties.LimitResultNumber) != null)
				request.setLimitResultNumber(Integer.parseInt(params.get(Properties.LimitResultNumber)));

			   // validate the output file path
			filePath = null;
			// The extension check ignores case, so "report.JSON" passes, while "out.txt" or an
			// existing directory fails. A parent directory that does not exist is not checked here
			// and shows up later as a write failure in execute.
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
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Get Activities command service parameters");
        	// Ends the process with status 1, so execute never sees a partly built request.
        	System.exit(1);
        }
    }
	
	@Override
	public CommandExecutionResult execute()
	{
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		try
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Get Activities command on server");
			ILightAgentContruct  caldaRixTeamworkService = initServiceAuthorizad();
			
			String result = caldaRixTeamworkService.GetActivities(request);
			
			// A null or empty reply fails with no message set, only the log line.
			if(result != null && !result.isEmpty())
			{
				//format JSON
				result = CommonFunctions.formatJsonString(result);
				// The formatted text is what is both logged and written to the file.
				AgentLogger.getLogger().writeToLog(result);
				if(filePath!= null && !filePath.isEmpty())
				{
					Path fp = Paths.get(filePath);
					// Creates or overwrites the file, encoding with the platform default charset.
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
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			// Any failure, including sign-in, becomes the result message. The finally block logs
			// the exit on both paths.
			commandexecutionResult.setIsSuccessfull(false);
		}
		finally
		{
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Get Activities command on Server");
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
		String result = "Get activities";
		String newLine = (System.getProperty("line.separator") + "\t");
		result += newLine + "Usage:";
		result += newLine + Commands.GetActivities.toString();
		// In the usage text, parentheses mark the choice between name and id, and brackets mark
		// the optional switches.
		result +=  String.format(" (%s \"<%s>\" | %s \"<%s>\") [%s \"<%s>\"] [%s \"<%s>\"]", 
				Properties.ProjectName, Properties.ProjectName.name(),
				Properties.ProjectId, Properties.ProjectId.name(), 
				Properties.FilePath, Properties.FilePath.name(),
				Properties.LimitResultNumber, Properties.LimitResultNumber.name()); 
		return result;
	}
	
}
