/*
 * Kind of content a package holds. Gson writes the numeric name ("0", "1", "2") and, through the
 * alternate names, also reads the text form, so both "1" and "Data" become DATA.
 */
package com.caldarix.agent.dal.contracts;

import com.google.gson.annotations.SerializedName;

public enum OperationType{

    /**
     * Package will contain schema changes.
     */
    @SerializedName(value = "0", alternate = "Schema")
    SCHEMA("Schema"),
    /**
     * Package will contain data changes.
     */
    @SerializedName(value = "1", alternate = "Data")
    DATA("Data"),
    /**
     * Package will contain schema and data changes.
     */
    @SerializedName(value = "2", alternate = "SchemaAndData")
    SCHEMA_AND_DATA("SchemaAndData"),
    ;
    public String value;

    OperationType(String v) {
        value = v;
    }
    public String value() {
        return value;
    }

    /**
     * Looks up by the text form only, case-sensitively; "1" or an unknown value throws
     * IllegalArgumentException.
     */
    public static OperationType fromValue(String v) {
        for (OperationType c: OperationType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
