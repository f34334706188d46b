/*
 * Turns loose string arguments into the request objects of the dal.contracts package for the
 * agent's operations: source-control flow actions, package upgrade, rollback and build, project
 * sharing, schema registration, and environment backup and restore. Each public method builds new
 * request objects. It copies names through unchanged and converts numeric IDs only when
 * CommonFunctions.tryParseInt accepts the text, usually writing 0 otherwise. Free-text options are
 * mapped to codes or enum values along the way. Three private helpers do the shared normalising:
 * ParseVersionType for version selectors, getVersionLevel for version levels, and
 * ParseDBObjectsFile for JSON object lists read from disk. The class keeps no state, so calls can
 * come in any order.
 */
package com.caldarix.agent.client;

import com.caldarix.agent.Root;
import com.caldarix.agent.dal.contracts.AddSchemaPluginParams;
import com.caldarix.agent.dal.contracts.AddSchemaToTeamWorkParams;
import com.caldarix.agent.dal.contracts.BackupEnvironmentRequest;
import com.caldarix.agent.dal.contracts.BuildRequest;
import com.caldarix.agent.dal.contracts.ChangeSchemaPasswordRequest;
import com.caldarix.agent.dal.contracts.ConnectionType;
import com.caldarix.agent.dal.contracts.DBCredentials;
import com.caldarix.agent.dal.contracts.DbConnectionDetails;
import com.caldarix.agent.dal.contracts.DeleteSchemaMapRequest;
import com.caldarix.agent.dal.contracts.DisplaySchemaMapRequest;
import com.caldarix.agent.dal.contracts.EnvDateOperationRequest;
import com.caldarix.agent.dal.contracts.EnvOperationRequest;
import com.caldarix.agent.dal.contracts.EnvPackageOperation;
import com.caldarix.agent.dal.contracts.FlowAddObjectsToSourceControlParams;
import com.caldarix.agent.dal.contracts.FlowApplyLabelParams;
import com.caldarix.agent.dal.contracts.FlowCheckInParams;
import com.caldarix.agent.dal.contracts.FlowCheckOutParams;
import com.caldarix.agent.dal.contracts.FlowEnviromentDbObjects;
import com.caldarix.agent.dal.contracts.IntegrationStates;
import com.caldarix.agent.dal.contracts.ObjectsManipulationType;
import com.caldarix.agent.dal.contracts.PreCheckOperation;
import com.caldarix.agent.dal.contracts.ProjectsPackageSharingRequest;
import com.caldarix.agent.dal.contracts.ProjectsSharingRequest;
import com.caldarix.agent.dal.contracts.RestoreEnvironmentRequest;
import com.caldarix.agent.dal.contracts.RollbackEnvPackageOperation;
import com.caldarix.agent.dal.contracts.RunPackageDev;
import com.caldarix.agent.dal.contracts.Schema;
import com.caldarix.agent.dal.contracts.ServiceInstanceIdentification;
import com.caldarix.agent.dal.contracts.SetIntegrationStateOperationRequest;
import com.caldarix.agent.dal.contracts.UpdateDev;
import com.caldarix.agent.dal.contracts.UpgradeEnvPackageOperation;
import com.caldarix.agent.utils.CommonUtils;
import com.google.gson.Gson;

import java.io.FileReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * Holds only static methods and no fields, so each method is a plain mapping from its arguments to
 * new request objects.
 */
public final class PrepareParams {
	
