/*
 * Describes a template type: its id, name, description, active flag and the database type codes it
 * applies to.
 */
package com.caldarix.automation.json.container;

public class TemplateType {
    public int[] dbTypes;
    public String description;
    public int id;
    public boolean isActive;
    public String name;
}
