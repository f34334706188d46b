/*
 * Queues a build-environment job on the server and follows it until it stops. validate checks the
 * caller's property map against the combinations from getPropertiesList. buildParmas turns the map
 * into a BuildRequest kept in BuildParams. execute sends that request and polls the job every five
 * seconds until it fails, completes or waits for the user, so buildParmas must run before execute.
 * getCommandHelp renders the same options as a usage line.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.BuildRequest;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BuildCommand extends AbstractCommand implements ICommand{

    /**
     * Request built by buildParmas and sent unchanged by execute; it stays null until buildParmas
     * succeeds.
     */
    private BuildRequest BuildParams;

    public BuildCommand(String host, String port) {
        super(host, port);
    }

    public BuildCommand(Map<Properties, String> map) {
        super(map);
    }

    public BuildCommand() {

    }

    @Override
    public List<List<Properties>> getPropertiesList() {
        // Each addSelectionProperties call receives the list built so far and returns the list to
        // use next, so groups are added in the order shown. The flag is false for the project and
        // environment groups, which the help text shows as required choices, and true for the
        // groups it shows in brackets.
        List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll,false, Properties.ProjectName, Properties.ProjectId);
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll,false, Properties.EnvName, Properties.EnvId);
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll,true, Properties.VersionType);
        // This group lists whole combinations rather than single alternatives: CreatePackage
        // alone, or with PackageName, with VersionLevel, with AfterCurrentDeployedVersion, or with
        // both of the last two.
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll,true, Arrays.asList(Properties.CreatePackage)
                ,Arrays.asList(Properties.CreatePackage,Properties.PackageName)
                ,Arrays.asList(Properties.CreatePackage,Properties.VersionLevel)
                ,Arrays.asList(Properties.CreatePackage,Properties.AfterCurrentDeployedVersion)
                ,Arrays.asList(Properties.CreatePackage,Properties.VersionLevel,Properties.AfterCurrentDeployedVersion)
        );
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll,true, Properties.LabelId, Properties.LabelName);
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll,true, Properties.BaselineLabelId, Properties.BaselineLabelName);
        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        // The size check runs first and returns on failure, so validateProperties only sees maps
        // whose size matches one of the lengths from GetPossibleLengths.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if(!res.isValid())
            return res;
        return validateProperties(params, getPropertiesList());

    }

    @Override
    public void buildParmas() {
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Build Command service Parameters");
        try {
            // Every value is read with params.get, so each property the user did not give is
            // passed as null, and the name and id forms of the same item are passed side by side.
            BuildParams = PrepareParams.PrepareBuild(params.get(Properties.ProjectName)
                    , params.get(Properties.ProjectId)
                    , params.get(Properties.EnvName)
                    , params.get(Properties.EnvId)
                    , params.get(Properties.LabelName)
                    , params.get(Properties.LabelId)
                    , params.get(Properties.BaselineLabelName)
                    , params.get(Properties.BaselineLabelId)
                    , params.get(Properties.VersionType)
                    , params.get(Properties.CreatePackage)
                    , params.get(Properties.PackageName)
                    , params.get(Properties.VersionLevel)
                    , params.get(Properties.AfterCurrentDeployedVersion)
                    , params.get(Properties.AdditionalInformation)
                    , params.get(Properties.CreateDowngradeScripts));
        } catch (Exception e) {
            // A preparation error ends the JVM with status 1, so execute never sends an unset
            // request.
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Build Command service Parameters");
            System.exit(1);
        }
    }

    @Override
    public CommandExecutionResult execute() {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        JobExecutionData serviceResult = null;
        // Id returned by jobTaskProccessDataToLog after each round and sent with the next poll, so
        // each round continues from the last process entry handled; it starts at 0.
        int lastProccessDataID = 0;
        try {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Build Command on Server");
            final ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
            serviceResult = caldaRixTeamworkService.buildEnvironment(BuildParams);
            do {
                // A null reply, from the first call or any poll, ends polling with a failed
                // result; the message is set after the loop.
                if (serviceResult == null) {
                    AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent]  Build Command Failure:, Service result object returned null");
                    commandexecutionResult.setIsSuccessfull(false);
                    break;
                }
                // The switch has no default, so a status not listed here skips logging and goes
                // straight to the sleep and the next poll.
                switch (serviceResult.getStatus()) {
                    // End states that count as failure: task data is logged and the job summary is
                    // written as a warning before returning.
                    case FAILED:
                    case ABORTED:
                    case WAIT_FOR_USER:
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        AgentLogger.getLogger().writeWarningToLog(jobExecutionDataToString(serviceResult));
                        commandexecutionResult.setIsSuccessfull(false);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;
                    case COMPLETE:
                    case COMPLETE_WITH_WARNINGS:
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(true);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;
                    // The job is still in progress, so its state and task data are logged and the
                    // result stays failed in case the loop ends without an end state.
                    case CREATED:
                    case RUNNING:
                    case ABORTING:
                        jobExecutionDataToLog(serviceResult);
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        commandexecutionResult.setIsSuccessfull(false);
                        break;
                }

                try {
                    // There is no limit on rounds, so polling lasts until an end state, a null
                    // reply or an exception.
                    Thread.sleep(5000); // Do nothing for 5 seconds
                } catch (InterruptedException ex) {
                    // An interrupt only prints the trace and polling carries on; Thread.sleep
                    // clears the interrupt flag when it throws.
                    ex.printStackTrace();
                }
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId() ,lastProccessDataID);
            } while (true);

            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
            return commandexecutionResult;

        } catch (Exception e) {
            // Any exception from the service calls or polls becomes a failed result carrying the
            // exception text.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            return commandexecutionResult;
        } finally {
            // The finally block runs after every return above, including those inside the switch,
            // so report links are logged for any non-null last reply.
            if (serviceResult != null)
                jobReportLinksToLog(serviceResult);
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Build Command on Server");
        }
    }

    @Override
    public String getCommandHelp() {
        String result = "Queues A Build Environment Job";
        String newLine = System.getProperty("line.separator") + "\t";
        //Usage
        result = result + newLine + "Usage:";
        result = result + newLine + params.get(Properties.CommandType);
        // In each segment the first %s prints the constant through toString and the second its
        // name(); parentheses mark a required choice and square brackets an optional part.
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
        result +=String.format(" [%s \"<%s>\"]", Properties.VersionType, Properties.VersionType.name());
        result +=String.format(" [%s \"<%s>\"]", Properties.LabelName, Properties.LabelName.name());
        result +=String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.BaselineLabelName, Properties.BaselineLabelName.name(), Properties.BaselineLabelId, Properties.BaselineLabelId.name());
        result +=String.format(" [%s \"<%s>\" ( %s \"<%s>\" | %s \"<%s>\" %s \"<%s>\" ) ]", Properties.CreatePackage, Properties.CreatePackage.name()
                , Properties.PackageName, Properties.PackageName.name()
            , Properties.VersionLevel, Properties.VersionLevel.name()
            , Properties.AfterCurrentDeployedVersion, Properties.AfterCurrentDeployedVersion.name()
        );
        result +=String.format(" [%s \"<%s>\"]", Properties.AdditionalInformation, Properties.AdditionalInformation.name());
        result +=String.format(" [%s \"<%s>\"]", Properties.CreateDowngradeScripts, Properties.CreateDowngradeScripts.name());
        return result;
    }
}
