/*
 * Deployment options whose defaults come from field initialisers, so a freshly constructed
 * instance already holds them.
 */
package com.caldarix.automation.json.container;

public class ProjectDeployOptions
{
	public Integer FileModelId = 1;
	public Integer SaveEncoding = 1255;
	public boolean SkipPostValidation = true;
	public boolean SkipPreValidation = false;
	public String SourceControlFolder = "";
	public Integer SourceControlPathType = 0;
	
	public ProjectDeployOptions() {}
}
