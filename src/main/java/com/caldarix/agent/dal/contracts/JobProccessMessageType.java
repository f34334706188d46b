/*
 * Kinds of job processing message, written and read in JSON as "1" for Text and "2" for Link, with
 * a text form used by value() and fromValue().
 */
package com.caldarix.agent.dal.contracts;

import com.google.gson.annotations.SerializedName;

public enum JobProccessMessageType{

    /**
     * Describes text Message Type
     */
    @SerializedName("1")
    Text("Text"),
    /**
     * Describes link Message Type
     */
    @SerializedName("2")
    Link("Link"),
    ;
    private String value;


    JobProccessMessageType(Integer v) {
        this.value = JobProccessMessageType.values()[v].value;
    }

    JobProccessMessageType(String value) {
        this.value = value;
    }

    public String value(){
        return value;
    }

    /**
     * Matches the text form case-sensitively and throws IllegalArgumentException on no match, null
     * included.
     */
    public static JobProccessMessageType fromValue(String v) {
        for (JobProccessMessageType c: JobProccessMessageType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
