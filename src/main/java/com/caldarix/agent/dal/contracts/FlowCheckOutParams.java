package com.caldarix.agent.dal.contracts;

import java.util.List;

/**
 * Unlike the check-in and add classes, the first six fields are protected, and there is no
 * ChangesetId field. Gson still serializes protected fields.
 */
public class FlowCheckOutParams {


    protected String FlowName;
    protected Integer FlowID;
    protected String LogicalSetName;
    protected Integer LogicalSetID;
    protected TWParams TWParams;
    protected String Comments;
    /**
     * The fully qualified type is needed because the field name ObjectsManipulationType shadows
     * the simple type name in expression contexts within this class.
     */
    public com.caldarix.agent.dal.contracts.ObjectsManipulationType ObjectsManipulationType;
    /**
     * Schema-grouped objects to check out. This is null until it is set.
     */
    public List<FlowSchemaDbObjects> DbObjects;

    /**
     * Gets the value of the flowName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFlowName() {
        return FlowName;
    }

    /**
     * Sets the value of the flowName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setFlowName(String value) {
        this.FlowName = value;
    }

    /**
     * Gets the value of the flowID property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getFlowID() {
        return FlowID;
    }

    /**
     * Sets the value of the flowID property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setFlowID(Integer value) {
        this.FlowID = value;
    }

    /**
     * Gets the value of the logicalSetName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getLogicalSetName() {
        return LogicalSetName;
    }

    /**
     * Sets the value of the logicalSetName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setLogicalSetName(String value) {
        this.LogicalSetName = value;
    }

    /**
     * Gets the value of the logicalSetID property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getLogicalSetID() {
        return LogicalSetID;
    }

    /**
     * Sets the value of the logicalSetID property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setLogicalSetID(Integer value) {
        this.LogicalSetID = value;
    }

    /**
     * Gets the value of the tWParams property.
     *
     * @return possible object is {@link TWParams }
     *
     */
    public TWParams getTWParams() {
        return TWParams;
    }

    /**
     * Sets the value of the tWParams property.
     *
     * @param value allowed object is {@link TWParams }
     *
     */
    public void setTWParams(TWParams value) {
        this.TWParams = value;
    }

    /**
     * Gets the value of the comments property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getComments() {
        return Comments;
    }

    /**
     * Sets the value of the comments property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setComments(String value) {
        this.Comments = value;
    }

    /**
     * Gets the value of the objectsManipulationType property.
     *
     * @return possible object is {@link ObjectsManipulationType }
     *
     */
    public com.caldarix.agent.dal.contracts.ObjectsManipulationType getObjectsManipulationType() {
        return ObjectsManipulationType;
    }

    /**
     * Sets the value of the objectsManipulationType property.
     *
     * @param value allowed object is {@link ObjectsManipulationType }
     *
     */
    public void setObjectsManipulationType(com.caldarix.agent.dal.contracts.ObjectsManipulationType value) {
        this.ObjectsManipulationType = value;
    }

    /**
     * Gets the value of the dbObjects property.
     *
     * @return possible object is {@link List<FlowSchemaDbObjects> }
     *
     */
    public List<FlowSchemaDbObjects> getDbObjects() {
        return DbObjects;
    }

    /**
     * Sets the value of the dbObjects property.
     *
     * @param value allowed object is {@link FlowEnviromentDbObjects }
     *
     */
    public void setDbObjects(FlowEnviromentDbObjects value) {
        this.DbObjects = value.FlowEnviromentDbObjects;
    }
}
