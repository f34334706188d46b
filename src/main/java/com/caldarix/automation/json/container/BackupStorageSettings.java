/*
 * Names where backups are stored and the path used for local-folder storage.
 */
package com.caldarix.automation.json.container;

public class BackupStorageSettings
{
    public String backupStorageType;  //values: AgentLocalFolder, FileServer
    public String storagePath;
}
