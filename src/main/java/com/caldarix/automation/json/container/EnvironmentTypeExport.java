/*
 * Exported form of an environment type, built by copying id, name and order from an
 * EnvironmentType, with an empty environment list.
 */
package com.caldarix.automation.json.container;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentTypeExport
{
	public int id;
	public String name;
	public int order;
	public int flowType;
	public boolean isTest;
	public List<EnvironmentExport> environments;
	
	public EnvironmentTypeExport() {}
	
	public EnvironmentTypeExport(EnvironmentType envType)
	{
		this.id = envType.id;
		this.name = envType.name;
		this.order = envType.order;
		this.flowType = 0;
		// isTest is true only for the name PreRun, in any letter case; a null name throws
		// NullPointerException here.
		this.isTest = name.equalsIgnoreCase("PreRun") ? true : false;
		environments = new ArrayList<EnvironmentExport>();
	}
}
