/*
 * Command-line entry point. It first loads the unmanaged-environment set from a classpath resource
 * and prints the version read from the manifest, which shows null when none is found. It then
 * turns the arguments into a Properties-keyed map, builds the matching command and calls
 * validateCommand, buildParmas and executeCommand in that order. Any exception along the way is
 * logged with a hint to use -help and ends the process with exit code 1.
 */
package com.caldarix.agent.client;

import com.caldarix.agent.client.commands.ICommand;
import com.caldarix.agent.client.commands.Properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class Main {

    static AgentLogger logger = null;
    static String thePath = "";
    static String labelName = "";
    static Boolean includeDeploy = false;

    final static String UNMANAGE_ENVS_FILE_NAME = "unmanageEnvs.properties";
    /**
     * Filled by loadProperties before any command runs and read by
     * CommonFunctions.ifExistInUnmanageEnvs.
     */
    public static Set<String> UnmanageEnvsSet = new HashSet();

    public static void main(String[] args) {
        loadProperties();
        System.out.println(String.format("CaldaRix Agent Tool version: %s",CommonFunctions.getManifestVersionInfo()));
        try {

            Map<Properties, String>  params = Parser.buildCollection(args);

            ICommand command = ICommand.buildCommand(params);
            command.validateCommand();
            command.buildParmas();

            command.executeCommand();

        }
        catch (Exception e){
            AgentLogger.getLogger().writeErrorToLog( e,"[CaldaRix Agent]" +"  Use the -help command to see the correct format.");
            System.exit(1);
        }

    }

    private static void loadProperties() {
        Scanner scan = null;
        InputStream input = null;
        try{
            // A missing resource gives null input. Scanner then throws, which is caught below and
            // logged, leaving the set empty.
            input = Main.class.getClassLoader().getResourceAsStream(UNMANAGE_ENVS_FILE_NAME);
            scan = new Scanner(input);
            while(scan.hasNextLine()){
                // Only lines with exactly one colon are kept, stored lower-case with the colon
                // dropped, e.g. "Prod:App1" becomes "prodapp1". Spaces around the colon are kept
                // because only the whole line is trimmed.
                String [] split = scan.nextLine().trim().split(":");
                if(split.length == 2){
                    UnmanageEnvsSet.add(split[0].toLowerCase() + split[1].toLowerCase());
                }
            }

        } catch( Exception e ){
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent]"+" Sorry, unable to find " + UNMANAGE_ENVS_FILE_NAME);
        }
        finally{
            if(scan!=null) scan.close();
            if(input!=null) {
                try {input.close();}
                catch (IOException e) {}
            }
        }
    }
}
