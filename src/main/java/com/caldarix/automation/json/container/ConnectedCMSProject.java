/*
 * Describes a connected CMS project by id, name, CMS id and type, and a query-management flag.
 */
package com.caldarix.automation.json.container;

public class ConnectedCMSProject
{
	public String id;
	public String name;
	public int cmsId;
	public int cmsType;
	public String cmsTypeName;
	public boolean isManagedQueries;
}
