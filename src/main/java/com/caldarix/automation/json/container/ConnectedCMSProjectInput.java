/*
 * Input form of a connected CMS project, with a nullable id, a type code and details.
 */
package com.caldarix.automation.json.container;

public class ConnectedCMSProjectInput
{
	public Integer id;
	public String name;
	public int type;
	public CMSDetailsInput details;
}
