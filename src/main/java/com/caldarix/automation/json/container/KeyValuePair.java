/*
 * Pairs an integer key with a string value.
 */
package com.caldarix.automation.json.container;

public class KeyValuePair
{
	public int key;

	public String value;
}
