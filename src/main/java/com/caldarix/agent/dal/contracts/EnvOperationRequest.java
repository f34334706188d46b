/*
 * Base request naming an environment and its project, each by Integer id or String name, as public
 * fields with matching accessors. EnvDateOperationRequest extends it, and ViewLabelsCommand sends
 * it to getEnvLabels.
 */
package com.caldarix.agent.dal.contracts;

public class EnvOperationRequest  {
    /**
     * The Integer ids stay null when only names are set.
     */
    public Integer EnvId;
    public String EnvName;
    public Integer ProjectId;
    public String ProjectName;
    
    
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
