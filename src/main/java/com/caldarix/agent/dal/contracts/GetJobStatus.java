package com.caldarix.agent.dal.contracts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the field directly. The empty type name makes this an anonymous type under the
 * GetJobStatus root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "jobQId"
})
@XmlRootElement(name = "GetJobStatus")
public class GetJobStatus {

    // The job queue ID to look up. It is null if not set.
    protected Integer jobQId;

    /**
     * Gets the value of the jobQId property.
     *
     * @return possible object is {@link Integer}
     *
     */
    public Integer getJobQId() {
        return jobQId;
    }

    /**
     * Sets the value of the jobQId property.
     *
     * @param value allowed object is {@link Integer}
     *
     */
    public void setJobQId(Integer value) {
        this.jobQId = value;
    }

}
