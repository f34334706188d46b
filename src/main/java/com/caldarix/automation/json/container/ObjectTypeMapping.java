/*
 * Maps an object id to an object type id under its own mapping ID.
 */
package com.caldarix.automation.json.container;

public class ObjectTypeMapping
{
    public int ID;
    public int ObjectTypeID;
    public int ObjectID;
}
