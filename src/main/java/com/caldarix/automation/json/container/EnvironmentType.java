/*
 * Plain data record for an environment type: its id, name, display order and a flag.
 */
package com.caldarix.automation.json.container;

public class EnvironmentType
{
	public int id;
	public String name;
	public int order;
	public boolean isRMSource;
}
