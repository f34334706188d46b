/*
 * Declares a type with no fields or methods.
 */
package com.caldarix.automation.json.container;

public class DBType
{
}
