/*
 * Wraps inner details with a last-modified string, as received in input.
 */
package com.caldarix.automation.json.container;

public class CMSDetailsInput
{
	public InnerDetailsInput details;
    public String lastModified;
}
