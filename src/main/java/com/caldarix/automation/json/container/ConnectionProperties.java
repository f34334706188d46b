/*
 * Holds connection settings as string pairs, plus an optional vault id, vault name and vault
 * configuration map.
 */
package com.caldarix.automation.json.container;

import java.util.HashMap;

public class ConnectionProperties
{
	public HashMap<String, String> Properties = new HashMap<String, String>();

	public Integer VaultId;
	public String VaultName;
	public HashMap<String, Object> Vault = null;
}
