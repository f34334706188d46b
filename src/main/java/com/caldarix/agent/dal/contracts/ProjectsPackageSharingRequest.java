/*
 * Holds the source and target project names, the source and target package names, and two integer
 * settings. Each value sits in a public field and is also reached through a getter and setter.
 * Nothing is validated or defaulted, so unset strings stay null and unset ints read as 0.
 */
package com.caldarix.agent.dal.contracts;

public class ProjectsPackageSharingRequest {
    public String SourceProj;
    public String TargetProj;
    public String SourcePackage;
    public String TargetPackage;
    /**
     * Direction and VersionLevel are plain ints with no range check here, so any int passes
     * through unchanged.
     */
    public int Direction;
    public int VersionLevel;

    public String getSourceProj()
    {
        return SourceProj;
    }

    public String getTargetProject()
    {
        return TargetProj;
    }

    public String getTargetPackage()
    {
        return TargetPackage;
    }

    public String getSourcePackage()
    {
        return SourcePackage;
    }

    public int getDirection()
    {
        return Direction;
    }
    public int getVersionLevel() {
        return VersionLevel;
    }

    public void setSoureProject(String sourceProj) {
        SourceProj = sourceProj;
    }

    public void setTargetProject(String targetProj) {
        TargetProj = targetProj;
    }

    public void setTargetPackage(String targetPackage) {
        TargetPackage = targetPackage;
    }

    public void setSourcePackge(String sourcePackage) {
        SourcePackage = sourcePackage;
    }

    public void setDirection(int direction) {
        Direction = direction;
    }

    public void setVersionLevel(int versionLevel) {
        VersionLevel = versionLevel;
    }

}
