package com.caldarix.agent.dal.contracts;

/**
 * Restore request for one environment. The backup is given by BackupId or BackupName, the
 * environment by EnvId or EnvName, and the project by ProjectId or ProjectName.
 */
public class RestoreEnvironmentRequest
{
    /**
     * Boxed, like EnvId and ProjectId, so an id left unset stays null instead of 0 and its name
     * can be given instead.
     */
    public Integer BackupId;
    public String BackupName;
    /**
     * Boolean rather than boolean, so a flag never set stays null instead of reading as false.
     */
    public Boolean ForceSetver;
    public Boolean RestoreDeployedPackagesOnly;
    public Integer EnvId;
    public String EnvName;
    public Integer ProjectId;
    public String ProjectName;

    public void setBackupId(Integer value) {
        this.BackupId = value;
    }

    public void setBackupName(String value) {
        this.BackupName = value;
    }

    public void setForceSetver(Boolean value) {
        this.ForceSetver = value;
    }

    public void setRestoreDeployedPackagesOnly(Boolean value) {
        this.RestoreDeployedPackagesOnly = value;
    }

    public void setEnvId(Integer value) {
        this.EnvId = value;
    }

    public void setEnvName(String value) {
        this.EnvName = value;
    }

    public void setProjectId(Integer value) {
        this.ProjectId = value;
    }

    public void setProjectName(String value) {
        this.ProjectName = value;
    }
}
