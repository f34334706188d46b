/*
 * Status and progress of one queued job as read back from the service, with nested per-task
 * processing messages, job parameters and report links. Most fields are read directly; getters
 * cover only those shown below.
 */
package com.caldarix.agent.dal.contracts;

import java.util.List;

public class JobExecutionData {

    public String CreatedBy;
    /**
     * CreatedOn, EndedOn, StartedOn and ExecutionDuration are held as Long numbers, not dates;
     * their unit is whatever the sender uses.
     */
    public Long CreatedOn;
    public Long EndedOn;
    public String EnvironmentNames;
    public Long ExecutionDuration;
    public List<JobParam> JobParams;
    public Integer JobQId;
    public String JobStatusMessage;
    public Integer PercentageComplete;
    public List<JobTaskProccessData> ProcessingData;
    public String ProjectName;
    public List<ReportLink> ReportLinks;
    public Long StartedOn;
    /**
     * Mapped from JSON through JobStatus's numeric serialized names, e.g. "5" becomes COMPLETE.
     */
    public JobStatus Status;
    public String Title;

    public Integer getJobQId() {
        return JobQId;
    }

    public JobStatus getStatus() {
        return Status;
    }

    public Integer getPercentageComplete() {
        return PercentageComplete;
    }

    public String getJobStatusMessage() {
        return JobStatusMessage;
    }

    public List<JobTaskProccessData> getProcessingData() {
        return ProcessingData;
    }

    public List<ReportLink> getReportLinks() {return ReportLinks; }
}
