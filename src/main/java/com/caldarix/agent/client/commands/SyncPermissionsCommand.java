/*
 * Starts a permission synchronization for all users on the server and waits for it to finish. It
 * takes no arguments: validate accepts only the empty set, and buildParmas just prints the
 * authentication message and logs. ExecuteRequest, overridden from ProjectsCommand, posts the
 * start request. It then asks every five seconds whether the sync is still running and reports
 * success once it is not.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SyncPermissionsCommand extends ProjectsCommand implements ICommand {

      public SyncPermissionsCommand(Map<Properties, String> params) {
            super(params);
      }

      public SyncPermissionsCommand() {
            super();
      }

      @Override
      public List<List<Properties>> getPropertiesList() {
            List<List<Properties>> PropertiesListAll = new ArrayList<>();

            // A single empty set, so the only valid call has no arguments.
            PropertiesListAll.add(new ArrayList<>(Arrays.asList()));

            return PropertiesListAll;

      }

      @Override
      public CommandValidationResult validate() {
            CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
            if (!res.isValid()) {
                  return res;
            }
            else {
                  return validateProperties(params, getPropertiesList());
            }
      }

      @Override
      public void buildParmas() {
            PrintAuthenticationMessage();
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing build Sync Permissions Command service Parameters");
      }

      @SuppressWarnings("Duplicates")
      @Override
      protected CommandExecutionResult ExecuteRequest() throws Exception {
            CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
            commandexecutionResult.setIsSuccessfull(false);
            commandexecutionResult.setMessage("[CaldaRix Agent] Sync Permissions Command Failed");
            try {
                  // Starts the sync with a POST, and a false answer returns the initial failure. A
                  // null answer fails on unboxing and lands in the catch with the exception
                  // message.
                  Boolean res = RunRequest("SyncAllUsers/0", " ", true, true, "POST", Boolean.class);
                  if (!res) {
                        return commandexecutionResult;
                  }
                  // Poll until the synchronization is no longer in progress
                  while (true) {
                        // Each GET asks whether the sync is still running; false ends the loop and
                        // is taken as success, since no error state is read.
                        Boolean isInProgress = RunRequest("IsSyncAllUsers/0", null, true, true, "GET", Boolean.class);
                        if (!isInProgress) {
                              break;
                        }
                        try {
                              Thread.sleep(5000L);
                        }
                        catch (InterruptedException ex) {
                              ex.printStackTrace();
                        }
                        // This interim message is always replaced before the method returns.
                        commandexecutionResult.setMessage("[CaldaRix Agent] Sync Permissions in progress");
                  }
                  commandexecutionResult.setIsSuccessfull(true);
                  // This check is always true because the flag was set just above.
                  if (commandexecutionResult.isIsSuccessfull()) {
                              commandexecutionResult.setMessage("Sync Permissions Command Completed");
                              return commandexecutionResult;
                  } else {
                              commandexecutionResult.setMessage("[CaldaRix Agent] Sync Permissions Command Failed");
                              return commandexecutionResult;
                  }
            }
            catch (Exception e) {
                  // Exceptions from either request end here, and the method returns a failure
                  // carrying the exception's message instead of throwing.
                  commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
                  commandexecutionResult.setIsSuccessfull(false);
            }
            return commandexecutionResult;
      }

      @Override
      public String getCommandHelp() {
            // Help shows only the command name, since the command takes no arguments.
            String result = "Synchronization permissions for all users";
            String newLine = System.getProperty("line.separator") + "\t";

            result += newLine + "Usage:";
            result += newLine + Commands.SyncPermissions.toString();

            return result;
      }

}
