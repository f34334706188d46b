/*
 * Holds a report's absolute and relative links, descriptive names and optional environment, flow
 * and job ids.
 */
package com.caldarix.agent.dal.contracts;

public class ReportLink {
    public String Link;
    public String RelativeLink;
    public String ReportOperationType;
    public String LabelName;
    public String SchemaName;
    public String EnvironmentName;
    public String Title;
    public String ReportType;
    /**
     * These ids are boxed Integers, so a missing id stays null rather than 0.
     */
    public Integer EnvId;
    public Integer FlowId;
    public Integer JobId;


    public String getReportType()
    {
        return ReportType;
    }

    public String getLink()
    {
        return Link;
    }
    }
