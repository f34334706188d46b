/*
 * Converts a BackupSettings record into a readable form, turning ids into environment or type
 * names and numeric behavior codes into text. BackupSettings performs the reverse mapping. The
 * environment name is found by searching each type's environment list for a matching id.
 */
package com.caldarix.automation.json.container;

import java.util.List;

public class BackupEnvironmentSetting
{
    public String Env;
    public String EnvType;
    public String BackupBehavior;
    public String RestoreBehavior;
    public Integer SaveBackups;
    public Integer SizeBackups;
    public String StoragePath;

    public BackupEnvironmentSetting(BackupSettings backupSettings, List<EnvironmentType> availableEnvTypes, List<EnvironmentTypeInput> environmentTypes)
    {
        // With no environment types, Env and EnvType stay null, so AutoBackupSettings reads the
        // record as the general setting.
        if (environmentTypes != null)
        {
            // An envId of 0 or below means a type-wide setting; the id must exist in the given
            // lists, or get() throws NoSuchElementException.
            if (backupSettings.envId > 0)
                Env = environmentTypes.stream().filter(et -> et.Environments.stream().anyMatch(
                        env -> env.EnvironmentId.equals(backupSettings.envId)))
                        .findFirst().get()
                        .Environments.stream().filter(env -> env.EnvironmentId.equals(backupSettings.envId))
                        .findFirst().get()
                        .EnvironmentName;
            else
                EnvType = availableEnvTypes.stream().filter(et -> et.id == backupSettings.envTypeId).findFirst().get().name;
        }

        // Only the local-folder type keeps its path; any other type gives an empty path, which
        // BackupSettings reads back as file server.
        if ("AgentLocalFolder".equals(backupSettings.backupStorageSettings.backupStorageType))
            StoragePath = backupSettings.backupStorageSettings.storagePath;
        else
            StoragePath = "";

        SaveBackups = backupSettings.backupsToKeep;
        SizeBackups = backupSettings.sizeToKeep;
        // Codes outside 1 to 3 leave BackupBehavior null; restore code 2 has no case, so it leaves
        // RestoreBehavior null.
        switch (backupSettings.backupBehavior)
        {
            case 1:
                BackupBehavior = "Create";
                break;
            case 2:
                BackupBehavior = "Use policy";
                break;
            case 3:
                BackupBehavior = "Don't create";
                break;
        }
        switch (backupSettings.restoreBehavior)
        {
            case 1:
                RestoreBehavior = "Restore";
                break;
            case 3:
                RestoreBehavior = "Don't restore";
                break;
        }
    }
}
