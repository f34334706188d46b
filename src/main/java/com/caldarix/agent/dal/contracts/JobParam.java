/*
 * One job parameter: a key with a list of values, tied to a task by its index.
 */
package com.caldarix.agent.dal.contracts;

import java.util.List;

public class JobParam {

    public Integer TaskIndex;
    public String Key;
    public List<String> Value;

}
