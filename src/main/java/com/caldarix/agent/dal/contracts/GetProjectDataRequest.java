package com.caldarix.agent.dal.contracts;

/**
 * Names a project by ProjectId or ProjectName. Null values are sent as JSON null.
 */
public class GetProjectDataRequest {

    /**
     * Boxed so an unset id stays null rather than 0, leaving ProjectName to name the project.
     */
    public Integer ProjectId;
    public String ProjectName;

    public void setProjectId(Integer value) {
        ProjectId = value;
    }

    public void setProjectName(String value) {
        ProjectName = value;
    }
}
