/*
 * Declares an empty class with no fields or behaviour.
 */
package com.caldarix.automation.json.container;

public class ProjectBackup
{
}
