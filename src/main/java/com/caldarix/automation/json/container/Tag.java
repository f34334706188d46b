/*
 * Holds a tag's name, its tag type id and a nullable object mapping id.
 */
package com.caldarix.automation.json.container;

public class Tag {
    public Integer objectMappingID; // TagId
    public String name;
    public int tagTypeId;
}
