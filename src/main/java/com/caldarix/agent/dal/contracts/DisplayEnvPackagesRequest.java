/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.caldarix.agent.dal.contracts;

public class DisplayEnvPackagesRequest  {
}
