/*
 * Queues an environment upgrade job on the server and follows it until it ends. validate checks
 * the supplied keys against the key sets listed by getPropertiesList. buildParmas turns the
 * supplied values into the request held in UpgradeParams. execute sends that request, then asks
 * for the job's status every five seconds. buildParmas has to run before execute, because execute
 * reads UpgradeParams and nothing else here sets it. The returned success flag and message come
 * from the last status the server reported.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.PrepareParams;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.UpgradeEnvPackageOperation;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UpgradeCommand extends AbstractCommand implements ICommand {

    /**
     * Request built by buildParmas and sent by execute; it stays null until buildParmas has
     * succeeded.
     */
    private UpgradeEnvPackageOperation UpgradeParams;

    public UpgradeCommand(Map<Properties, String> map) {
        super(map);
    }

    /**
     * Lists every allowed combination of keys: one project key (name or id), one environment key
     * (name or id) and one of PackageName, PackageId or TagName. That gives 2 × 2 × 3 = 12 base
     * sets of three keys. The same 12 are repeated with BackupBehavior, with RestoreBehavior and
     * with both, so there are 48 sets of 3, 4 or 5 keys. A new list is built on each call.
     */
    public List<List<Properties>> getPropertiesList() {
        List<List<Properties>> PropertiesListAll = new ArrayList<>();

        // Base sets of three keys; each holds exactly one project key, one environment key and one
        // package or tag key.
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.TagName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.TagName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.TagName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.TagName)));
        // The next 12 sets add BackupBehavior as a fourth key.
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName ,Properties.BackupBehavior )));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName, Properties.BackupBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId, Properties.BackupBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId, Properties.BackupBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.TagName, Properties.BackupBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.TagName, Properties.BackupBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName, Properties.BackupBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName, Properties.BackupBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId, Properties.BackupBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId, Properties.BackupBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.TagName, Properties.BackupBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.TagName, Properties.BackupBehavior)));
        // The next 12 add RestoreBehavior as the fourth key instead.
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.TagName, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.TagName, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.TagName, Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.TagName, Properties.RestoreBehavior)));
        // The last 12 carry both behavior keys, for five keys in all.
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageName ,Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageName, Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.PackageId, Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.PackageId, Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvName, Properties.TagName, Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectName, Properties.EnvId, Properties.TagName, Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageName, Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageName, Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.PackageId, Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.PackageId, Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvName, Properties.TagName, Properties.BackupBehavior,  Properties.RestoreBehavior)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.ProjectId, Properties.EnvId, Properties.TagName, Properties.BackupBehavior,  Properties.RestoreBehavior)));

        return PropertiesListAll;
    }

    /**
     * Two-stage check: the number of supplied values is tested first against the set sizes found
     * in the 48 sets, which are 3, 4 and 5. Only when that passes are the keys themselves checked
     * against the sets.
     */
    public CommandValidationResult validate() {

        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        // A failed count result is returned unchanged, so the caller sees that result and the key
        // check is skipped.
        if (!res.isValid()){
            return res;
        }

        return validateProperties(params, getPropertiesList());
    }

    /**
     * Fills UpgradeParams from the supplied values. Any exception while preparing them is logged
     * and ends the process with exit status 1, so a failed build never returns to the caller.
     */
    public void buildParmas() {

        PrintAuthenticationMessage();

        {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Upgrade Command service Parameters");
            try {
                // All nine values are passed by position, and keys that were not supplied come
                // back from params.get as null. One call therefore covers every allowed key set;
                // for example, with ProjectId, EnvName and TagName given, the six other arguments
                // are null.
                UpgradeParams = PrepareParams.PrepareUpgrade(params.get(Properties.ProjectName), params.get(Properties.ProjectId),
                        params.get(Properties.EnvName), params.get(Properties.EnvId), params.get(Properties.PackageName),
                        params.get(Properties.PackageId), params.get(Properties.TagName), params.get(Properties.BackupBehavior), params.get(Properties.RestoreBehavior));

            } catch (Exception e) {
                AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Upgrade Command service Parameters");
                System.exit(1);
            }
        }
    }

    /**
     * Sends the upgrade request once, then polls until the job reaches an end state. FAILED,
     * ABORTED and WAIT_FOR_USER return an unsuccessful result. COMPLETE and COMPLETE_WITH_WARNINGS
     * return a successful one. CREATED, RUNNING and ABORTING keep the loop going. In each end case
     * the message is the text form of the final job data.
     */
    public CommandExecutionResult execute() {

        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        JobExecutionData serviceResult = null;
        // Position in the job's process data already written to the log, starting at 0. Each
        // logging call returns the new position, which is passed to the next logging call and to
        // the next getJobStatusNew request.
        int lastProccessDataID = 0;
        try {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Upgrade Command on Server");
            {
                // One authorized service object is made here and reused for the first request and
                // every status poll.
                ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();

                serviceResult = caldaRixTeamworkService.upgradeEnvironment(UpgradeParams);
                while (true) {
                    // A null result from the first request or from a poll leaves the loop with the
                    // success flag false.
                    if (serviceResult == null) {
                        AgentLogger.getLogger().writeWarningToLog("[CaldaRix Agent] Upgrade Command Failure:, Service result object returned null");
                        commandexecutionResult.setIsSuccessfull(false);
                        break;
                    }

                    // A status not named in the cases below matches nothing, so the loop goes on
                    // to sleep and poll again.
                    switch (serviceResult.getStatus()) {
                        case FAILED:
                        case ABORTED:
                        case WAIT_FOR_USER:
                            lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            jobExecutionDataToLog(serviceResult);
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

                        // Job still in progress: the flag stays false, the job data and any new
                        // process data are logged, and the loop waits and polls again. Here
                        // execution data is logged before process data, the reverse of the end
                        // cases.
                        case CREATED:
                        case RUNNING:
                        case ABORTING:
                            jobExecutionDataToLog(serviceResult);
                            lastProccessDataID = jobTaskProccessDataToLog(serviceResult, lastProccessDataID);
                            commandexecutionResult.setIsSuccessfull(false);
                            break;
                    }

                    try {
                        // Five seconds between polls; an interrupt is printed, the wait is cut
                        // short, and polling goes on.
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // The next status request uses the job id from the latest result and the last
                    // logged position.
                    serviceResult = caldaRixTeamworkService.getJobStatusNew(serviceResult.getJobQId(),
                            lastProccessDataID);
                }
            }
            commandexecutionResult.setMessage(jobExecutionDataToString(serviceResult));
            return commandexecutionResult;

        } catch (Exception e) {
            // Any exception, including one from a poll, ends the command as unsuccessful with a
            // message taken from that exception.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            return commandexecutionResult;
        } finally {
            // Runs after every return above. Report links are logged only when some job data was
            // received, taken from the last result held.
            if (serviceResult != null) {
                jobReportLinksToLog(serviceResult);
            }
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Upgrade Command on Server");
        }

    }

    /**
     * Builds the usage text. Parentheses with bars group alternative keys, and square brackets
     * mark the trailing keys. Each placeholder in angle brackets uses the constant's name(), and
     * the flag before it uses its toString().
     */
    public String getCommandHelp() {
        String result = "Queues A Upgrade Environment Job";
        // Platform line separator followed by a tab, so every line after the first is indented by
        // one tab.
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        result += newLine + Commands.Upgrade.toString();
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.ProjectName, Properties.ProjectName.name(), Properties.ProjectId, Properties.ProjectId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.EnvName, Properties.EnvName.name(), Properties.EnvId, Properties.EnvId.name());
        result += String.format(" (%s \"<%s>\" | %s \"<%s>\")", Properties.PackageName, Properties.PackageName.name(), Properties.PackageId, Properties.PackageId.name());
        result += String.format(" [%s \"<%s>\"]", Properties.TagName, Properties.TagName.name());
        result += String.format(" [%s \"<%s>\"]", Properties.BackupBehavior, Properties.BackupBehavior.name());
        result += String.format(" [%s \"<%s>\"]", Properties.RestoreBehavior, Properties.RestoreBehavior.name());

        return result;
    }


}
