/*
 * Holds one key-value string pair of additional input properties.
 */
package com.caldarix.automation.json.container;

public class AdditionalPropertiesInput 
{
	public String Key;
	public String Value;
}
