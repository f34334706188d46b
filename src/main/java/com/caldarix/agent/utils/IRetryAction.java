/*
 * Callback contract whose single action returns a caller-chosen type and may throw.
 */
package com.caldarix.agent.utils;

public interface IRetryAction{
        
    public <T> T retryAction() throws Exception;
}
