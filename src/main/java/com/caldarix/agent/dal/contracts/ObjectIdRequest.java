/*
 * Request naming a script by project, package and script name; unlike most sibling contracts, its
 * field names start in lower case, which changes their serialized keys.
 */
package com.caldarix.agent.dal.contracts;

public class ObjectIdRequest {

    public String projectName;
    public String packageName;
    public String scriptName;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String value) {
        this.projectName = value;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String value) {
        this.packageName = value;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String value) {
        this.scriptName = value;
    }

}
