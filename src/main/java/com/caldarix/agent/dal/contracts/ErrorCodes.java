package com.caldarix.agent.dal.contracts;

import com.google.gson.annotations.SerializedName;

public enum ErrorCodes {


    /**
     * Operation had finished successfully
     */
    @SerializedName("0")
    SUCCESS(0),
    /**
     * Operation had finished, warning was occured
     */
    @SerializedName("1")
    WARNING(1),
    /**
     * Operation had finished, but CMS credentials are missing
     */
    @SerializedName("2")
    MISSING_CMS_CREDENTIALS(2),
    /**
     * Operation was executed and had finished in partial success
     */
    @SerializedName("999")
    PARTIAL_SUCCESS(999),
    /**
     * Invalid XML was detected
     */
    @SerializedName("1000")
    XML_ERROR(1000),
    /**
     * Invalid or empty input
     */
    @SerializedName("1001")
    INVALID_INPUT_VALUE(1001),
    /**
     * Error was occurred during the communication with the service
     */
    @SerializedName("2000")
    TEAM_WORK_SERVICE_COMMUNICATION_ERROR(2000),
    /**
     * Error was occurred during the service's authentication with the service
     */
    @SerializedName("2001")
    AUTHORIZATION_FAILED(2001),
    /**
     * Error was occurred during the service's license validation with the the Service repository
     */
    @SerializedName("2002")
    LICENSE_FAILED(2002),
    /**
     * Error was occurred during the Service - Service repository conection, Timeout was occurred
     */
    @SerializedName("2003")
    TIMEOUT(2003),
    /**
     * Error was occurred during the Service - Service repository conection
     */
    @SerializedName("2004")
    NO_COMMUNICATION(2004),
    /**
     * Version mismatch between Services
     */
    @SerializedName("2005")
    VERSION_MISMATCH(2005),
    /**
     * Function is not supported by the license that is associated with the Service
     */
    @SerializedName("2006")
    IS_NOT_SUPPORTED_API_BY_LICENSE(2006),
    /**
     * Error was occured with the Team work repository
     */
    @SerializedName("3000")
    TEAM_WORK_REPOSITORY_ERROR(3000),
    /**
     * Remote SChema disconnected
     */
    @SerializedName("4000")
    REMOTE_SCHEMA_ERROR(4000),
    /**
     * Get DB instance id failed
     */
    @SerializedName("4001")
    FAILED_GET_DB_INSTANCE_ID(4001),
    /**
     * Error was occurred during the communication with remote DB
     */
    @SerializedName("4002")
    DB_COMMUNICATION_ERROR(4002),
    /**
     * Error was occurred during the logon to remote DB
     */
    @SerializedName("4003")
    DB_LOGON_FAILED(4003),
    /**
     * TeamWork Server Application Error
     * All Team Work Server errors are mapped to this specific error code
     */
    @SerializedName("5000")
    TEAM_WORK_SERVER_APPLICATION_ERROR(5000),
    /**
     * No valid schema found for current operation
     */
    @SerializedName("5001")
    NO_SCHEMA_VALID_FOR_OPERATION(5001),
    /**
     * Data base version not supported
     */
    @SerializedName("5003")
    DB_VERSION_NOT_SUPPORTED(5003),
    /**
     * Schema state is not Valid
     */
    @SerializedName("5004")
    SCHEMA_STATE_IS_NOT_VALID(5004),
    /**
     * Input error
     */
    @SerializedName("10000")
    INPUT_ERROR(10000),
    /**
     * Missing input
     */
    @SerializedName("10001")
    MISSING_INPUT(10001),
    /**
     * no object valid for current operation
     */
    @SerializedName("10003")
    NO_OBJECT_VALID_FOR_OPERATION(10003),
    /**
     * Object does not exists in the provided schema
     */
    @SerializedName("10004")
    OBJECT_DOESNT_EXIST(10004),
    /**
     * Source Control connection Configure with invalid Table space
     */
    @SerializedName("10005")
    TABLESPACE_NOT_EXIST(10005),
    /**
     * No sys credentials are provided
     */
    @SerializedName("10006")
    MISSING_SYS_CREDENTIALS(10006),
    /**
     * Specified more then one time objects that are defined to be ignored
     */
    @SerializedName("10007")
    SPECIFIED_MORE_ONE_TIME(10007),
    /**
     * Source control and Team Work repository DB's are on different target systems
     */
    @SerializedName("10008")
    DIFFERENT_DATABASE_ID(10008),
    /**
     * Operations in the source control are locked
     */
    @SerializedName("10009")
    SOURCE_CONTROL_OPERATIONS_LOCKED(10009),
    /**
     * No connection to External CMS
     */
    @SerializedName("10010")
    EXTERNAL_CMS_ERROR(10010),
    /**
     * Operation cancelled by user
     */
    @SerializedName("20001")
    OPERATION_CANCELLED_BY_USER(20001),
    /**
     * error occurred during flow execution
     */
    @SerializedName("20002")
    ERROR(20002),
    /**
     * failed to add schema to source control
     */
    @SerializedName("20003")
    ADD_SCHEMA_TO_SC_FAILED(20003),
    /**
     * failed to remove schema from source control
     */
    @SerializedName("20004")
    REMOVE_SCHEMA_FROM_SC_FAILED(20004),
    /**
     * Invalid authentication request: only one of the following properties must be provided: SchemaName/ChangesetId
     */
    @SerializedName("20005")
    AUTHENTICATION_INVALID_CONTEXT(20005),
    /**
     * User not exists in repository for current project. current user: {0}
     */
    @SerializedName("20006")
    AUTHENTICATION_INVALID_CONTEXT_USER_NAME(20006),
    /**
     * User not exists. current user: {0}
     */
    @SerializedName("20007")
    AUTHENTICATION_INVALID_USER_NAME(20007),
    /**
     * Invalid input: CustomCharactersToIgnore should be used only with valid ResolveConflictsOption
     */
    @SerializedName("20008")
    INVALID_INPUT_CUSTOM_CHARACTERS_TO_IGNORE(20008),
    /**
     * Operation is disabled
     */
    @SerializedName("20009")
    OPERATION_DISABLED(20009),
    /**
     * Unexpected error occurred
     */        
    @SerializedName("1000000")
    NOT_SPECIFIED(1000000),;

    /**
     * Returns the constant name, such as "TIMEOUT", not the numeric key. Use findByAbbr to go from
     * a number to a constant.
     */
    public String value() {
        return name();
    }

    /**
     * Expects a constant name, not a number. valueOf throws IllegalArgumentException for an
     * unknown name and NullPointerException for null.
     */
    public static ErrorCodes fromValue(String v) {
        return valueOf(v);
    }

    /**
     * Linear search by numeric key. For example, 2003 gives TIMEOUT. An unknown code returns null
     * rather than throwing, so callers must check for null.
     */
    public static ErrorCodes findByAbbr(int abbr){
        for(ErrorCodes v : values()){
            if(v.key == abbr){
                return v;
            }
        }
        return null;
    }

    /**
     * Numeric wire code. The keys are not contiguous: there are gaps such as 5002 and 10002, and
     * duplicate keys would make findByAbbr return only the first match.
     */
    private int key;

    ErrorCodes(int c) {
        key = c;
    }
}
