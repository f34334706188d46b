/*
 * One processing message recorded for a task in a job: its status, order, message text and message
 * kind, plus a link to a raw script log.
 */
package com.caldarix.agent.dal.contracts;

public class JobTaskProccessData {

    public Integer Id;
    public Integer JobQId;
    public Integer TaskOrder;
    public Long Occurrence;
    public JobStatus Status;
    public String Message;
    /**
     * Tells whether Message is plain text or a link, so readers can choose how to show it.
     */
    public JobProccessMessageType MessageType;
    public String ScriptExecutionLogRawLink;


    public String getMessage() {
        return Message;
    }

    public JobProccessMessageType getMessageType() {
        return MessageType;
    }

    public String getScriptExecutionLogRawLink() {
        return ScriptExecutionLogRawLink;
    }
}
