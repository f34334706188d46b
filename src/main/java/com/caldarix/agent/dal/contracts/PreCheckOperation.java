/*
 * Identifies the package and project for a pre-check, each by both numeric id and name. All fields
 * are boxed, so unset ones stay null.
 */
package com.caldarix.agent.dal.contracts;

public class PreCheckOperation {

    public Integer PackageId;
    public String PackageName;
    public Integer ProjectId;
    public String ProjectName;

    public Integer getPackageId() {
        return PackageId;
    }

    public void setPackageId(Integer value) {
        this.PackageId = value;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String value) {
        this.PackageName = value;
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
