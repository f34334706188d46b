/*
 * Links a mapped object to its assigned Tag and to the object it inherited from.
 */
package com.caldarix.automation.json.container;

public class ObjectTag
{
    public ObjectTypeMapping mappingObject;
    public Tag assignedTag;
    public ObjectTypeMapping inheritedFromObject;
}
