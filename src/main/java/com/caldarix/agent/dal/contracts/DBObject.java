package com.caldarix.agent.dal.contracts;

public class DBObject 
{
    public String Name;
    public DBObjectTypes Type;
    public OperationType OperationType;

    /**
     * @return the Name
     */
    public String getName() {
        return Name;
    }

    /**
     * @param value the Name to set
     */
    public void setName(String value) {
        this.Name = value;
    }

    /**
     * @return the Type
     */
    public DBObjectTypes getType() {
        return Type;
    }

    /**
     * @param value the Type to set
     */
    public void setType(DBObjectTypes value) {
        this.Type = value;
    }

    /**
     * @return the OperationType
     */
    public OperationType getOperationType() {
        return OperationType;
    }

    /**
     * @param value the OperationType to set
     */
    public void setOperationType(OperationType value) {
        this.OperationType = value;
    }

    /**
     * Only Name is checked, and only for null. An empty name passes, and Type and OperationType
     * may still be null.
     */
    public boolean validate()
    {
        if(Name == null)
        {
            return false;
        }
        return true;
    } 
}
