/*
 * Implements the ViewLabels command, which prints the source control labels of one environment. It
 * declares the parameter pairs it accepts, checks the user's parameters against them, builds an
 * EnvOperationRequest from them, and sends that request to the authorized service, logging each
 * label returned. The calls must run in the order validate, buildParmas, execute, because execute
 * sends the field that only buildParmas fills. A failure in buildParmas ends the process. A
 * failure in execute becomes a failed CommandExecutionResult that carries the exception message.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.EnvOperationRequest;
import com.caldarix.agent.dal.contracts.SourceControlLabel;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ViewLabelsCommand  extends AbstractCommand implements ICommand 
{
    /**
     * Request built by buildParmas and sent by execute; it stays null until buildParmas has run.
     */
    private EnvOperationRequest ViewlabelsParams;
    
    public ViewLabelsCommand(Map <Properties, String> map) {
        super(map);
    }
    
    public ViewLabelsCommand()
    {
    }
    
    @Override
    public List<List<Properties>> getPropertiesList () {
        // Each inner list is one accepted combination of one project key and one environment key,
        // each given by name or by id, which makes four pairs of two keys.
        List<List<Properties>>  PropertiesListAll = new ArrayList<List<Properties>>();
        PropertiesListAll.add( new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvName)));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectName,Properties.EnvId)));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvName)));
        PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.ProjectId,Properties.EnvId)));
        return PropertiesListAll;
    }
    
    
    @Override
    public CommandValidationResult validate() {
        // The count check runs first, so a wrong number of parameters is reported before any key
        // is compared with the four pairs.
        CommandValidationResult res =  validateNumParams(params.size(),GetPossibleLengths(getPropertiesList()));
        if(!res.isValid())
        {
            return res;
        }
        
        return validateProperties(params,getPropertiesList());
        
    }

    @Override
    public void buildParmas() 
    {
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing View Labels Command service Parameters");
        try
        {
            // All four lookups are passed whichever pair the user gave, so two of them belong to
            // keys that were not supplied.
            ViewlabelsParams = PrepareParams.PrepareViewLabels(params.get(Properties.ProjectName), params.get(Properties.ProjectId), params.get(Properties.EnvName), params.get(Properties.EnvId));
        }
        catch(Exception e)
        {
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing View Labels Command service Parameters");
            // A failure here ends the process with status 1 instead of returning, so execute is
            // never reached with an unbuilt request.
            System.exit(1);
        }
    }
    

    @Override
    public CommandExecutionResult execute() 
    {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        try
        {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start View Labels Command on Server");
            ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
            // Only a null array counts as failure; an empty array is a success that prints the
            // heading and no label lines.
            SourceControlLabel[] ServiceResult = caldaRixTeamworkService.getEnvLabels(ViewlabelsParams);
            
            if(ServiceResult == null)
            {
                AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent]  View Labels Command Failure ");
                commandexecutionResult.setIsSuccessfull(false);
            }
            else
            {
                AgentLogger.getLogger().writeToLog("[CaldaRix Agent] View Labels Command Success ");
                AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Available Labels:");
                for (SourceControlLabel label : ServiceResult) {
                    AgentLogger.getLogger().writeToLog("[Label] {Id=" + label.getId() + "; Name=" + label.getName() + "; Description="+label.getDescription()+"; }");
                }
                commandexecutionResult.setIsSuccessfull(true);
            }
        }
        catch(Exception e )
        {
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            // The finally block still writes the exit line before this return takes effect.
            return commandexecutionResult;
        } finally
        {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit View Labels Command on Server");
        }
        return commandexecutionResult;
    }

    @Override
    public String getCommandHelp() {
        String result = "Prints Out List Of Labels For Environment";
        String NewLine = System.getProperty("line.separator") + "\t";
        result = result + NewLine + "Usage:";
        result = result +  NewLine + Commands.ViewLabels.toString();
        // The first %s uses the constant's toString and the second uses its enum name, so the two
        // differ only if Properties overrides toString.
        result = result + String.format(" (%s \"<%s>\" | %s \"<%s>\")",Properties.ProjectName,Properties.ProjectName.name(),Properties.ProjectId,Properties.ProjectId.name() );
        result = result + String.format(" (%s \"<%s>\" | %s \"<%s>\")",Properties.EnvName,Properties.EnvName.name(),Properties.EnvId,Properties.EnvId.name() );
        
        return result;
    }
}
