package com.caldarix.agent.dal.contracts;

/**
 * Holds a job name and an environment, package and project, each by id and name. It also holds a
 * label and a baseline label, likewise by id and name, plus two option values. Every field has a
 * plain getter and setter that validate and derive nothing, so any mix of ids and names may be
 * set. The ids are boxed Integers and stay null when unset.
 */
public class UpdateDev {
	public String JobName;
	public Integer EnvId;
	public String EnvName;
	public Integer PackageId;
	public String PackageName;
	public Integer ProjectId;
	public String ProjectName;
	public Integer LabelId;
	public String LabelName;
	/**
	 * The baseline label is kept apart from LabelId and LabelName, with its own id and name.
	 */
	public Integer BaselineLabelId;
	public String BaselineLabelName;
	/**
	 * SkipCheckedOut and CreateScriptOnly are strings rather than booleans, so their text is
	 * passed on as set and not parsed here.
	 */
	public String SkipCheckedOut;
	public String CreateScriptOnly;

	public String getJobName()
	{
		return JobName;
	}

	public void setJobName(String value)
	{
		this.JobName = value;
	}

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

	public Integer getLabelId()
	{
		return LabelId;
	}

	public void setLabelId(Integer value)
	{
		this.LabelId = value;
	}

	public String getLabelName()
	{
		return LabelName;
	}

	public void setLabelName(String value)
	{
		this.LabelName = value;
	}

	public void setBaselineLabelId(Integer value) {
		this.BaselineLabelId = value;
	}
	public Integer getBaselineLabelId() {
		return BaselineLabelId;
	}

	public void setBaselineLabelName(String value) {
		this.BaselineLabelName = value;
	}
	public String getBaselineLabelName() {
		return BaselineLabelName;
	}
	public String getCreateScriptOnly() {
		return CreateScriptOnly;
	}

	public void setCreateScriptOnly(String value) {
		this.CreateScriptOnly = value;
	}

	public String getSkipCheckedOut() {
		return SkipCheckedOut;
	}

	public void setSkipCheckedOut(String value) {
		this.SkipCheckedOut = value;
	}
}
