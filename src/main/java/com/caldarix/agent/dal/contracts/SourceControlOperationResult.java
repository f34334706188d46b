package com.caldarix.agent.dal.contracts;

/**
 * Pairs an error code with a message.
 */
public class SourceControlOperationResult  {
    public ErrorCodes ErrorCode;
    public String Message;
  
    public ErrorCodes getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(ErrorCodes value) {
        this.ErrorCode = value;
    }

    public String getMessage() {
        // Trims surrounding whitespace from the message, and a null message throws
        // NullPointerException.
        return Message.trim();
    }

    public void setMessage(String value) {
        this.Message = value;
    }
}
