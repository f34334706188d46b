/*
 * Prints a usage block for every command and then an options table, and then ends the process. For
 * each command other than the help and version aliases, it builds an instance through
 * ICommand.buildCommand from a map holding only the command type. It then prints that command's
 * getCommandHelp text followed by the shared SSL and login fragments. Last, it lists every
 * Properties constant except CommandType with its description, and calls System.exit(0), so
 * execute never returns to its caller.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.CommonFunctions;
import com.caldarix.agent.client.Parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HelpCommand implements ICommand {
    @Override
    public CommandValidationResult validate() {
        // Help takes no parameters, so validation always succeeds with an empty message.
        return new CommandValidationResult(true,"");
    }

    @Override
    public void buildParmas() {

    }

    @Override
    public CommandExecutionResult execute() {
        List<Commands> possibleValues = Arrays.asList(Commands.class.getEnumConstants());
       
        // The list is sorted by each constant's text rather than by declaration order, so command
        // blocks appear alphabetically. Sorting in place works here because Arrays.asList allows
        // set, which sort uses, even though the list cannot change size.
        java.util.Collections.sort(possibleValues, new Comparator<Commands>() {
            @Override
            public int compare(Commands o1, Commands o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        Map<Properties, String> commandParams = null;
        
        String CommandUsage = "";
        String format = "\t%s %s %s%n";
        // Server is shown as required, and the authentication type, user name and password are
        // grouped in brackets as optional. Each one prints as the option followed by a quoted
        // placeholder built from the constant's name.
        String MandatoryLogin =  String.format("%s \"<%s>\" [%s \"<%s>\" %s \"<%s>\" %s \"<%s>\"]", 
                Properties.Server, Properties.Server.name(),
                Properties.AuthType, Properties.AuthType.name(),
                Properties.UserName, Properties.UserName.name(),
                Properties.Password, Properties.Password.name());
        
        String OptionalSSL = String.format("[%s \"<%s>\"]", 
                Properties.UseSSL, Properties.UseSSL.name());

        for (Commands commandEnum : possibleValues) {
            // Help and version aliases have no usage block of their own. Building a
            // HelpCommand here would also be pointless, since its execute calls System.exit.
            if (commandEnum.equals(Commands.H) ||
                    commandEnum.equals(Commands.Help) ||
                    commandEnum.equals(Commands.Q) ||
                    commandEnum.equals(Commands.V) ||
                    commandEnum.equals(Commands.Version))
                continue;
            try {
                // A new map is made on each pass so the previous command type never carries over.
                // With only one entry, buildCommand skips its parameter logging, which only
                // happens for more than one entry.
                commandParams = new Parser.HashMapWrap();
                commandParams.put(Properties.CommandType, commandEnum.toString());
                // If building the command throws, nothing has been printed yet and the catch below
                // skips it. If getCommandHelp throws, the heading line has already been printed
                // without a usage line.
                ICommand command = ICommand.buildCommand(commandParams);
                System.out.println(CommonFunctions.splitCamelCaseString(commandEnum.name()));
                CommandUsage = command.getCommandHelp();
                // For CreateManifestFile, the SSL and login fragments are wrapped in one more pair
                // of brackets, which marks the whole connection part as optional.
                if (commandEnum.equals(Commands.CreateManifestFile))
                    System.out.printf("\t%s [ %s %s ]%n", CommandUsage, OptionalSSL, MandatoryLogin);
                else
                    System.out.printf(format, CommandUsage, OptionalSSL, MandatoryLogin);
                System.out.println();
                
            } catch (Exception ex) {

            }
        }
        
        // The same variable is reused with a 40-character left-justified first column, which lines
        // up the option descriptions.
        format = "\t%-40s%s%n";
        
        // Reaching the enum class through CommandType's declaring class yields every Properties
        // constant in declaration order, and the sort below then reorders them by text.
        List<Properties> possibleProperties = Arrays.asList(Properties.CommandType.getDeclaringClass().getEnumConstants());
        
        java.util.Collections.sort(possibleProperties, new Comparator<Properties>() {
            @Override
            public int compare(Properties o1, Properties o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        System.out.println("OPTIONS:");
        for (Properties prop : possibleProperties) {
            // CommandType selects the command itself and is not a user option, so it is left out
            // of the table.
            if (prop.equals(Properties.CommandType))
               continue;
            System.out.printf(format, prop.toString(), Properties.GetDescription(prop));
        }

        // The process ends here, so the null return below is never reached and executeCommand
        // never sees it.
        System.exit(0);
        return null;
    }

    @Override
    public List<List<Properties>> getPropertiesList() {
        return Collections.emptyList();
    }

    @Override
    public String getCommandHelp() {        
        return "Prints this help display";
    }

}
