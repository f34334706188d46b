package com.caldarix.agent.dal.contracts;

/**
 * Label request whose public capitalised fields map one to one onto JSON keys through Gson field
 * serialization.
 */
public class FlowApplyLabelParams {


    public String FlowName;
    public TWParams TWParams;
    /**
     * Flow and logical set can each be given by name or by ID. All of these are boxed, so an unset
     * value is null.
     */
    public Integer FlowID;
    public String LogicalSetName;
    public Integer LogicalSetID;
    public String NewLabelName;
    public String NewLabelDescription;
    /**
     * The field name is spelled OveridIfExists and must stay that way, because Gson uses it as the
     * JSON key. It is boxed, so null means not specified rather than false.
     */
    public Boolean OveridIfExists;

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
     * Gets the value of the newLabelName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getNewLabelName() {
        return NewLabelName;
    }

    /**
     * Sets the value of the newLabelName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setNewLabelName(String value) {
        this.NewLabelName = value;
    }

    /**
     * Gets the value of the newLabelDescription property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getNewLabelDescription() {
        return NewLabelDescription;
    }

    /**
     * Sets the value of the newLabelDescription property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setNewLabelDescription(String value) {
        this.NewLabelDescription = value;
    }

    /**
     * Gets the value of the overidIfExists property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean isOveridIfExists() {
        return OveridIfExists;
    }

    /**
     * Sets the value of the overidIfExists property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setOveridIfExists(Boolean value) {
        this.OveridIfExists = value;
    }
}
