/*
 * A script path together with a flag telling whether it may be changed.
 */
package com.caldarix.automation.json.container;

public class MainScriptPath
{
	public String Path;
	public boolean IsChangeable;
}
