/*
 * Builds the numeric backup record from a readable BackupEnvironmentSetting. It looks up an
 * environment id by name or a type id by type name, and maps behavior text to codes 1 to 3. It
 * also picks the storage type according to whether a path is given.
 */
package com.caldarix.automation.json.container;

import java.util.List;

public class BackupSettings
{
    public int envId;  //Environment id
    public int envTypeId;  //Environment type id
    public BackupStorageSettings backupStorageSettings;
    public Integer backupsToKeep;
    public Integer sizeToKeep;
    public int backupBehavior;
    public int restoreBehavior;

    public BackupSettings(BackupEnvironmentSetting backupEnvironmentSetting, List<EnvironmentTypeInput> environmentTypes, List<EnvironmentType> availableEnvTypes)
    {
        // Env takes priority over EnvType, and when neither is set both ids stay 0; a name that is
        // not found makes get() throw NoSuchElementException.
        if (backupEnvironmentSetting.Env != null)
            envId = environmentTypes.stream().filter(et -> et.Environments.stream().anyMatch(
                    env -> env.EnvironmentName.equals(backupEnvironmentSetting.Env)))
                    .findFirst().get()
                    .Environments.stream().filter(env -> env.EnvironmentName.equals(backupEnvironmentSetting.Env))
                    .findFirst().get()
                    .EnvironmentId;
        else if (backupEnvironmentSetting.EnvType != null)
            envTypeId = availableEnvTypes.stream().filter(et -> et.name.equals(backupEnvironmentSetting.EnvType)).findFirst().get().id;

        backupsToKeep = backupEnvironmentSetting.SaveBackups;
        sizeToKeep = backupEnvironmentSetting.SizeBackups;
        // Matching is exact and case-sensitive: unknown text leaves the code at 0, and a null
        // string makes the switch throw NullPointerException.
        switch (backupEnvironmentSetting.BackupBehavior)
        {
            case "Create":
                backupBehavior = 1;
                break;
            case "Use policy":
                backupBehavior = 2;
                break;
            case "Don't create":
                backupBehavior = 3;
                break;
        }
        switch (backupEnvironmentSetting.RestoreBehavior)
        {
            case "Restore":
                restoreBehavior = 1;
                break;
            case "Don't restore":
                restoreBehavior = 3;
                break;
        }
        backupStorageSettings = new BackupStorageSettings();
        // A non-empty path selects local-folder storage and keeps that path; a null or empty path
        // selects file server with an empty path.
        if(backupEnvironmentSetting.StoragePath != null && !backupEnvironmentSetting.StoragePath.isEmpty())
        {
            backupStorageSettings.backupStorageType = "AgentLocalFolder";
            backupStorageSettings.storagePath = backupEnvironmentSetting.StoragePath;
        } else {
            backupStorageSettings.backupStorageType = "FileServer";
            backupStorageSettings.storagePath = "";
        }
    }
}
