/*
 * Holds the settings of one build as private fields behind plain getters and setters. It covers a
 * source, a target and a baseline, each named by project, environment and label through an id or a
 * name. It also holds task ids, extra info text and output options such as path, version name and
 * level. Primitive int and boolean fields can never be null and read as 0 or false when unset.
 * Integer and Boolean fields read as null when unset, so callers must know which kind a property
 * is before treating absence as zero.
 */
package com.caldarix.agent.dal.contracts;

public class BuildRequest
    {
        /**
         * Source side, with project and environment given by id or name; the ids are int, so an id
         * that was never set reads as 0 rather than null.
         */
        private int sourceProjectId;
        private String sourceProjectName;
        private int sourceEnvId;
        private String sourceEnvName;
        /**
         * Version type is stored as a raw int code next to the label id and name it goes with;
         * nothing here ties the type to which label field is filled.
         */
        private int sourceVersionType;
        private int sourceLabelId;
        private String sourceLabelName;
        /**
         * Target version type and label mirror the source ones and are also primitives.
         */
        private int targetVersionType;
        private int targetLabelId;
        private String targetLabelName;
        /**
         * The baseline project id is an Integer and can be null, but the baseline environment and
         * label ids below are int and default to 0.
         */
        private Integer baselineProjectId;
        private String baselineProjectName;
        private int baselineEnvId;
        private String baselineEnvName;
        private int baselineLabelId;
        private String baselineLabelName;
        /**
         * Target project and environment ids are Integer, unlike the source ids, so a target left
         * unset stays null.
         */
        private Integer targetProjectId;
        private String targetProjectName;
        private Integer targetEnvId;
        private String targetEnvName;
        /**
         * Task ids are held as one String, not a list, so any splitting is left to whoever reads
         * it.
         */
        private String taskIds;
        private boolean sourceControlObjectsOnly;
        private String additionalInfo;
        private String targetAdditionalInfo;
        
        /**
         * Explicit false, the same as the Java default for a boolean field.
         */
        private boolean createDowngradeScripts = false;
        

        private String outputPath;
        private String versionName;
        private String versionLevel; 
        /**
         * nextDeployed and createPackage are Boolean, so each has three states: true, false, and
         * null when never set.
         */
        private Boolean nextDeployed; 
        private Boolean createPackage; 
        /**
         * The field and its getter share the name isRollback, while the setter is setRollback.
         */
        private boolean isRollback = false;
        // Getters and Setters
    
    public int getSourceProjectId() {
        return sourceProjectId;
    }
    
    public void setSourceProjectId(int sourceProjectId) {
        this.sourceProjectId = sourceProjectId;
    }
    
    public String getSourceProjectName() {
        return sourceProjectName;
    }
    
    public void setSourceProjectName(String sourceProjectName) {
        this.sourceProjectName = sourceProjectName;
    }
    
    public int getSourceEnvId() {
        return sourceEnvId;
    }
    
    public void setSourceEnvId(int sourceEnvId) {
        this.sourceEnvId = sourceEnvId;
    }
    
    public String getSourceEnvName() {
        return sourceEnvName;
    }
    
    public void setSourceEnvName(String sourceEnvName) {
        this.sourceEnvName = sourceEnvName;
    }
    
    public int getSourceVersionType() {
        return sourceVersionType;
    }
    
    public void setSourceVersionType(int sourceVersionType) {
        this.sourceVersionType = sourceVersionType;
    }
    
    public int getSourceLabelId() {
        return sourceLabelId;
    }
    
    public void setSourceLabelId(int sourceLabelId) {
        this.sourceLabelId = sourceLabelId;
    }
    
    public String getSourceLabelName() {
        return sourceLabelName;
    }
    
    public void setSourceLabelName(String sourceLabelName) {
        this.sourceLabelName = sourceLabelName;
    }
    
    public int getTargetVersionType() {
        return targetVersionType;
    }
    
    public void setTargetVersionType(int targetVersionType) {
        this.targetVersionType = targetVersionType;
    }
    
    public int getTargetLabelId() {
        return targetLabelId;
    }
    
    public void setTargetLabelId(int targetLabelId) {
        this.targetLabelId = targetLabelId;
    }
    
    public String getTargetLabelName() {
        return targetLabelName;
    }
    
    public void setTargetLabelName(String targetLabelName) {
        this.targetLabelName = targetLabelName;
    }
    
    public Integer getBaselineProjectId() {
        return baselineProjectId;
    }
    
    public void setBaselineProjectId(Integer baselineProjectId) {
        this.baselineProjectId = baselineProjectId;
    }
    
    public String getBaselineProjectName() {
        return baselineProjectName;
    }
    
    public void setBaselineProjectName(String baselineProjectName) {
        this.baselineProjectName = baselineProjectName;
    }
    
    /**
     * Returns 0, not null, when no baseline environment id was set, even though
     * getBaselineProjectId can return null.
     */
    public int getBaselineEnvId() {
        return baselineEnvId;
    }
    
    public void setBaselineEnvId(int baselineEnvId) {
        this.baselineEnvId = baselineEnvId;
    }
    
    public String getBaselineEnvName() {
        return baselineEnvName;
    }
    
    public void setBaselineEnvName(String baselineEnvName) {
        this.baselineEnvName = baselineEnvName;
    }
    
    public int getBaselineLabelId() {
        return baselineLabelId;
    }
    
    public void setBaselineLabelId(int baselineLabelId) {
        this.baselineLabelId = baselineLabelId;
    }
    
    public String getBaselineLabelName() {
        return baselineLabelName;
    }
    
    public void setBaselineLabelName(String baselineLabelName) {
        this.baselineLabelName = baselineLabelName;
    }
    
    public Integer getTargetProjectId() {
        return targetProjectId;
    }
    
    public void setTargetProjectId(Integer targetProjectId) {
        this.targetProjectId = targetProjectId;
    }
    
    public String getTargetProjectName() {
        return targetProjectName;
    }
    
    public void setTargetProjectName(String targetProjectName) {
        this.targetProjectName = targetProjectName;
    }
    
    public Integer getTargetEnvId() {
        return targetEnvId;
    }
    
    public void setTargetEnvId(Integer targetEnvId) {
        this.targetEnvId = targetEnvId;
    }
    
    public String getTargetEnvName() {
        return targetEnvName;
    }
    
    public void setTargetEnvName(String targetEnvName) {
        this.targetEnvName = targetEnvName;
    }
    
    public String getTaskIds() {
        return taskIds;
    }
    
    public void setTaskIds(String taskIds) {
        this.taskIds = taskIds;
    }
    
    /**
     * boolean properties use the is prefix; Boolean ones use the get prefix.
     */
    public boolean isSourceControlObjectsOnly() {
        return sourceControlObjectsOnly;
    }
    
    public void setSourceControlObjectsOnly(boolean sourceControlObjectsOnly) {
        this.sourceControlObjectsOnly = sourceControlObjectsOnly;
    }
    
    public String getAdditionalInfo() {
        return additionalInfo;
    }
    
    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
    
    public String getTargetAdditionalInfo() {
        return targetAdditionalInfo;
    }
    
    public void setTargetAdditionalInfo(String targetAdditionalInfo) {
        this.targetAdditionalInfo = targetAdditionalInfo;
    }
    
    public boolean isCreateDowngradeScripts() {
        return createDowngradeScripts;
    }
    
    public void setCreateDowngradeScripts(boolean createDowngradeScripts) {
        this.createDowngradeScripts = createDowngradeScripts;
    }

    public String getOutputPath() {
        return outputPath;
    }
    /**
     * The parameter is capitalized, but it assigns the lowercase field outputPath.
     */
    public void setOutputPath(String OutputPath) {
         this.outputPath = OutputPath;
     }

    public String getVersionName() {
        return versionName;
    }
    public void setVersionName(String versionName) {
         this.versionName = versionName;
     }
    public String getVersionLevel() {
        return versionLevel;
    }
    public void setVersionLevel(String versionLevel) {
        this.versionLevel = versionLevel;
     }

    /**
     * May return null; assigning the result straight to a boolean unboxes it and throws
     * NullPointerException when the value was never set.
     */
    public Boolean getNextDeployed() {
        return nextDeployed;
    }
    public void setNextDeployed(Boolean nextDeployed) {
        this.nextDeployed = nextDeployed;
    }

    /**
     * Follows the same null rule as getNextDeployed.
     */
    public Boolean getCreatePackage() {
        return createPackage;
    }
    public void setCreatePackage(Boolean createPackage) {
        this.createPackage = createPackage;
    }  

    public boolean isRollback() {
        return isRollback;
    }

    public void setRollback(boolean rollback) {
        isRollback = rollback;
    }
}
