/*
 * Two connection kinds with int keys. Gson maps them to the strings "0" and "1", value and
 * fromValue use the constant names, and findByAbbr returns the constant for a key or null.
 */
package com.caldarix.agent.dal.contracts;

import com.google.gson.annotations.SerializedName;

public enum ConnectionType {
    
    @SerializedName("0") Default(0),
    @SerializedName("1") CyberArk(1);

    private int key;

    public String value() {
        return name();
    }
    public static ConnectionType fromValue(String v) {
        return valueOf(v);
    }
    ConnectionType(int key){
        this.key = key;
    }
    public static ConnectionType findByAbbr(int key){
        for(ConnectionType c : values()){
            if(c.key==key){
                return c;
            }
        }
        return null;
    }

}
