/*
 * Holds the settings of an environment backup: a name and a description, two Boolean flags, and
 * the environment and project, each given by Integer id or String name. The fields are public and
 * are also reachable through getters and setters.
 */
package com.caldarix.agent.dal.contracts;

public class BackupEnvironmentRequest
{
    public String BackupName;
    public String BackupDescription;
    /**
     * These are Boolean wrappers, so ForceBackup and SaveDeployedPackagesOnly are null, not false,
     * until set.
     */
    public Boolean ForceBackup;
    public Boolean SaveDeployedPackagesOnly;
    /**
     * Same four fields and accessors as EnvOperationRequest, but the class does not extend it, so
     * it cannot be passed where an EnvOperationRequest is expected.
     */
    public Integer EnvId;
    public String EnvName;
    public Integer ProjectId;
    public String ProjectName;
    
    /**
     * @return the BackupName
     */
    public String getBackupName() {
        return BackupName;
    }

    /**
     * @param BackupName the BackupName to set
     */
    public void setBackupName(String BackupName) {
        this.BackupName = BackupName;
    }

    /**
     * @return the BackupDescription
     */
    public String getBackupDescription() {
        return BackupDescription;
    }

    /**
     * @param BackupDescription the BackupDescription to set
     */
    public void setBackupDescription(String BackupDescription) {
        this.BackupDescription = BackupDescription;
    }

    /**
     * @return the ForceBackup
     */
    public Boolean getForceBackup() {
        return ForceBackup;
    }

    /**
     * @param ForceBackup the ForceBackup to set
     */
    public void setForceBackup(Boolean ForceBackup) {
        this.ForceBackup = ForceBackup;
    }

    /**
     * @return the SaveDeployedPackagesOnly
     */
    public Boolean getSaveDeployedPackagesOnly() {
        return SaveDeployedPackagesOnly;
    }

    /**
     * @param SaveDeployedPackagesOnly the SaveDeployedPackagesOnly to set
     */
    public void setSaveDeployedPackagesOnly(Boolean SaveDeployedPackagesOnly) {
        this.SaveDeployedPackagesOnly = SaveDeployedPackagesOnly;
    }
    
    /**
     * Returns null when no id was set; a caller that unboxes it into an int then throws
     * NullPointerException.
     */
    public Integer getEnvId() {
        return EnvId;
    }


    public void setEnvId(Integer value) {
        this.EnvId = value;
    }


    public String getEnvName() {
        return EnvName;
    }


    public void setEnvName(String value) {
        this.EnvName = value;
    }


    public Integer getProjectId() {
        return ProjectId;
    }


    public void setProjectId(Integer value) {
        this.ProjectId = value;
    }


    public String getProjectName() {
        return ProjectName;
    }


    public void setProjectName(String value) {
        this.ProjectName = value;
    }
    
}
