/*
 * Holds a vault's nullable id and its name as public fields.
 */
package com.caldarix.automation.json.container;

public class VaultDetails {
    public Integer ID ;
    public String Name;
}
