package com.caldarix.agent.dal.contracts;

import com.google.gson.annotations.SerializedName;

/**
 * JSON uses "0" and "1". ALL covers every flow entity, while OBJECTS_LIST limits the operation to
 * the listed DbObjects.
 */
public enum ObjectsManipulationType{

    /***
     * All Flow Environment objects will be under flow manipulation. Note that in this case all Flow entities must be participated in the flow. Should use a custom flow for a subset of entities.
     */
    @SerializedName("0")
    ALL("All"),
    /**
     * Section of objects under flow manipulation (check out/in or add\remove) (should be used anyway for add\remove obejcts)
     */
    @SerializedName("1")
    OBJECTS_LIST("ObjectsList"),
    ;
    private final String value;

    ObjectsManipulationType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup by display text. Unknown text throws.
     */
    public static ObjectsManipulationType fromValue(String v) {
        for (ObjectsManipulationType c: ObjectsManipulationType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
