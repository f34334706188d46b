/*
 * Queues a package job for a project and follows it to a final status. buildParmas must run before
 * execute, because it fills the project name, a "true"/"false" warnings flag and the optional
 * folder from params. execute first uploads every regular file under that folder and passes their
 * relative names to Package. It then polls getJobStatusNew every five seconds, carrying forward
 * the last process-data id returned by the logging helper. Job statuses map to success or failure,
 * and report links are logged whenever a job result was received.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Uploads the files of a scripts folder, when one is given, and queues a package job for the
 * project; the job is polled until it reaches a final status.
 */
public class PackageCommand extends AbstractCommand implements ICommand {

    public PackageCommand(Map<Properties, String> map) {
        super(map);
    }

    /**
     * Filled from params by buildParmas; null until then.
     */
    private String projectName;
    /**
     * Always "true" or "false" once buildParmas has run, and sent as text to Package.
     */
    private String ignoreScriptWarnings;
    /**
     * Null when PathToScriptsFolder was not given, which skips the upload step.
     */
    private String scriptsFolder;

    @Override
    public List<List<Properties>> getPropertiesList() {
        List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.ProjectName);
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true, Properties.IgnoreScriptWarnings);
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true, Properties.PathToScriptsFolder);
        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        // The parameter count is checked first; the property names are checked only once the count
        // fits.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (!res.isValid()) {
            return res;
        }
        return validateProperties(params, getPropertiesList());
    }

    @Override
    public void buildParmas() {
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Package Command service Parameters");
        projectName = params.get(Properties.ProjectName);
        // y, yes or true (any case) ignore script warnings; anything else, or no value, does not.
        String ignore = params.get(Properties.IgnoreScriptWarnings);
        // For example, "YES" lowercases to "yes" and gives "true", while "no" or a missing switch
        // gives "false". matches covers the whole string, so "yesplease" gives "false".
        ignoreScriptWarnings = String.valueOf(ignore != null && ignore.toLowerCase().matches("y|yes|true"));
        scriptsFolder = params.get(Properties.PathToScriptsFolder);
    }

    @Override
    public CommandExecutionResult execute() {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        JobExecutionData serviceResult = null;
        int lastProccessDataID = 0;
        try {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Package Command on Server");
            ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
            // Stays null when there is no folder, and Package is then called with no file list.
            String[] files = null;
            if (scriptsFolder != null) {
                // Every file under the folder (schema subfolders and Package.json) is uploaded, and
                // the job gets their names relative to the folder, with '/' separators.
                Path root = Paths.get(scriptsFolder);
                List<Path> paths;
                // try-with-resources closes the directory stream that Files.walk keeps open.
                try (Stream<Path> walk = Files.walk(root)) {
                    // Directories are dropped and the paths sorted, so uploads and names follow
                    // one fixed order for a given folder.
                    paths = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                }
                List<String> names = new ArrayList<String>();
                for (Path path : paths) {
                    AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Uploading file " + path);
                    // The full local path is uploaded. An upload that throws lands in the catch
                    // block below, and no job is queued.
                    caldaRixTeamworkService.UploadFileToFiles(path.toString(), projectName, null);
                    // For example, with root C:\s and file C:\s\HR\01.sql on Windows, this yields
                    // HR/01.sql.
                    names.add(root.relativize(path).toString().replace(File.separatorChar, '/'));
                }
                files = names.toArray(new String[0]);
            }
            serviceResult = caldaRixTeamworkService.Package(projectName, ignoreScriptWarnings, files);
            while (true) {
                // A null result, from the first call or from any poll, leaves the loop as a
                // failure.
                if (serviceResult == null) {
                    AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Package Command Failure:, Service result object returned null");
                    commandexecutionResult.setIsSuccessfull(false);
                    break;
                }
                switch (serviceResult.getStatus()) {
                    case FAILED:
                    case ABORTED:
                    // WAIT_FOR_USER also counts as a failure here and ends polling instead of
                    // waiting.
                    case WAIT_FOR_USER:
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(false);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;
                    case COMPLETE:
                    case COMPLETE_WITH_WARNINGS:
                        // Any remaining process data is logged before the job summary, and the
                        // summary text becomes the result message.
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        jobExecutionDataToLog(serviceResult);
                        commandexecutionResult.setIsSuccessfull(true);
                        commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
                        return commandexecutionResult;
                    case CREATED:
                    case RUNNING:
                    case ABORTING:
                        // In-progress states log the job first and then new process data, keeping
                        // the returned id for the next poll. A status that matches no case also
                        // just polls again.
                        jobExecutionDataToLog(serviceResult);
                        lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                        commandexecutionResult.setIsSuccessfull(false);
                        break;
                }
                try {
                    // Waits five seconds between polls, with no limit on their number; an
                    // interrupt is only printed and polling goes on.
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // The last process-data id is sent with the job queue id on each poll;
                // serviceResult is non-null here because the null case broke out.
                serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(), lastProccessDataID);
            }
            // Reached only through the null-result break above.
            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
        } catch (Exception e) {
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
        } finally {
            if (serviceResult != null) {
                // Also runs after the returns inside the loop, so links are logged for every
                // result received, final or not.
                jobReportLinksToLog(serviceResult);
            }
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Package Command on Server");
        }
        return commandexecutionResult;
    }

    @Override
    public String getCommandHelp() {
        String result = "Queues A Package Job For A Project";
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        result += newLine + Commands.Package.toString();
        result += String.format(" %s \"<%s>\"", Properties.ProjectName, Properties.ProjectName.name());
        result += String.format(" [%s \"<%s>\"]", Properties.IgnoreScriptWarnings, Properties.IgnoreScriptWarnings.name());
        result += String.format(" [%s \"<%s>\"]", Properties.PathToScriptsFolder, Properties.PathToScriptsFolder.name());
        return result;
    }

}
