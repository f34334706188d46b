package com.caldarix.agent.dal.contracts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getJobStatusResult"
})
@XmlRootElement(name = "GetJobStatusResponse")
public class GetJobStatusResponse {

    // nillable means a missing result is written as an explicit xsi:nil element rather than being
    // left out.
    @XmlElement(name = "GetJobStatusResult", nillable = true)
    protected JobExecutionData getJobStatusResult;

    /**
     * Gets the value of the getJobStatusResult property.
     *
     * @return possible object is {@link JobExecutionData}
     *
     */
    public JobExecutionData getGetJobStatusResult() {
        return getJobStatusResult;
    }

    /**
     * Sets the value of the getJobStatusResult property.
     *
     * @param value allowed object is {@link JobExecutionData}
     *
     */
    public void setGetJobStatusResult(JobExecutionData value) {
        this.getJobStatusResult = value;
    }

}
