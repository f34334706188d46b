/*
 * Holds an environment, a package and a project, each by both id and name, plus a script type,
 * with a getter and setter per field. The ids are boxed Integers, so an unset id is null. Nothing
 * here checks that an id and a name agree or that either one is present.
 */
package com.caldarix.agent.dal.contracts;

public class RunPackageDev {
	public Integer EnvId;
	public String EnvName;
	public Integer PackageId;
	public String PackageName;
	public Integer ProjectId;
	public String ProjectName;
	/**
	 * ScriptType is free text, and no set of allowed values is enforced here.
	 */
	public String ScriptType;
	
	
   public Integer getEnvId()
	{
		return EnvId;
	}

	public void setEnvId(Integer value)
	{
		this.EnvId = value;
	}

	public String getEnvName()
	{
		return EnvName;
	}

	public void setEnvName(String value)
	{
		this.EnvName = value;
	}

	public Integer getPackageId()
	{
		return PackageId;
	}

	public void setPackageId(Integer value)
	{
		this.PackageId = value;
	}

	public String getPackageName()
	{
		return PackageName;
	}

	public void setPackageName(String value)
	{
		this.PackageName = value;
	}

	public Integer getProjectId()
	{
		return ProjectId;
	}

	public void setProjectId(Integer value)
	{
		this.ProjectId = value;
	}

	public String getProjectName()
	{
		return ProjectName;
	}

	public void setProjectName(String value)
	{
		this.ProjectName = value;
	}

	public String getScriptType()
	{
		return ScriptType;
	}

	public void setScriptType(String value)
	{
		this.ScriptType = value;
	}
}
