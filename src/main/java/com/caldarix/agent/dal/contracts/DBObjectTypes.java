/*
 * Database object kinds exchanged as JSON. Gson writes each constant as its number string, from
 * "0" to "17", and when reading accepts either that number or the constant name through the
 * alternate value. The numbers follow declaration order, so they currently equal ordinal().
 */
package com.caldarix.agent.dal.contracts;

import com.google.gson.annotations.SerializedName;

public enum DBObjectTypes  {
    
    /**
     * Inserting or reordering constants leaves the JSON numbers unchanged because each is written
     * out here, but ordinal() would then stop matching them.
     */
    @SerializedName(value = "0", alternate = "TABLE")
    TABLE,
            
    @SerializedName(value = "1", alternate = "VIEW")
    VIEW,
            
    @SerializedName(value = "2", alternate = "PROCEDURE")
    PROCEDURE,
            
    @SerializedName(value = "3", alternate = "FUNCTION")
    FUNCTION,
            
    @SerializedName(value = "4", alternate = "TRIGGER")
    TRIGGER,
            
    @SerializedName(value = "5", alternate = "TYPE")
    TYPE,
            
    @SerializedName(value = "6", alternate = "SEQUENCE")
    SEQUENCE,
            
    @SerializedName(value = "7", alternate = "SYNONYM")
    SYNONYM,
            
    @SerializedName(value = "8", alternate = "PACKAGE")
    PACKAGE,
            
    @SerializedName(value = "9", alternate = "PACKAGE_BODY")
    PACKAGE_BODY,
            
    @SerializedName(value = "10", alternate = "TYPE_BODY")
    TYPE_BODY,
            
    @SerializedName(value = "11", alternate = "MATERIALIZED_VIEW")
    MATERIALIZED_VIEW,
            
    @SerializedName(value = "12", alternate = "DATABASE_LINK")
    DATABASE_LINK,
            
    @SerializedName(value = "13", alternate = "ASSEMBLY")
    ASSEMBLY,
            
    @SerializedName(value = "14", alternate = "CONTRACT")
    CONTRACT,
            
    @SerializedName(value = "15", alternate = "QUEUE")
    QUEUE,
           
    @SerializedName(value = "16", alternate = "ROUTE")
    ROUTE,
    
    @SerializedName(value = "17", alternate = "SERVICE")
    SERVICE;
    
    public String value() {
        return name();
    }

    /**
     * Uses the Java name, not the JSON number: fromValue("FUNCTION") gives FUNCTION, while
     * fromValue("3") throws IllegalArgumentException.
     */
    public static DBObjectTypes fromValue(String v) {
        return valueOf(v);
    }
}
