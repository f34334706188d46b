/*
 * Two integration states carried in JSON as "0" and "1" through Gson's SerializedName, with a text
 * form ("Enter", "Exit") used by value() and fromValue(). The numeric JSON names and the text
 * values are separate mappings, so changing one does not change the other.
 */
package com.caldarix.agent.dal.contracts;

import com.google.gson.annotations.SerializedName;

public enum IntegrationStates{

    /**
     * Enter Integration
     */
    @SerializedName("0")
    ENTER("Enter"),
    /**
     * After successful completion of Integration
     */
    @SerializedName("1")
    EXIT("Exit"),
    ;
    private final String value;

    IntegrationStates(String v) {
        value = v;
    }
    IntegrationStates(Integer v) {
        value = IntegrationStates.values()[v].value;
    }

    public String value() {
        return value;
    }

    /**
     * Looks up a state by its text, matching case exactly, so "enter" and null both throw
     * IllegalArgumentException.
     */
    public static IntegrationStates fromValue(String v) {
        for (IntegrationStates c: IntegrationStates.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
