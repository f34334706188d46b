/*
 * Holds a tag type's nullable id and its name as public fields.
 */
package com.caldarix.automation.json.container;

public class TagType {
    public Integer id;
    public String name;
}
