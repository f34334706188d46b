package com.caldarix.agent.dal.contracts;

public class GetProjectDataWithLimitResultRequest extends GetProjectDataRequest {

    /**
     * Upper limit on returned items, added to the base request. Null is sent as JSON null.
     */
    public Integer LimitResultNumber;

    public Integer getLimitResultNumber() {
        return LimitResultNumber;
    }

    public void setLimitResultNumber(Integer limitResultNumber) {
        LimitResultNumber = limitResultNumber;
    }

}
