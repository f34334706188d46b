/*
 * Defines the contract every command-line command implements: its accepted property sets,
 * validation, parameter preparation, execution and help text. buildCommand is the factory. It
 * reads the command type from the parsed parameter map, picks the implementation through a switch
 * on Commands, and logs the parameters with password values left out. The default methods
 * validateCommand and executeCommand wrap validate and execute. On failure they log the error and
 * end the process with status 1, so code after them only runs when the step succeeded.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;

import java.util.List;
import java.util.Map;

public interface ICommand {
    
    /**
     * Each inner list is one accepted combination of properties. ImportCommand, for example,
     * returns a single combination with only FilePath and checks both the parameter count and the
     * names against these lists.
     */
    public List<List<Properties>> getPropertiesList();
    
    public CommandValidationResult validate();
    
    public void buildParmas();

    public CommandExecutionResult execute();
        
    public String getCommandHelp();
    
    /**
     * A null or empty map throws "No arguments passed". Any exception raised while finding the
     * command name, resolving the enum or running a constructor is replaced by a plain "Incorrect
     * command" exception, which drops the original cause. Enum values with no case here return
     * null.
     */
    public static ICommand buildCommand(Map<Properties, String> params) throws Exception {
        
        // Logging needs more than one entry, so a map that only names the command, as HelpCommand
        // builds, is not logged.
        if (params != null && params.size() > 1)
            AgentLogger.getLogger().writeToLog(PrintParams(params));

        if (params != null && !params.isEmpty()) {
            try
            {
                String commandStr = CommonFunctions.getCommand(params);
                Commands command = Commands.getEnum(commandStr);
                // If Commands.getEnum returns null, switching on it throws a NullPointerException,
                // which the catch below turns into "Incorrect command".
                switch (command){
                    case Login:
                        return new LoginCommand(params);
                    case GetRoles:
                        return new GetRolesCommand(params);                        
                    case Help:
                    case H:
                    case Q:
                        // Help and its short aliases need no parameters, so they are built without
                        // the map.
                        return new HelpCommand();
                    case Version:
                    case V:
                        return new VersionCommand();
                    case ApplyLabel:
                        return new ApplyLabelCommand(params);
                    case Upgrade:
                        return new UpgradeCommand(params);
                    case Validate:
                        return new ValidateCommand(params);
                    case Build:
                        return new BuildCommand(params);
                    case CustomBuild:
                        return new CustomBuildCommand(params);
                    case BuildEnvToVersion:
                        return new BuildEnvToVersionCommand(params);
                    case SetVersion:
                        return new SetVersionCommand(params);
                    case Rollback:
                        return new RollbackCommand(params);
                    case ViewLabels:
                        return new ViewLabelsCommand(params);
                    case Package:
                        return new PackageCommand(params);
                    case PreCheck:
                        return new PreCheckCommand(params);
                    case UpdateProject:
                        return new UpdateCommand(params);
                    case ImportProject:
                        return new ImportCommand(params);
                    case ExportProject:
                        return new ExportCommand(params);
                    case DeleteProject:
                        return new DeleteCommand(params);
                    case CancelJob:
                        return new CancelJobCommand(params);
                    case ProjectMapping:
                        return new ProjectMappingCommand(params);
                    case TransferUpPackage:
                    case TransferDownPackage:
                    case TransferPackage:
                        // The three transfer variants share one implementation, which gets the
                        // same map and must read the variant from it.
                        return new TransferPackageCommand(params);
                    case AddTagType:
                        return new AddTagTypeCommand(params);
                    case UpdateTagTypeName:
                        return new UpdateTagTypeNameCommand(params);
                    case DeleteTagType:
                        return new DeleteTagTypeCommand(params);
                    case AddTag:
                        return new AddTagCommand(params);
                    case DeleteTag:
                        return new DeleteTagCommand(params); 
                    case DisplayProjectMapping:
                        return new DisplaySchemaMapCommand(params);
                    case DeleteProjectMapping:
                        return new DeleteSchemaMapCommand(params);
                    case GetEnvPackages:
                        return new ViewEnvPackagesCommand(params);
                    case RunPackageDev:
                        return new RunPackageDevCommand(params);
                    case GetLatest:
                    case GetSpecific:
                        // GetLatest and GetSpecific share one class, so the resolved enum value is
                        // passed on to tell the two apart.
                        return new UpdateDevEnvCommand(params,command);
                    case BackupEnvironment:
                        return new BackupEnvironmentCommand(params);
                    case RestoreEnvironment:
                        return new RestoreEnvironmentCommand(params);
                    case PreCheckEnv:
                        return new PreCheckEnvCommand(params);
                    case CreateManifestFile:
                        return new CreateManifestFileCommand(params);
                    case GetProjectData:
                        return new GetProjectDataCommand(params);
                    case GetPackages:
                        return new GetPackagesCommand(params);
                    case GetActivities:
                        return new GetActivitiesCommand(params);
                    case GetBackups:
                        return new GetBackupsCommand(params);
                    case ChangeSchemaPassword:
                        return new ChangeSchemaPassword(params);
                    case DisplayMatchSchemas:
                        return new DisplayMatchSchemas(params);
                    case SyncPermissions:
                        return new SyncPermissionsCommand(params);
                    case GetUserProjectRoles:
                        return new GetUserProjectRolesCommand(params);
                    case CheckIn:
                        return new CheckInCommand(params);
                    case CheckOut:
                        return new CheckOutCommand(params);
                    case BuildByTaskIds:
                        return new BuildByTaskIdsCommand(params);
                    case CustomBuildByTaskIds:
                        return new CustomBuildByTaskIdsCommand(params);
                    case SetIntegrationState:
                        return new SetIntegrationStateCommand(params);
                    default:
                        return null;
                }
            }
            catch(Exception ex)
            {
                throw new Exception ("Incorrect command");
            }
        } else {
            throw new Exception("No arguments passed");
        }
    }
                    

    
    /**
     * Builds one log line of "name = value; " pairs in the map's key iteration order. For example,
     * a map with Server set to s1 and Password set to p gives "Recieved Parameters: Server = s1;
     * ".
     */
    public static String PrintParams(Map<Properties, String> params) {

        String output = "Recieved Parameters: ";
        for (Properties prop : params.keySet()) {
            // Password values are not printed to the log
            if (prop.equals(Properties.Password) || prop.equals(Properties.DBPassword) || prop.equals(Properties.SysPassword)) {
                continue;
            }

            output += prop.name() + " = " + params.get(prop).toString() + "; ";
        }
        return output;
    }
    
    /**
     * Runs validate and, when the result is invalid, logs its message as an error and ends the
     * process with status 1. A caller therefore only continues with valid parameters.
     */
    default void validateCommand() {
        
        CommandValidationResult res = validate();
        if (!res.isValid()) {
            AgentLogger.getLogger().writeErrorToLog(null,res.getValidationResultString());
            System.exit(1);
        }

    }
    
    /**
     * Runs execute and logs the outcome. On success it logs the trimmed message if it is not
     * blank, and then a completion line. A failed result, or any exception from execute, is logged
     * as an error and ends the process with status 1.
     */
    default void executeCommand() {
        
        try {
            CommandExecutionResult commandExecutionResult = execute();
            
            // The result must not be null and must have a non-null message; otherwise the
            // exception that follows is caught below and treated as a failure.
            if (commandExecutionResult.isIsSuccessfull()) {
                if (!commandExecutionResult.getMessage().trim().isEmpty())
                    AgentLogger.getLogger().writeToLog("[CaldaRix Agent] " + commandExecutionResult.getMessage().trim());

                AgentLogger.getLogger().writeToLog("[CaldaRix Agent] " + "Command Successfully completed.");
            } else {
                AgentLogger.getLogger().writeErrorToLog(null, "[CaldaRix Agent] " + "Error executing command: " + commandExecutionResult.getMessage().trim());
                System.exit(1);
            }
        } catch (Exception e) {
            AgentLogger.getLogger().writeErrorToLog(e, "");
            System.exit(1);
        }
    }
    
}
