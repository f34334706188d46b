/*
 * Project as produced by an export, with plain id and name fields instead of the Gson-mapped ones
 * in ProjectContent. Unlike ProjectContent, isAutoImportScripts and isAutoPackage are strings
 * here. It also records the creator's id and name but holds no environment types, test flag or
 * creation dates.
 */
package com.caldarix.automation.json.container;

import java.util.Date;
import java.util.List;

public class ProjectExport
{
	public int id;
	public String name;
	public String description;
	public OptionsContent options;
	public List<AdditionalOptionsGroup> additionalOption;
	public ConnectedCMSProject connectedCmsProject;	
	public String isAutoImportScripts;
	public String isAutoPackage;
	public double autoImportScriptsIntervalInMinutes;
	public double autoPackageIntervalInMinutes;
	public int dbTypeId;
	public int createdById;
	public String createdBy;
	public int dplModeType;
	public boolean isAutoDriftDetectionEnabled;
	public boolean isSuperUser;
	public List<AutoDriftOption> autoDriftDetectionEnvTypes;
	public Date autoDriftDetectionStartTime;
	public Date autoDriftDetectionEndTime;
	public int autoDriftDetectionIntervalMintues;
	public boolean isDraft;
	public List<HookContent> hooks;
	public AutoBackupSettings autoBackupRestoreSettings;
	public boolean canEditPackageScripts;
	public ConnectionProperties autoDryRunConnectionDetails;
	public List<EnvironmentTypeGitRepository> repositoryConfigurations;
}
