/*
 * Two authentication kinds with int keys. Gson maps them to their SerializedName strings, value
 * and fromValue use the constant names, and findByAbbr returns the constant for a key or null.
 */
package com.caldarix.agent.dal.contracts;

import com.google.gson.annotations.SerializedName;

public enum Authentication {

    @SerializedName("0") Windows(0),
    @SerializedName("1") Sql(1);
    private int key;

    public String value() {
        return name();
    }
    public static Authentication fromValue(String v) {
        return valueOf(v);
    }
    Authentication(int key){
        this.key = key;
    }
    public static Authentication findByAbbr(int key){
        for(Authentication c : values()){
            if(c.key==key){
                return c;
            }
        }
        return null;
    }
}
