/*
 * Base for result objects that carry a message and a success flag, both package-visible fields
 * with public accessors.
 */
package com.caldarix.agent.client;

public abstract class AbstractResultClass {

    /**
     * Defaults to an empty message and failure, so a result counts as unsuccessful until it is set
     * otherwise.
     */
    public AbstractResultClass() {
        this.Message = "";
        this.IsSuccessfull = false;
    }

    public AbstractResultClass(String message, boolean isSuccessfull) {
        this.Message = message;
        this.IsSuccessfull = isSuccessfull;
    }

    String Message;

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getMessage() {
        return Message;
    }

    boolean IsSuccessfull;

    public void setIsSuccessfull(boolean IsSuccessfull) {
        this.IsSuccessfull = IsSuccessfull;
    }

    public boolean isIsSuccessfull() {
        return IsSuccessfull;
    }
}
