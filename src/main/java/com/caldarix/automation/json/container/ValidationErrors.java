/*
 * Wraps one validation error message in a single public field.
 */
package com.caldarix.automation.json.container;

public class ValidationErrors {
    public String ErrorMsg;
}
