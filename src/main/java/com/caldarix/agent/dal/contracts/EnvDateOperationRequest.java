/*
 * Adds a time range to EnvOperationRequest as two Long millisecond counts, both 0 by default. Each
 * getter wraps the count in a new Date, so 0 gives the epoch start, and a null count throws
 * NullPointerException.
 */
package com.caldarix.agent.dal.contracts;

import java.text.ParseException;
import java.util.Date;

public class EnvDateOperationRequest extends EnvOperationRequest {
    
    public Long FromDate = 0L;
    public Long ToDate = 0L;
    
    public Date getFromDate()
    {
        return new Date(FromDate);
    }
    public void setFromDate(Long value) throws ParseException 
    {
        this.FromDate = value;
    }
    public Date getToDate()
    {
        return new Date(ToDate);
    }
    public void setToDate(Long value) throws ParseException 
    {
        this.ToDate = value;
    }

    
}
