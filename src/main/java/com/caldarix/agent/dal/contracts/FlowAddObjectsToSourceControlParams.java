package com.caldarix.agent.dal.contracts;

import java.util.List;

/**
 * Request body with public fields named in the wire's capitalised form. Gson serializes the fields
 * directly, so renaming a field changes the JSON key.
 */
public class FlowAddObjectsToSourceControlParams {

    /**
     * Either FlowName or FlowID may identify the flow; both are boxed so that an unset value stays
     * null and is sent as JSON null.
     */
    public String FlowName;
    public Integer FlowID;
    /**
     * LogicalSetName and LogicalSetID are boxed and nullable in the same way as the flow name and
     * ID.
     */
    public String LogicalSetName;
    public Integer LogicalSetID;
    public TWParams TWParams;
    public String Comments;
    public String ChangesetId;
    /**
     * Both this field and its type are named ObjectsManipulationType. Inside this class the simple
     * name refers to the type in type positions.
     */
    public ObjectsManipulationType ObjectsManipulationType;
    /**
     * Holds the per-schema object lists sent with the request.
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
     * Gets the value of the ChangesetId property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getChangesetId() {
        return ChangesetId;
    }

    /**
     * Sets the value of the ChangesetId property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setChangesetId(String value) {
        this.ChangesetId = value;
    }

    /**
     * Gets the value of the objectsManipulationType property.
     *
     * @return possible object is {@link ObjectsManipulationType }
     *
     */
    public ObjectsManipulationType getObjectsManipulationType() {
        return ObjectsManipulationType;
    }

    /**
     * Sets the value of the objectsManipulationType property.
     *
     * @param value allowed object is {@link ObjectsManipulationType }
     *
     */
    public void setObjectsManipulationType(ObjectsManipulationType value) {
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
        // The getter returns List<FlowSchemaDbObjects> while this setter takes the wrapper, so
        // this pair does not form a symmetric bean property.
        this.DbObjects = value.FlowEnviromentDbObjects;
    }
}
