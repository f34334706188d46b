/*
 * Generic outcome envelope of a service call: a success flag, a numeric status code with message,
 * and a result. Result is typed Object, so its concrete shape depends on how it was deserialized.
 */
package com.caldarix.agent.dal.contracts;

public class OperationResults {
    public Boolean IsSuccesfull;
    public Integer StatusCode;
    public String StatusMessage;
    public Object Result;


}
