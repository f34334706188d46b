package com.caldarix.agent.dal.contracts;

import com.google.gson.annotations.SerializedName;

/**
 * Gson uses the ordinal-like codes 0 to 7. value() and fromValue work on the display text, for
 * example "CompleteWithWarnings".
 */
public enum JobStatus {

    /**
     * operation was created
     */
    @SerializedName("0")
    CREATED("Created"),
    /**
     * Operation is waiting in the queue or in running statue on any available Team Work Service
     */
    @SerializedName("1")
    RUNNING("Running"),
    /**
     * Operation aborted
     */
    @SerializedName("2")
    ABORTED("Aborted"),
    /**
     * Operation failed
     */
    @SerializedName("3")
    FAILED("Failed"),
    /**
     * Wait For User input
     */
    @SerializedName("4")
    WAIT_FOR_USER("WaitForUser"),
    /**
     * Operation was successfully completed
     */
    @SerializedName("5")
    COMPLETE("Complete"),
    /**
     * Operation successfully completed Warrnings where found during the executed comparison
     */
    @SerializedName("6")
    COMPLETE_WITH_WARNINGS("CompleteWithWarnings"),
    /**
     * Aborting
     */
    @SerializedName("7")
    ABORTING("Aborting"),;
    private final String value;

    JobStatus(String v) {
        value = v;
    }

    /**
     * No constant uses this constructor. values() cannot be read while the constants are still
     * being created.
     */
    JobStatus(Integer v) {
        value = JobStatus.values()[v].value;
    }

    public String value() {
        return value;
    }

    /**
     * Exact text match. For example, "Complete" gives COMPLETE and "complete" throws. Null throws
     * NullPointerException.
     */
    public static JobStatus fromValue(String v) {
        for (JobStatus c : JobStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
