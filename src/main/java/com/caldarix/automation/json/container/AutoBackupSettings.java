/*
 * Splits backup entries into one general setting and a list of per-environment or per-type
 * settings, converting each through BackupSettings.
 */
package com.caldarix.automation.json.container;

import java.util.ArrayList;
import java.util.List;

public class AutoBackupSettings
{
    public BackupSettings backupRestoreSettings;
    public List<BackupSettings> envBackupRestoreSettings;

    public AutoBackupSettings(List<BackupEnvironmentSetting> backupSettings, List<EnvironmentTypeInput> environmentTypes, List<EnvironmentType> availableEnvTypes)
    {
        envBackupRestoreSettings = new ArrayList<>();
        for(BackupEnvironmentSetting backup : backupSettings)
        {
            // An entry naming neither an environment nor a type is the general one; if several do,
            // the last one seen replaces the others.
            if (backup.Env == null && backup.EnvType == null)
                this.backupRestoreSettings = new BackupSettings(backup, environmentTypes, availableEnvTypes);
            else
                envBackupRestoreSettings.add(new BackupSettings(backup, environmentTypes, availableEnvTypes));
        }
    }
}
