/*
 * A command with no keys that always passes validation and, when executed, ends the process with
 * exit status 0.
 */
package com.caldarix.agent.client.commands;

import java.util.Collections;
import java.util.List;

public class VersionCommand implements ICommand {

    @Override
    public CommandValidationResult validate() {
        return new CommandValidationResult(true, "");
    }

    @Override
    public void buildParmas() {

    }

    @Override
    public CommandExecutionResult execute() {

        // Exits before returning, so the null below is never handed back.
        System.exit(0);
        return null;
    }

    public List<List<Properties>> getPropertiesList() {
        return Collections.emptyList();
    }

    public String getCommandHelp() {
        return "Prints CaldaRix Agent version";
    }


}