	/**
	 * Builds the apply-label request. Unlike PrepareFlowCheckIn, an ID that tryParseInt rejects
	 * leaves FlowID or LogicalSetID untouched instead of writing 0, so that field keeps whatever a
	 * new FlowApplyLabelParams starts with.
	 */
	public static FlowApplyLabelParams PrepareFlowApplyLabel(String ProjectName, String ProjectId, String EnvName,String EnvId,String newLabelName,String newLabelDescription)
	{
		FlowApplyLabelParams applyLabelParams = new FlowApplyLabelParams();
		
		applyLabelParams.setFlowName(ProjectName);
		// Integer.parseInt is reached only after tryParseInt approves the same string, so rejected
		// ID text never reaches it.
		if (CommonFunctions.tryParseInt(ProjectId)) {
			applyLabelParams.setFlowID(Integer.parseInt(ProjectId));
		}

		applyLabelParams.setLogicalSetName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			applyLabelParams.setLogicalSetID(Integer.parseInt(EnvId));
		}
		applyLabelParams.setNewLabelName(newLabelName);
		applyLabelParams.setNewLabelDescription(newLabelDescription);
		return applyLabelParams;
	}
	
	/**
	 * Builds the add-to-source-control request. FlowID and LogicalSetID are always 0 here, so the
	 * project and environment are identified by name only. scope and fileName must agree, and both
	 * checks run before any file is read, so a bad combination fails without touching the disk.
	 */
	public static FlowAddObjectsToSourceControlParams PrepareFlowAddObjects(String ProjectName, String EnvName, String comments, String scope, String fileName,String task) throws JAXBException, Exception 
	{
		FlowAddObjectsToSourceControlParams params = new FlowAddObjectsToSourceControlParams();
		
		params.setFlowName(ProjectName);
		params.setFlowID(0);
		params.setLogicalSetName(EnvName);
		params.setLogicalSetID(0);
	
		// Only "ALL" in any case selects ALL. Every other scope text, including a misspelling,
		// selects OBJECTS_LIST. scope must be non-null because toUpperCase is called on it
		// directly.
		switch (scope.toUpperCase()) {
		case "ALL":
			params.ObjectsManipulationType=ObjectsManipulationType.ALL;
			break;
		default:
			params.ObjectsManipulationType=ObjectsManipulationType.OBJECTS_LIST;
			break;
		}
		// This check tests fileName against null only, so even an empty fileName counts as
		// provided under ALL and throws.
		if(params.ObjectsManipulationType==ObjectsManipulationType.ALL && fileName!=null)
		{
			throw new Exception ("Operation Scope selected ALL but File parameter was provided.");
		}
		// OBJECTS_LIST needs a file name with non-whitespace text. For example, fileName "  "
		// trims to empty and throws here.
		if(params.ObjectsManipulationType==ObjectsManipulationType.OBJECTS_LIST && (fileName==null || fileName.trim().isEmpty()))
		{
			throw new Exception ("Operation Scope selected OBJECTS_LIST but File parameter was not provided.");
		}
		// Given the two checks above, a non-null fileName at this point always means OBJECTS_LIST
		// with a non-blank path.
		if(fileName!=null)
		{
			FlowEnviromentDbObjects parsedDbObjects = ParseDBObjectsFile(fileName);
			// DbObjects is set only when both the parsed root and its inner
			// FlowEnviromentDbObjects are present. Otherwise the params keep their default object
			// list.
			if(parsedDbObjects!=null && parsedDbObjects.FlowEnviromentDbObjects!=null)
			params.setDbObjects(parsedDbObjects);
		}
		// An empty task is treated like a missing one, so ChangesetId keeps its default rather
		// than becoming an empty string.
		if (task != null && !task.isEmpty())
			params.setChangesetId(task);
		if(comments!=null)
			params.setComments(comments);
		return params;
	}
	
	/**
	 * Builds the check-in request. Project and environment IDs become 0 when their text is
	 * rejected. There is no scope argument: the manipulation type follows from fileName alone,
	 * with no cross-check.
	 */
	public static FlowCheckInParams PrepareFlowCheckIn(String ProjectName, String ProjectId, String EnvName,String EnvId,String fileName, String task, String comments) throws JAXBException, Exception
	{
		FlowCheckInParams params = new FlowCheckInParams();
		
		params.setFlowName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setFlowID(Integer.parseInt(ProjectId));
		} else {
			params.setFlowID(0);
		}

		params.setLogicalSetName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setLogicalSetID(Integer.parseInt(EnvId));
		}else{
			params.setLogicalSetID(0);
		}
		
		// Any non-null fileName selects OBJECTS_LIST, even an empty one. ParseDBObjectsFile
		// returns null for an empty path, though, so no object list is attached in that case.
		if(fileName!=null) {
			params.setObjectsManipulationType(ObjectsManipulationType.OBJECTS_LIST);
			FlowEnviromentDbObjects parsedDbObjects = ParseDBObjectsFile(fileName);
			if(parsedDbObjects!=null && parsedDbObjects.FlowEnviromentDbObjects!=null)
			params.setDbObjects(parsedDbObjects);
		}
		else
			params.setObjectsManipulationType(ObjectsManipulationType.ALL);
		
		if (task != null && !task.isEmpty())
			params.setChangesetId(task);
		if(comments!=null)
			params.setComments(comments);
		return params;
	}
	
	/**
	 * Uses the same file-driven type choice as PrepareFlowCheckIn but has no task or comments.
	 * Like PrepareFlowApplyLabel, it leaves an unparseable ID unset instead of 0.
	 */
	public static FlowCheckOutParams PrepareFlowCheckOut(String ProjectName, String ProjectId, String EnvName,String EnvId,String fileName) throws JAXBException, Exception
	{
		FlowCheckOutParams params = new FlowCheckOutParams();
		
		params.setFlowName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setFlowID(Integer.parseInt(ProjectId));
		}

		params.setLogicalSetName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setLogicalSetID(Integer.parseInt(EnvId));
		}
		
		if(fileName!=null) {
			params.setObjectsManipulationType(ObjectsManipulationType.OBJECTS_LIST);
			FlowEnviromentDbObjects parsedDbObjects = ParseDBObjectsFile(fileName);
			if(parsedDbObjects!=null && parsedDbObjects.FlowEnviromentDbObjects!=null)
			params.setDbObjects(parsedDbObjects);
		}
		else
			params.setObjectsManipulationType(ObjectsManipulationType.ALL);
		
		return params;
	}
	
	/**
	 * Fills project, environment and package identity, each as a name plus an ID that is 0 when
	 * rejected. It then maps the backup and restore behavior texts to the numeric codes noted
	 * inline. It writes into params.deploymentRequest, so it relies on a new
	 * UpgradeEnvPackageOperation already holding that object.
	 */
	public static UpgradeEnvPackageOperation PrepareUpgrade(String ProjectName, String ProjectId, String EnvName,String EnvId,String PackageName, String PackageId, String tagName,String backupBehavior,String restoreBehavior)
	{
		UpgradeEnvPackageOperation params = new UpgradeEnvPackageOperation();
		
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		}else{
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		}else{
			params.setEnvId(0);
		}
		
		params.setPackageName(PackageName);
		if (CommonFunctions.tryParseInt(PackageId)) {
			params.setPackageId(Integer.parseInt(PackageId));
		}else{
			params.setPackageId(0);
		}
		// A null or unrecognized text yields null. Matching is exact and case-sensitive: "Create"
		// gives 1, while "create" falls to the default and gives null.
		if(backupBehavior==null)
			params.deploymentRequest.backupBehavior=null;
		else
			switch (backupBehavior)
			{
			// Both the identifier spelling and the display wording are accepted. For example,
			// "Don't create" and "SkipCreatingBackup" both store 3.
			case "AlwaysCreateBackup":
			case "Create":
				params.deploymentRequest.backupBehavior = 1; //AlwaysCreateBackup=1,
																		//UsePolicy=2,
				 //SkipCreatingBackup=3
				break;
			
			case "UsePolicy":
			case "Use policy":
				params.deploymentRequest.backupBehavior = 2;
				break;
			case "SkipCreatingBackup":
			case "Don't create":
				params.deploymentRequest.backupBehavior = 3;
				break;
			default:
				params.deploymentRequest.backupBehavior=null;
			
			}
		
		// Restore has only codes 1 and 3, with no mapping to 2. Any other text, such as
		// "UsePolicy", therefore gives null.
		if(restoreBehavior==null)
			params.deploymentRequest.restoreBehavior=null;
		else
			switch (restoreBehavior)
			{
			case "AlwaysRestore":
			case "Restore on error":
				params.deploymentRequest.restoreBehavior = 1; //AlwaysRestore=1,
				 //SkipRestore=3
				break;
			case "SkipRestore":
			case "Don't restore":
				params.deploymentRequest.restoreBehavior = 3;
				break;
			default:
				params.deploymentRequest.restoreBehavior=null;
			}
		
		params.setTagName(tagName);
		
		return params;
	}
	
	/**
	 * Reuses UpgradeEnvPackageOperation but sets only identity and tag name. The deploymentRequest
	 * behaviors stay at the defaults of a new object.
	 */
	public static UpgradeEnvPackageOperation PreparePreCheckEnv(String ProjectName, String ProjectId, String EnvName,String EnvId,String PackageName, String PackageId, String tagName)
	{
		UpgradeEnvPackageOperation params = new UpgradeEnvPackageOperation();
		
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		}else{
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		}else{
			params.setEnvId(0);
		}
		
		params.setPackageName(PackageName);
		if (CommonFunctions.tryParseInt(PackageId)) {
			params.setPackageId(Integer.parseInt(PackageId));
		}else{
			params.setPackageId(0);
		}
		params.setTagName(tagName);
		
		return params;
	}
	
	/**
	 * Sets identity plus tag name. The six-argument overload further down builds the same request
	 * without a tag.
	 */
	public static EnvPackageOperation PrepareSetVersion(String ProjectName, String ProjectId, String EnvName,String EnvId,String PackageName, String PackageId, String tagName)
	{
		EnvPackageOperation params = new EnvPackageOperation();
		
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		}else{
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		}else{
			params.setEnvId(0);
		}
		
		params.setPackageName(PackageName);
		if (CommonFunctions.tryParseInt(PackageId)) {
			params.setPackageId(Integer.parseInt(PackageId));
		}else{
			params.setPackageId(0);
		}
		params.setTagName(tagName);
		
		return params;
	}
	/**
	 * Uses the same identity mapping as PrepareSetVersion but carries a label name in place of a
	 * tag name.
	 */
	public static EnvPackageOperation PrepareValidate(String ProjectName, String ProjectId, String EnvName,String EnvId,String PackageName, String PackageId, String LabelName)
	{
		EnvPackageOperation params = new EnvPackageOperation();
		
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		}else{
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		}else{
			params.setEnvId(0);
		}
		
		params.setPackageName(PackageName);
		if (CommonFunctions.tryParseInt(PackageId)) {
			params.setPackageId(Integer.parseInt(PackageId));
		}else{
			params.setPackageId(0);
		}
		params.setLabelName(LabelName);
		
		return params;
	}
	
	/**
	 * Works like PrepareUpgrade, but the behavior switches accept only the identifier spellings
	 * "AlwaysCreateBackup", "UsePolicy", "SkipCreatingBackup", "AlwaysRestore" and "SkipRestore".
	 * Display wording such as "Use policy" or "Don't restore" maps to null here. It also adds a
	 * script-only flag and a label.
	 */
	public static RollbackEnvPackageOperation PrepareRollback(String ProjectName, String ProjectId, String EnvName,String EnvId,String PackageName, String PackageId, String LabelName,String LabelId,String backupBehavior,String restoreBehavior, String createScriptsOnly)
	{
		RollbackEnvPackageOperation params = new RollbackEnvPackageOperation();
		
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		}else{
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		}else{
			params.setEnvId(0);
		}
		
		params.setPackageName(PackageName);
		if (CommonFunctions.tryParseInt(PackageId)) {
			params.setPackageId(Integer.parseInt(PackageId));
		}else{
			params.setPackageId(0);
		}
		if(backupBehavior==null)
			params.deploymentRequest.backupBehavior=null;
		else
			switch (backupBehavior)
			{
			case "AlwaysCreateBackup":
				params.deploymentRequest.backupBehavior = 1; //AlwaysCreateBackup=1,
																		//UsePolicy=2,
				 //SkipCreatingBackup=3
				break;
			
			case "UsePolicy":
				params.deploymentRequest.backupBehavior = 2;
				break;
			case "SkipCreatingBackup":
				params.deploymentRequest.backupBehavior = 3;
				break;
			default:
				params.deploymentRequest.backupBehavior=null;
			
			}
		
		if(restoreBehavior==null)
			params.deploymentRequest.restoreBehavior=null;
		else
			switch (restoreBehavior)
			{
			case "AlwaysRestore":
				params.deploymentRequest.restoreBehavior = 1; //AlwaysRestore=1,
				 //SkipRestore=3
				break;
			case "SkipRestore":
				params.deploymentRequest.restoreBehavior = 3;
				break;
			default:
				params.deploymentRequest.restoreBehavior=null;
			}
		// Null or blank text leaves CreateScriptOnly at its default. Otherwise only "true", "yes"
		// or "y" in any case give true: "Y" gives true, while "1" or "no" give false.
		if (createScriptsOnly != null && !createScriptsOnly.trim().isEmpty()) {
			switch (createScriptsOnly.toLowerCase()) {
			case "true":
			case "yes":
			case "y":
				params.deploymentRequest.CreateScriptOnly = true;
				break;
			default:
				params.deploymentRequest.CreateScriptOnly = false;
				break;
			}
		}
		
		
		params.setLabelName(LabelName);
		// LabelId is written straight to the public field and only when the text parses. There is
		// no 0 fallback, unlike the package and environment IDs above.
		if (CommonFunctions.tryParseInt(LabelId)) {
			params.LabelId = Integer.parseInt(LabelId);
		}
		
		return params;
	}
	
	/**
	 * Fills project and environment identity, each ID 0 when rejected, then converts the
	 * integration-state text to an IntegrationStates value.
	 */
	public static SetIntegrationStateOperationRequest PrepareSetIntegrationState(String ProjectName, String ProjectId, String EnvName,String EnvId,String IntegrationState)
	{
		SetIntegrationStateOperationRequest params = new SetIntegrationStateOperationRequest();
		
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		}else{
			params.setProjectId(0);
		}
		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		}else{
			params.setEnvId(0);
		}
		// Null or blank state leaves IntegrationState unset without error, but non-blank text must
		// match one of the listed phrases. Lowercasing happens first, so "Exit Integration"
		// becomes "exit integration" and yields EXIT, while "pause" throws
		// IllegalArgumentException.
		if (IntegrationState != null && !IntegrationState.trim().isEmpty()) {
			switch (IntegrationState.toLowerCase()) {
			case "enter":
			case "enterintegration":
			case "enter integration":
				params.IntegrationState = IntegrationStates.ENTER;
				break;
			case "exit":
			case "exitintegration":
			case "exit integration":
				params.IntegrationState = IntegrationStates.EXIT;
				break;
			default:
				throw new IllegalArgumentException("Incorrect Argument IntegrationState");
			}
		}
		
		
		
		return params;
	}
	
	/**
	 * Builds a single-source build request with source identity, source label and baseline label
	 * (each ID 0 when unparseable), a version-type code and packaging options. An unknown
	 * VersionType makes ParseVersionType throw, which aborts the whole preparation.
	 */
	public static BuildRequest PrepareBuild(
	        String ProjectName,String ProjectId,String EnvName,String EnvId,
		String LabelName,String LabelId,String BaseLineLabelName,String BaseLineLabelId,String VersionType,
		String CreatePackage,String VersionName,String VersionLevel,String NextDeployed,String AdditionalInfo,String CreateDowngradeScripts) throws Exception
	{
		BuildRequest params = new BuildRequest();
		
		params.setSourceProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setSourceProjectId(Integer.parseInt(ProjectId));
		}
		else{
			params.setSourceProjectId(0);
		}
		params.setSourceEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setSourceEnvId(Integer.parseInt(EnvId));
		}
		else{
			params.setSourceEnvId(0);
		}
		params.setSourceLabelName(LabelName);
		if (CommonFunctions.tryParseInt(LabelId)) {
			params.setSourceLabelId(Integer.parseInt(LabelId));
		}else{
			params.setSourceLabelId(0);
		}
		params.setBaselineLabelName(BaseLineLabelName);
		if (CommonFunctions.tryParseInt(BaseLineLabelId)) {
			params.setBaselineLabelId(Integer.parseInt(BaseLineLabelId));
		}else{
			params.setBaselineLabelId(0);
		}
		
		// Null or empty VersionType becomes 1, the live-version code.
		params.setSourceVersionType(ParseVersionType(VersionType));
		
		// CreatePackage becomes Boolean.parseBoolean of the text when tryParseBool accepts it, and
		// false otherwise.
		if (CommonFunctions.tryParseBool(CreatePackage)) {
			params.setCreatePackage(Boolean.parseBoolean(CreatePackage));
		}
		else{
			params.setCreatePackage(false);
		}
		
		params.setVersionName(VersionName);
		// Stores the string code from getVersionLevel; for example, "Minor" becomes "1" and an
		// absent level becomes "-1".
		params.setVersionLevel(getVersionLevel(VersionLevel));
		// NextDeployed is written only for text that tryParseBool accepts. Null or unrecognized
		// text leaves the request's default, unlike CreatePackage and CreateDowngradeScripts,
		// which are forced to false.
		if(NextDeployed!= null){
			if (CommonFunctions.tryParseBool(NextDeployed)) {
				params.setNextDeployed(Boolean.parseBoolean(NextDeployed));
			}
		}
		
		
		params.setAdditionalInfo(AdditionalInfo);
		
		if (CommonFunctions.tryParseBool(CreateDowngradeScripts)) {
			params.setCreateDowngradeScripts(Boolean.parseBoolean(CreateDowngradeScripts));
		}
		else{
			params.setCreateDowngradeScripts(false);
		}
		
		return params;
	}
	
	/**
	 * Maps a version level to a string code: "Major" in any case gives "0" and "Minor" gives "1".
	 * A string that tryParseInt accepts passes through unchanged, so "2" stays "2". Null or
	 * anything else gives "-1". Every BuildRequest factory in this class uses it.
	 */
	private static String getVersionLevel(String VersionLevel) {
		String versionLevel = "-1";
		if(VersionLevel != null){
			// The word checks run before the numeric check, so named levels never reach
			// tryParseInt.
			if(VersionLevel.equalsIgnoreCase("Minor")){
				versionLevel = "1";
			}else if(VersionLevel.equalsIgnoreCase("Major")){
				versionLevel = "0";
			}else if(CommonFunctions.tryParseInt(VersionLevel)){
				versionLevel = VersionLevel;
			}
		}
		return versionLevel;
	}
	
	/**
	 * Builds a request with a source and a target, each with project, environment and version
	 * selector, plus a baseline, output path and packaging options. Label fields for source and
	 * target are filled only when the matching version type resolves to 5. Source and target IDs
	 * default to 0 when rejected.
	 */
	public static BuildRequest PrepareCustomBuild(
	        String SourceProjectName,String SourceProjectId,String SourceEnvName,String SourceEnvId,
	        String TargetProjectName,String TargetProjectId,String TargetEnvName,String TargetEnvId,
	        String BaselineProjectName,String BaselineProjectId,String BaselineEnvName,String BaselineEnvId,
	        String SourceVersionType,String TargetVersionType,
		String SourceLabelName,String	SourceLabelId,	String TargetLabelName,	String TargetLabelId,
		String BaselineLabelName,	String BaselineLabelId, String OutputPath,
		String CreatePackage,String VersionName,String VersionLevel,String NextDeployed,String AdditionalInfo, String TargetAdditionalInfo,String CreateDowngradeScripts) throws Exception
	{
		BuildRequest params = new BuildRequest();
		
		params.setSourceProjectName(SourceProjectName);
		if (CommonFunctions.tryParseInt(SourceProjectId)) {
			params.setSourceProjectId(Integer.parseInt(SourceProjectId));
		}
		else{
			params.setSourceProjectId(0);
		}
		params.setSourceEnvName(SourceEnvName);
		if (CommonFunctions.tryParseInt(SourceEnvId)) {
			params.setSourceEnvId(Integer.parseInt(SourceEnvId));
		}
		else{
			params.setSourceEnvId(0);
		}
		
		params.setTargetProjectName(TargetProjectName);
		if (CommonFunctions.tryParseInt(TargetProjectId)) {
			params.setTargetProjectId(Integer.parseInt(TargetProjectId));
		}
		else{
			params.setTargetProjectId(0);
		}
		params.setTargetEnvName(TargetEnvName);
		if (CommonFunctions.tryParseInt(TargetEnvId)) {
			params.setTargetEnvId(Integer.parseInt(TargetEnvId));
		}
		else{
			params.setTargetEnvId(0);			
		}
		
		params.setSourceVersionType(ParseVersionType(SourceVersionType));
		params.setTargetVersionType(ParseVersionType(TargetVersionType));
		// 5 is the code ParseVersionType gives "labels". When both SourceLabelName and
		// AdditionalInfo are non-blank, AdditionalInfo is set second and wins: name "L1" with info
		// "L2" gives source label "L2".
		if(params.getSourceVersionType()==5){ //labels
			if(SourceLabelName!=null && !SourceLabelName.trim().isEmpty())
				params.setSourceLabelName(SourceLabelName);
			if(AdditionalInfo!=null && !AdditionalInfo.trim().isEmpty())
				params.setSourceLabelName(AdditionalInfo);
			if (CommonFunctions.tryParseInt(SourceLabelId)) {
				params.setSourceLabelId(Integer.parseInt(SourceLabelId));
			}
			else{
				params.setSourceLabelId(0);			
			}
		}
		// The target mirrors the source rule, with TargetAdditionalInfo overriding
		// TargetLabelName. For any other target type, the target label name and ID are not set at
		// all.
		if(params.getTargetVersionType()==5){ //labels
			if(TargetLabelName!=null && !TargetLabelName.trim().isEmpty())
				params.setTargetLabelName(TargetLabelName);
			if(TargetAdditionalInfo!=null && !TargetAdditionalInfo.trim().isEmpty())
				params.setTargetLabelName(TargetAdditionalInfo);
			if (CommonFunctions.tryParseInt(TargetLabelId)) {
				params.setTargetLabelId(Integer.parseInt(TargetLabelId));
			}
			else{
				params.setTargetLabelId(0);			
			}
			
		}
		
		// Baseline label, project and environment are applied whatever the version types are, each
		// ID defaulting to 0.
		params.setBaselineLabelName(BaselineLabelName);
		if (CommonFunctions.tryParseInt(BaselineLabelId)) {
			params.setBaselineLabelId(Integer.parseInt(BaselineLabelId));
		}else{
			params.setBaselineLabelId(0);
		}
		params.setBaselineProjectName(BaselineProjectName);
		if (CommonFunctions.tryParseInt(BaselineProjectId)) {
			params.setBaselineProjectId(Integer.parseInt(BaselineProjectId));
		}else{
			params.setBaselineProjectId(0);
		}
		params.setBaselineEnvName(BaselineEnvName);
		if (CommonFunctions.tryParseInt(BaselineEnvId)) {
			params.setBaselineEnvId(Integer.parseInt(BaselineEnvId));
		}else{
			params.setBaselineEnvId(0);
		}
		params.setOutputPath(OutputPath);
		
		params.setOutputPath(OutputPath);
		
		if (CommonFunctions.tryParseBool(CreatePackage)) {
			params.setCreatePackage(Boolean.parseBoolean(CreatePackage));
		}
		else{
			params.setCreatePackage(false);
		}
		
		params.setVersionName(VersionName);
		params.setVersionLevel(getVersionLevel(VersionLevel));
		if(NextDeployed!= null){
			if (CommonFunctions.tryParseBool(NextDeployed)) {
				params.setNextDeployed(Boolean.parseBoolean(NextDeployed));
			}
		}
		
		
		// AdditionalInfo is stored here as given, even when it was already used above as the
		// source label name.
		params.setAdditionalInfo(AdditionalInfo);
		params.setTargetAdditionalInfo(TargetAdditionalInfo);
		
		if (CommonFunctions.tryParseBool(CreateDowngradeScripts)) {
			params.setCreateDowngradeScripts(Boolean.parseBoolean(CreateDowngradeScripts));
		}
		else{
			params.setCreateDowngradeScripts(false);
		}
		
		return params;
	}
	/**
	 * Adds TaskIds to the custom build and sets source and target label names unconditionally,
	 * whatever the version types. Source, target and baseline label IDs are written only when they
	 * parse, with no 0 fallback. There are no AdditionalInfo arguments.
	 */
	public static BuildRequest PrepareCustomBuildByTaskIds(
	        String SourceProjectName,String SourceProjectId,String SourceEnvName,String SourceEnvId,
	        String TargetProjectName,String TargetProjectId,String TargetEnvName,String TargetEnvId,
	        String BaselineProjectName,String BaselineProjectId,String BaselineEnvName,String BaselineEnvId,
	        String SourceVersionType,String TargetVersionType,
		String SourceLabelName,String SourceLabelId,
		String	TargetLabelName,String TargetLabelId,
		String TaskIds,
		String BaselineLabelName,String BaselineLabelId,
		String OutputPath,
		String CreatePackage,String VersionName,String VersionLevel,String  NextDeployed,
		String CreateDowngradeScripts) throws Exception
	{
		BuildRequest params = new BuildRequest();
		
		params.setSourceProjectName(SourceProjectName);
		if (CommonFunctions.tryParseInt(SourceProjectId)) {
			params.setSourceProjectId(Integer.parseInt(SourceProjectId));
		}
		else{
			params.setSourceProjectId(0);
		}
		params.setSourceEnvName(SourceEnvName);
		if (CommonFunctions.tryParseInt(SourceEnvId)) {
			params.setSourceEnvId(Integer.parseInt(SourceEnvId));
		}
		else{
			params.setSourceEnvId(0);
		}
		
		params.setTargetProjectName(TargetProjectName);
		if (CommonFunctions.tryParseInt(TargetProjectId)) {
			params.setTargetProjectId(Integer.parseInt(TargetProjectId));
		}
		else{
			params.setTargetProjectId(0);
		}
		params.setTargetEnvName(TargetEnvName);
		if (CommonFunctions.tryParseInt(TargetEnvId)) {
			params.setTargetEnvId(Integer.parseInt(TargetEnvId));
		}
		else{
			params.setTargetEnvId(0);			
		}
		
		params.setSourceVersionType(ParseVersionType(SourceVersionType));
		params.setSourceLabelName(SourceLabelName);
		if (CommonFunctions.tryParseInt(SourceLabelId)) {
			params.setSourceLabelId(Integer.parseInt(SourceLabelId));
		}
		params.setTargetVersionType(ParseVersionType(TargetVersionType));
		params.setTargetLabelName(TargetLabelName);
		if (CommonFunctions.tryParseInt(TargetLabelId)) {
			params.setTargetLabelId(Integer.parseInt(TargetLabelId));
		}
	
		// TaskIds is passed on as one string; no splitting or validation happens here.
		params.setTaskIds(TaskIds);
		
		
		
		params.setBaselineLabelName(BaselineLabelName);
		if (CommonFunctions.tryParseInt(BaselineLabelId)) {
			params.setBaselineLabelId(Integer.parseInt(BaselineLabelId));
		}
		
		params.setBaselineProjectName(BaselineProjectName);
		if (CommonFunctions.tryParseInt(BaselineProjectId)) {
			params.setBaselineProjectId(Integer.parseInt(BaselineProjectId));
		}else{
			params.setBaselineProjectId(0);
		}
		params.setBaselineEnvName(BaselineEnvName);
		if (CommonFunctions.tryParseInt(BaselineEnvId)) {
			params.setBaselineEnvId(Integer.parseInt(BaselineEnvId));
		}else{
			params.setBaselineEnvId(0);
		}
		params.setOutputPath(OutputPath);
		
		
		
		if (CommonFunctions.tryParseBool(CreatePackage)) {
			params.setCreatePackage(Boolean.parseBoolean(CreatePackage));
		}
		else{
			params.setCreatePackage(false);
		}
		
		params.setVersionName(VersionName);
		params.setVersionLevel(getVersionLevel(VersionLevel));
		if(NextDeployed!= null){
			if (CommonFunctions.tryParseBool(NextDeployed)) {
				params.setNextDeployed(Boolean.parseBoolean(NextDeployed));
			}
		}
		
		
		
		
		if (CommonFunctions.tryParseBool(CreateDowngradeScripts)) {
			params.setCreateDowngradeScripts(Boolean.parseBoolean(CreateDowngradeScripts));
		}
		else{
			params.setCreateDowngradeScripts(false);
		}
		
		return params;
	}
	
	/**
	 * Stores all five strings as given, with no parsing or checks, including TransferOpenedPackage
	 * and StateOnTarget.
	 */
	public static ProjectsSharingRequest PrepareProjectSharing(
	        String SourceProject,String TargetProject,String SchmaMap,String TransferOpenedPackage, String StateOnTarget)
	{
		ProjectsSharingRequest params = new ProjectsSharingRequest();
		
		params.setSoureProject(SourceProject);
		
		params.setTargetProject(TargetProject);
		params.setSchemaMap(SchmaMap);
		params.setTransferOpenedPackage(TransferOpenedPackage);
		params.setStateOnTarget(StateOnTarget);
		return params;
	}
	
	/**
	 * Carries only the source and target project names.
	 */
	public static DisplaySchemaMapRequest PrepareDisplaySchemMapping(String SourceProject,String TargetProject)
	{
		DisplaySchemaMapRequest params = new DisplaySchemaMapRequest();
		
		params.setSoureProject(SourceProject);
		
		params.setTargetProject(TargetProject);
		
		
		return params;
	}
	
	/**
	 * Holds the same two fields as PrepareDisplaySchemMapping, wrapped in the delete request type.
	 */
	public static DeleteSchemaMapRequest PrepareDeleteSchemMapping(String SourceProject,String TargetProject)
	{
		DeleteSchemaMapRequest params = new DeleteSchemaMapRequest();
		
		params.setSoureProject(SourceProject);
		
		params.setTargetProject(TargetProject);
		
		
		return params;
	}
	
	/**
	 * Produces one request per comma-separated source package and pairs each with the target
	 * package at the same position. For example, SourcePackage "a,b,c" with TargetPackage "x"
	 * gives (a,x), (b,""), (c,""). SourcePackage must be non-null because split is called on it
	 * directly. Direction and VersionLevel are copied to every request.
	 */
	public static List<ProjectsPackageSharingRequest> PrepareProjectPkgSharing(
	        String SourceProject,String TargetProject,String SourcePackage,String TargetPackage, int Direction, int VersionLevel)
	{
		List<ProjectsPackageSharingRequest> ret = new ArrayList<ProjectsPackageSharingRequest>();
		// split does not trim, so "a, b" yields " b" with a leading space. A trailing comma adds
		// no empty last entry, because String.split drops trailing empty strings.
		String[] versionsList = SourcePackage.split(",");
		String[] targetVersionsList = new String [0];
		// A null or blank TargetPackage keeps the empty array, so every source gets an empty
		// target.
		if(TargetPackage!=null &&!TargetPackage.trim().isEmpty())
		targetVersionsList = TargetPackage.split(",");
		
		for (int i=0;i<versionsList.length;i++) {
			
			ProjectsPackageSharingRequest params = new ProjectsPackageSharingRequest();
			
			params.setSoureProject(SourceProject);
			
			params.setTargetProject(TargetProject);
			String targetVersion;
			// Any target entries beyond the number of sources are ignored.
			if(targetVersionsList.length>i)
			{
				targetVersion= targetVersionsList[i];
			}
			else
			{
				targetVersion = "";
			}
			params.setTargetPackage(targetVersion);
			params.setSourcePackge(versionsList [i]);
			params.setDirection(Direction);
			params.setVersionLevel(VersionLevel);
			
			
			ret.add(params);
		}
		
		return ret;
	}
	
	/**
	 * Sets identity only: project, environment and package, each ID 0 when unparseable.
	 */
	public static EnvPackageOperation PrepareBuildEnvToVersion(String ProjectName, String ProjectId, String EnvName,String EnvId,String PackageName, String PackageId)
	{
		EnvPackageOperation params = new EnvPackageOperation();
		
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		}else{
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		}else{
			params.setEnvId(0);
		}
		
		params.setPackageName(PackageName);
		if (CommonFunctions.tryParseInt(PackageId)) {
			params.setPackageId(Integer.parseInt(PackageId));
		}else{
			params.setPackageId(0);
		}
		
		
		return params;
	}
	
	/**
	 * Builds a task-based build from a source environment to a target environment. There is no
	 * target project or version type argument, and TargetEnvId is left unset when its text does
	 * not parse. The packaging flags follow the same rules as PrepareBuild.
	 */
	public static BuildRequest PrepareBuildByTaskIds(String ProjectName,String ProjectId,String EnvName,String EnvId,
			String TargetEnvName,String TargetEnvId,
			String taskIds,
			String CreatePackage,String VersionName,String VersionLevel,String NextDeployed,
			String CreateDowngradeScripts)
		{
			BuildRequest params = new BuildRequest();
			
			params.setSourceProjectName(ProjectName);
			if (CommonFunctions.tryParseInt(ProjectId)) {
				params.setSourceProjectId(Integer.parseInt(ProjectId));
			}else{
				params.setSourceProjectId(0);
			}
			params.setSourceEnvName(EnvName);
			if (CommonFunctions.tryParseInt(EnvId)) {
				params.setSourceEnvId(Integer.parseInt(EnvId));
			}else{
				params.setSourceEnvId(0);
			}
			params.setTargetEnvName(TargetEnvName);
			if (CommonFunctions.tryParseInt(TargetEnvId)) {
				params.setTargetEnvId(Integer.parseInt(TargetEnvId));
			}
			params.setTaskIds(taskIds);
			
			if (CommonFunctions.tryParseBool(CreatePackage)) {
				params.setCreatePackage(Boolean.parseBoolean(CreatePackage));
			}
			else{
				params.setCreatePackage(false);
			}
			
			params.setVersionName(VersionName);
			params.setVersionLevel(getVersionLevel(VersionLevel));
			
			if(NextDeployed != null){
				if (CommonFunctions.tryParseBool(NextDeployed)) {
					params.setNextDeployed(Boolean.parseBoolean(NextDeployed));
				}
			}
			
			if (CommonFunctions.tryParseBool(CreateDowngradeScripts)) {
				params.setCreateDowngradeScripts(Boolean.parseBoolean(CreateDowngradeScripts));
			}
			else{
				params.setCreateDowngradeScripts(false);
			}
			
			return params;
		}
	
	/**
	 * This overload has no tag; otherwise it matches the seven-argument PrepareSetVersion.
	 */
	public static EnvPackageOperation PrepareSetVersion(String ProjectName, String ProjectId, String EnvName,String EnvId,String PackageName, String PackageId)
	{
		EnvPackageOperation params = new EnvPackageOperation();
		
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		}else{
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		}else{
			params.setEnvId(0);
		}
		
		params.setPackageName(PackageName);
		if (CommonFunctions.tryParseInt(PackageId)) {
			params.setPackageId(Integer.parseInt(PackageId));
		}else{
			params.setPackageId(0);
		}
		
		return params;
	}
	
	/**
	 * Carries only project and environment identity, each ID 0 when rejected.
	 */
	public static EnvOperationRequest PrepareViewLabels(String ProjectName, String ProjectId, String EnvName,String EnvId)
	{
		EnvOperationRequest params = new EnvOperationRequest();
		
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		}else{
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		}else{
			params.setEnvId(0);
		}
		
		
		
		return params;
	}
	
	/**
	 * FromDate and ToDate are boxed Longs stored as given, so null passes through unchanged.
	 */
	public static EnvDateOperationRequest PrepareViewEnvPackages(String ProjectName, String ProjectId, String EnvName,String EnvId, Long FromDate,Long ToDate) throws ParseException
	{
		EnvDateOperationRequest params = new EnvDateOperationRequest();
		
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		}else{
			params.setProjectId(0);
		}
		
		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		}else{
			params.setEnvId(0);
		}
		
		params.setFromDate(FromDate);
		params.setToDate(ToDate);
		return params;
	}
	
	/**
	 * Reads a JSON file into Root with Gson, rejects it when Root.validate() returns false, and
	 * returns Root.getChangedObjects(). A null or empty path returns null without touching the
	 * disk. Any failure, such as a missing file or bad JSON, is logged through AgentLogger and
	 * rethrown unchanged to the caller.
	 */
	private static FlowEnviromentDbObjects ParseDBObjectsFile(String filePath)
			throws JAXBException, Exception {
		if (filePath != null && !filePath.isEmpty())
		{
			try
			{
				Gson gson = new Gson();
				Root mrobjects;
				// try-with-resources closes the reader before validation runs, and also when
				// parsing throws.
				try (FileReader reader = new FileReader(filePath)) {
					mrobjects = gson.fromJson(reader, Root.class);
				}
				if (!mrobjects.validate()) {
					throw new Exception("json file is in the wrong format");
				}
				return mrobjects.getChangedObjects();
				
			}
			catch (Exception e)
			{
				// Logging and then rethrowing sends each error to both the log and the caller.
				// This includes the format exception thrown just above.
				AgentLogger.getLogger().writeErrorToLog(e, "Error during ParseDBObjectsFile.");
				throw e;
			}
		}
		return null;
	}

	/**
	 * Carries project and package identity with no environment; IDs default to 0.
	 */
	public static PreCheckOperation PreparePreCheck(String ProjectName, String ProjectId, String PackageName,
			String PackageId) {
		PreCheckOperation params = new PreCheckOperation();

		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		} else {
			params.setProjectId(0);
		}

		params.setPackageName(PackageName);
		if (CommonFunctions.tryParseInt(PackageId)) {
			params.setPackageId(Integer.parseInt(PackageId));
		} else {
			params.setPackageId(0);
		}

		return params;
	}

	/**
	 * Builds a one-schema registration with an optional privileged account. DBPort must be valid
	 * int text and lServiceInstanceIdentification must be non-null, since both are used without
	 * guards. "sid" in any case selects SID; anything else selects SERVICE_NAME.
	 */
	@SuppressWarnings("deprecation")
	public static AddSchemaToTeamWorkParams PrepareAddSchemaOld(String DisplayName, String DBHost, String DBPort,
			String ServerInstance, String lServiceInstanceIdentification, String DBUser, String DBPassword,
			String SysUser, String SysPassword, String TableSpace) {
		AddSchemaToTeamWorkParams params = new AddSchemaToTeamWorkParams();

		Schema schema = new Schema();
		schema.DisplayName = DisplayName;
		schema.Host = DBHost;
		schema.Port = Integer.parseInt(DBPort);
		schema.InstanceName = ServerInstance;
		// The same ServerInstance text fills both InstanceName and ServerInstance.
		schema.ServerInstance = ServerInstance;
		if (lServiceInstanceIdentification.equalsIgnoreCase("sid")) {
			schema.ServiceInstanceIdentification = ServiceInstanceIdentification.SID;
		} else {
			schema.ServiceInstanceIdentification = ServiceInstanceIdentification.SERVICE_NAME;
		}
		schema.User = DBUser;
		schema.Password = DBPassword;
		schema.FlowId = -1;

		// Arrays.asList gives a fixed-size list, so adding to Schemas later would throw
		// UnsupportedOperationException.
		Schema[] array = { schema };
		params.Schemas = Arrays.asList(array);
		params.Tablespace = TableSpace;
		DBCredentials dbcred = new DBCredentials();
		// User and password are copied only for a non-empty SysUser. The connection fields below
		// are copied from the schema in every case, so the credentials always target the same
		// host, port and instance.
		if (SysUser != null && !SysUser.isEmpty()) {
			dbcred.User = SysUser;
			dbcred.Password = SysPassword;
		}
		dbcred.Host = schema.Host;
		dbcred.Port = schema.Port;
		dbcred.InstanceName = schema.InstanceName;
		dbcred.ServerInstance = schema.ServerInstance;
		dbcred.ServiceInstanceIdentification = schema.ServiceInstanceIdentification;
		dbcred.FlowId = schema.FlowId;

		params.DBCredentials = dbcred;
		params.IsContinueOnProblemServiceId = false;
		return params;
	}
	
	/**
	 * Builds the plugin form of schema registration. It holds connection details for the schema
	 * account and, optionally, a second set for a privileged account on the same host, port and
	 * instance. FlowId is -1 with FlowIdHasValue false. lServiceInstanceIdentification must be
	 * non-null.
	 */
	public static AddSchemaPluginParams PrepareAddSchema(String DisplayName, String DBHost, String DBPort,
			String ServerInstance, String lServiceInstanceIdentification, String DBUser, String DBPassword,
			String SysUser, String SysPassword, String TableSpace,String DBCyberArkSafe, String DBCyberArkFolder, String DBCyberArkObject,
			String SysCyberArkSafe, String SysCyberArkFolder, String SysCyberArkObject)  throws Exception{
		AddSchemaPluginParams params = new AddSchemaPluginParams();
		params.DataSourceDisplayName = DisplayName;

		params.Tablespace = TableSpace;
		params.FlowIdHasValue = false;
		params.FlowId = -1;
		params.IsNewDbInstance = false;
		DbConnectionDetails schemaDetails = new DbConnectionDetails();
		schemaDetails.OracleHostname = DBHost;
		schemaDetails.OraclePort = DBPort;
		// IsSidNotServiceName is true only when the identification text equals "sid", ignoring
		// case.
		schemaDetails.IsSidNotServiceName = lServiceInstanceIdentification.equalsIgnoreCase("sid");
		schemaDetails.OracleServiceNameOrSID = ServerInstance;
		schemaDetails.SysUser = false;
		schemaDetails.OracleUserName = DBUser;
		// A non-empty password selects ConnectionType.Default and is stored after
		// CommonUtils.encryptString. Otherwise Safe, Folder and Object must all be non-empty to
		// select the other connection type. If only some are given, ConnectionType, password and
		// references all keep their defaults.
		if(DBPassword!=null && !DBPassword.isEmpty()){
			schemaDetails.ConnectionType = ConnectionType.Default;
			schemaDetails.OraclePassword = CommonUtils.encryptString(DBPassword);
		}else if ((DBCyberArkSafe!=null && !DBCyberArkSafe.isEmpty()) && (DBCyberArkFolder!=null && !DBCyberArkFolder.isEmpty())
				&&(DBCyberArkObject!=null && !DBCyberArkObject.isEmpty())){
			schemaDetails.ConnectionType = ConnectionType.CyberArk;
			schemaDetails.Safe = DBCyberArkSafe;
			schemaDetails.Folder = DBCyberArkFolder;
			schemaDetails.Object = DBCyberArkObject;
		}
		params.SchemaDetails = schemaDetails;

		DbConnectionDetails sysSchemaDetails = new DbConnectionDetails();
		// Without a SysUser, SysSchemaDetails is an empty DbConnectionDetails and IsNewDbInstance
		// stays false. With one, the privileged connection follows the same password-first rule
		// and IsNewDbInstance becomes true.
		if (SysUser != null && !SysUser.isEmpty()) {
			sysSchemaDetails.OracleHostname = DBHost;
			sysSchemaDetails.OraclePort = DBPort;
			sysSchemaDetails.IsSidNotServiceName = lServiceInstanceIdentification.equalsIgnoreCase("sid");
			sysSchemaDetails.OracleServiceNameOrSID = ServerInstance;
			sysSchemaDetails.SysUser = false;
			sysSchemaDetails.OracleUserName = SysUser;
			if(SysPassword!=null && !SysPassword.isEmpty()){
				sysSchemaDetails.ConnectionType = ConnectionType.Default;
				sysSchemaDetails.OraclePassword = CommonUtils.encryptString(SysPassword);
			}else if ((SysCyberArkSafe!=null && !SysCyberArkSafe.isEmpty()) && (SysCyberArkFolder!=null && !SysCyberArkFolder.isEmpty())
					&&(SysCyberArkObject!=null && !SysCyberArkObject.isEmpty())){
				sysSchemaDetails.ConnectionType = ConnectionType.CyberArk;
				sysSchemaDetails.Safe = SysCyberArkSafe;
				sysSchemaDetails.Folder = SysCyberArkFolder;
				sysSchemaDetails.Object = SysCyberArkObject;
			}
			params.IsNewDbInstance = true;
		}

		params.SysSchemaDetails = sysSchemaDetails;
		return params;
	}
	
	/**
	 * Sets identity plus ScriptType, which is passed through as text without checks.
	 */
	public static RunPackageDev PrepareRunPackageDev(String ProjectName, String ProjectId, String EnvName, String EnvId,
			String PackageName, String PackageId, String ScriptType) {
		RunPackageDev params = new RunPackageDev();

		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		} else {
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		} else {
			params.setEnvId(0);
		}

		params.setPackageName(PackageName);
		if (CommonFunctions.tryParseInt(PackageId)) {
			params.setPackageId(Integer.parseInt(PackageId));
		} else {
			params.setPackageId(0);
		}
		params.setScriptType(ScriptType);

		return params;
	}
	
	/**
	 * Sets identity, label and baseline label, each ID 0 when unparseable. SkipCheckedOut and
	 * CreateScriptOnly are passed through as raw strings, unlike PrepareRollback, which converts
	 * its script-only flag to a boolean.
	 */
	public static UpdateDev PrepareUpdateDev(String JobName , String ProjectName, String ProjectId, String EnvName,
			String EnvId, String PackageName, String PackageId, String LabelName, String LabelId,
			String BaselineLabelName, String BaselineLabelId, String SkipCheckedOut, String CreateScriptOnly) {
		UpdateDev params = new UpdateDev();

		params.setJobName(JobName);
		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		} else {
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		} else {
			params.setEnvId(0);
		}

		params.setPackageName(PackageName);
		if (CommonFunctions.tryParseInt(PackageId)) {
			params.setPackageId(Integer.parseInt(PackageId));
		} else {
			params.setPackageId(0);
		}
		params.setLabelName(LabelName);
		if (CommonFunctions.tryParseInt(LabelId)) {
			params.setLabelId(Integer.parseInt(LabelId));
		} else {
			params.setLabelId(0);
		}

		params.setBaselineLabelName(BaselineLabelName);
		if (CommonFunctions.tryParseInt(BaselineLabelId)) {
			params.setBaselineLabelId(Integer.parseInt(BaselineLabelId));
		} else {
			params.setBaselineLabelId(0);
		}

		params.setSkipCheckedOut(SkipCheckedOut);
		params.setCreateScriptOnly(CreateScriptOnly);

		return params;
	}

	/**
	 * Lowercases a version selector and maps it to a code: live version 1, latest revision 2,
	 * specific commit 3, latest tag 4, labels 5, latest label 6, tasks 7, specific tag 8. Each
	 * accepts its spaced and unspaced spelling, except labels and tasks, which have one spelling.
	 * Null or empty returns 1. For example, "Latest Tag" becomes "latest tag" and gives 4, while
	 * "label" throws.
	 */
	private static int ParseVersionType(String versionType) throws Exception {
		if (versionType != null && !versionType.isEmpty()) {
			switch (versionType.toLowerCase()) {
			case "liveversion":
			case "live version":
				return 1;
			case "latestrevision":
			case "latest revision":
				return 2;
			case "specificcommit":
			case "specific commit":
				return 3;
			case "latesttag":
			case "latest tag":
				return 4;
			case "labels":
				return 5;
			case "latestlabel":
			case "latest label":
				return 6;
			case "tasks":
				return 7;
			case "specifictag":
			case "specific tag":
				return 8;
			default:
				throw new Exception("Invalid VersionType");
			}
		}

		return 1;
	}

	/**
	 * Fills project and environment identity, each ID 0 when rejected, and stores the backup name
	 * and description as given. The two flag texts are then converted to booleans.
	 */
	public static BackupEnvironmentRequest PrepareBackupEnvironment(String ProjectName, String ProjectId,
			String EnvName, String EnvId, String BackupName, String BackupDescription, String ForceBackup,
			String saveDeployedPackagesOnly) {
		BackupEnvironmentRequest params = new BackupEnvironmentRequest();

		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		} else {
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		} else {
			params.setEnvId(0);
		}

		params.setBackupName(BackupName);
		params.setBackupDescription(BackupDescription);

		// A null or blank ForceBackup leaves the request's default. Otherwise "true", "yes" or "y"
		// in any case give true, and anything else gives false.
		if (ForceBackup != null && !ForceBackup.trim().isEmpty()) {
			switch (ForceBackup.toLowerCase()) {
			case "true":
			case "yes":
			case "y":
				params.setForceBackup(true);
				break;
			default:
				params.setForceBackup(false);
				break;
			}
		}

		// Unlike ForceBackup, a null or blank value here is written as an explicit false.
		if (saveDeployedPackagesOnly != null && !saveDeployedPackagesOnly.trim().isEmpty()) {
			switch (saveDeployedPackagesOnly.toLowerCase()) {
			case "true":
			case "yes":
			case "y":
				params.setSaveDeployedPackagesOnly(true);
				break;
			default:
				params.setSaveDeployedPackagesOnly(false);
				break;
			}
		} else {
			params.setSaveDeployedPackagesOnly(false);
		}

		return params;
	}
	

	/**
	 * Mirrors PrepareBackupEnvironment: BackupId defaults to 0, a blank ForceSetVer leaves the
	 * default, and a blank resotreDeployedPackagesOnly becomes an explicit false.
	 */
	public static RestoreEnvironmentRequest PrepareRestoreEnvironment(String ProjectName, String ProjectId,
			String EnvName, String EnvId, String BackupName,
			 String BackupId,
			String ForceSetVer, String resotreDeployedPackagesOnly) {
		RestoreEnvironmentRequest params = new RestoreEnvironmentRequest();

		params.setProjectName(ProjectName);
		if (CommonFunctions.tryParseInt(ProjectId)) {
			params.setProjectId(Integer.parseInt(ProjectId));
		} else {
			params.setProjectId(0);
		}

		params.setEnvName(EnvName);
		if (CommonFunctions.tryParseInt(EnvId)) {
			params.setEnvId(Integer.parseInt(EnvId));
		} else {
			params.setEnvId(0);
		}

		params.setBackupName(BackupName);
		
		if (CommonFunctions.tryParseInt(BackupId)) {
			params.setBackupId(Integer.parseInt(BackupId));
		} else {
			params.setBackupId(0);
		}

		
		if (ForceSetVer != null && !ForceSetVer.trim().isEmpty()) {
			switch (ForceSetVer.toLowerCase()) {
			case "true":
			case "yes":
			case "y":
				params.setForceSetver(true);
				break;
			default:
				params.setForceSetver(false);
				break;
			}
		}

		if (resotreDeployedPackagesOnly != null && !resotreDeployedPackagesOnly.trim().isEmpty()) {
			switch (resotreDeployedPackagesOnly.toLowerCase()) {
			case "true":
			case "yes":
			case "y":
				params.setRestoreDeployedPackagesOnly(true);
				break;
			default:
				params.setRestoreDeployedPackagesOnly(false);
				break;
			}
		} else {
			params.setRestoreDeployedPackagesOnly(false);
		}

		return params;
	}
	
	
	/**
	 * Stores the connection string and new password as given, with no parsing or checks.
	 */
	public static ChangeSchemaPasswordRequest PrepareChangeSchemaPasswordRequest(String connectionString,
			String newPassword) {
		ChangeSchemaPasswordRequest request = new ChangeSchemaPasswordRequest();

		request.setConnectionString(connectionString);
		request.setNewPassword(newPassword);
		
		return request;
	}

}
