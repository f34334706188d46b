package com.caldarix.agent.dal.contracts;

import java.util.List;

/**
 * Check-in request with the same field set as FlowAddObjectsToSourceControlParams. The public
 * capitalised field names are the JSON keys.
 */
public class FlowCheckInParams {

    public String FlowName;
    public Integer FlowID;
    public String LogicalSetName;
    public Integer LogicalSetID;
    public TWParams TWParams;
    public String Comments;
    /**
     * Sent as a string identifier. Null is sent as JSON null.
     */
    public String ChangesetId;
    /**
     * The field shares its name with its type. In type positions the simple name still resolves to
     * the type.
     */
    public ObjectsManipulationType ObjectsManipulationType;
    /**
     * Schema-grouped objects to check in. This is null until it is set.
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
        // Because of this wrapper argument, the getter and setter types differ, so bean-style
        // tools that pair them by type will not match them.
        this.DbObjects = value.FlowEnviromentDbObjects;
    }
}
