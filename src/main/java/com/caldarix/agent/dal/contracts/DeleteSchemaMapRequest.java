/*
 * Carries source and target project names as public String fields, with an empty constructor.
 * getSourceProj and setSoureProject are the accessors that read and write SourceProject.
 */
package com.caldarix.agent.dal.contracts;

//delete the schema mapping betwen two given projects

public class DeleteSchemaMapRequest {
    
    public String SourceProject;
    public String TargetProject;

    public  DeleteSchemaMapRequest(){};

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
