/*
 * Identifies a package within an environment of a project, each by Integer id or String name,
 * together with a label name and a tag name. All of these are public fields with matching getters
 * and setters. The class shares the four environment and project fields of EnvOperationRequest
 * without extending it, so the two types are not interchangeable.
 */
package com.caldarix.agent.dal.contracts;

public class EnvPackageOperation {
    
    /**
     * The ids are Integer and stay null until set; unboxing an unset one into an int throws
     * NullPointerException.
     */
    public Integer EnvId;
    public String EnvName; 
    public Integer PackageId;
    public String PackageName;
    public Integer ProjectId;
    public String ProjectName;
    public String LabelName;
    public String TagName;
    
    /**
     * @return the EnvId
     */
    public Integer getEnvId() {
        return EnvId;
    }

    /**
     * @param value the EnvId to set
     */
    public void setEnvId(Integer value) {
        this.EnvId = value;
    }

    /**
     * @return the EnvName
     */
    public String getEnvName() {
        return EnvName;
    }

    /**
     * @param value the EnvName to set
     */
    public void setEnvName(String value) {
        this.EnvName = value;
    }
    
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
    
    /**
     * Label and tag names are separate plain strings, with no check between them.
     */
    public String getLabelName()
    {
        return LabelName;
    }
    public void setLabelName(String value)
    {
        this.LabelName = value;
    }
    
    public String getTagName()
    {
        return TagName;
    }
    public void setTagName(String value)
    {
        this.TagName = value;
    }
}
