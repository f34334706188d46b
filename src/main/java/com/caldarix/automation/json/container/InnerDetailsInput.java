/*
 * Wraps a single server path value in its own object.
 */
package com.caldarix.automation.json.container;

public class InnerDetailsInput
{
	public String SERVER_PATH;
}
