/*
 * Same shape as DeleteSchemaMapRequest: two public project-name fields, an empty constructor, and
 * getSourceProj and setSoureProject for SourceProject.
 */
package com.caldarix.agent.dal.contracts;

public class DisplaySchemaMapRequest {
    
    public String SourceProject;
    public String TargetProject;

    public  DisplaySchemaMapRequest(){};

    public String getSourceProj() {
        return SourceProject;
    }

    public String getTargetProject() {
        return TargetProject;
    }
    
    public void setSoureProject(String SourceProject) {
        this.SourceProject = SourceProject;
    }
    
    public void setTargetProject(String TargetProject) {
        this.TargetProject = TargetProject;
    }
}
