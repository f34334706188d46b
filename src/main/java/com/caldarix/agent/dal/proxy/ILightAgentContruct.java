/*
 * Acts as a client for a remote service: each method turns its arguments into a JSON body, sends
 * it with the inherited Get or Post to a path relative to baseUrl, and maps the JSON reply onto a
 * typed result. The two login methods unwrap an OperationResults envelope and throw its
 * StatusMessage on failure, the job-status reads run inside CommonUtils.retry, and the two role
 * reads Base64-decode their reply. Every method uses the static gson field, so the two-argument
 * constructor must have run at least once before any call; until then gson is null.
 */
package com.caldarix.agent.dal.proxy;

import com.caldarix.agent.dal.contracts.AddSchemaPluginParams;
import com.caldarix.agent.dal.contracts.AuthenticationMethodDetails;
import com.caldarix.agent.dal.contracts.BackupEnvironmentRequest;
import com.caldarix.agent.dal.contracts.BuildRequest;
import com.caldarix.agent.dal.contracts.ChangeSchemaPasswordRequest;
import com.caldarix.agent.dal.contracts.DeleteSchemaMapRequest;
import com.caldarix.agent.dal.contracts.DisplaySchemaMapRequest;
import com.caldarix.agent.dal.contracts.EnvDateOperationRequest;
import com.caldarix.agent.dal.contracts.EnvOperationRequest;
import com.caldarix.agent.dal.contracts.EnvPackageOperation;
import com.caldarix.agent.dal.contracts.FlowAddObjectsToSourceControlParams;
import com.caldarix.agent.dal.contracts.FlowApplyLabelParams;
import com.caldarix.agent.dal.contracts.FlowCheckInParams;
import com.caldarix.agent.dal.contracts.FlowCheckOutParams;
import com.caldarix.agent.dal.contracts.GetProjectDataRequest;
import com.caldarix.agent.dal.contracts.GetProjectDataWithLimitResultRequest;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.LoginDetails;
import com.caldarix.agent.dal.contracts.LoginRefreshTokenDetails;
import com.caldarix.agent.dal.contracts.LoginToken;
import com.caldarix.agent.dal.contracts.MatchSchemaResult;
import com.caldarix.agent.dal.contracts.OperationResults;
import com.caldarix.agent.dal.contracts.PreCheckOperation;
import com.caldarix.agent.dal.contracts.ProjectMappingInfo;
import com.caldarix.agent.dal.contracts.ProjectsPackageSharingRequest;
import com.caldarix.agent.dal.contracts.ProjectsSharingRequest;
import com.caldarix.agent.dal.contracts.RestoreEnvironmentRequest;
import com.caldarix.agent.dal.contracts.RollbackEnvPackageOperation;
import com.caldarix.agent.dal.contracts.RunPackageDev;
import com.caldarix.agent.dal.contracts.SetIntegrationStateOperationRequest;
import com.caldarix.agent.dal.contracts.SourceControlLabel;
import com.caldarix.agent.dal.contracts.SourceControlOperationResult;
import com.caldarix.agent.dal.contracts.UpdateDev;
import com.caldarix.agent.dal.contracts.UpgradeEnvPackageOperation;
import com.caldarix.agent.dal.contracts.ViewEnvPackagesResult;
import com.caldarix.agent.utils.CommonUtils;
import com.caldarix.agent.utils.IRetryAction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Maps one remote endpoint to each method; baseUrl and accessToken are inherited fields that are
 * set here and read by the inherited request helpers.
 */
public class ILightAgentContruct extends AbstractService {

	/**
	 * Shared by every instance and assigned only in the two-argument constructor.
	 */
	private static Gson gson;

	/**
	 * Sets no fields and does not create gson, so an instance built this way relies on a
	 * two-argument construction having already happened.
	 */
	public ILightAgentContruct() {
	}

	public ILightAgentContruct(String baseUrl, String accessToken) {
		this.baseUrl = baseUrl;
		this.accessToken = accessToken;
		// The Gson instance is static, so every construction replaces the one shared by all
		// instances. Null fields are written as JSON null.
		gson = new GsonBuilder().serializeNulls().create();
	}

	/**
	 * Only replaces the stored token; refreshToken does not call this, so the caller must pass the
	 * new token in here.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The reply is parsed directly into the result type, with no OperationResults envelope around
	 * it.
	 */
	public AuthenticationMethodDetails getAuthenticationMethod() throws Exception {
		String response = Get("Security/AuthenticationMethod");
		return gson.fromJson(response, AuthenticationMethodDetails.class);
	}

	/**
	 * Sends the credentials as one JSON object; on success Result is serialized back to JSON and
	 * read again as LoginToken, which maps whatever generic shape Gson gave that field onto the
	 * concrete type.
	 */
	public LoginToken getToken(String username, String password, String authType) throws Exception {
		LoginDetails loginDetails = new LoginDetails();
		loginDetails.username = username;
		loginDetails.authType = authType;
		loginDetails.password = password;

		String tokenQueryValues = gson.toJson(loginDetails);
		String response = Post("Security/GetTokenByTokenQuery", tokenQueryValues);
		OperationResults operationResults = gson.fromJson(response, OperationResults.class);
		if (operationResults.IsSuccesfull) {
			return gson.fromJson(gson.toJson(operationResults.Result), LoginToken.class);
		}
		else
			throw new Exception(operationResults.StatusMessage);
	}

	/**
	 * Follows the same envelope handling as getToken, sending both the old access token and the
	 * refresh token.
	 */
	public LoginToken refreshToken(String access_token, String refresh_token) throws Exception {
		LoginRefreshTokenDetails loginRefreshTokenDetails = new LoginRefreshTokenDetails();
		loginRefreshTokenDetails.access_token = access_token;
		loginRefreshTokenDetails.refresh_token = refresh_token;

		String tokenQueryValues = gson.toJson(loginRefreshTokenDetails);
		String response = Post("Security/RefreshToken", tokenQueryValues);
		OperationResults operationResults = gson.fromJson(response, OperationResults.class);
		if (operationResults.IsSuccesfull) {
			return gson.fromJson(gson.toJson(operationResults.Result), LoginToken.class);
		}
		else
			throw new Exception(operationResults.StatusMessage);
	}

	/**
	 * Serializes the parameters with their declared type, posts them, and parses the reply; most
	 * of the methods below follow this same three-step pattern with a different endpoint and
	 * result type.
	 */
	public SourceControlOperationResult applyLabel(FlowApplyLabelParams applyLabelParams) throws Exception {
		String input = gson.toJson(applyLabelParams, FlowApplyLabelParams.class);
		String response = Post("Environments/ApplyLabel", input);
		return gson.fromJson(response, SourceControlOperationResult.class);
	}

	/**
	 * This method and the next two differ only in the endpoint path; all three send the same
	 * BuildRequest and return the job data from the reply.
	 */
	public JobExecutionData buildEnvironmentByTaskIds(BuildRequest buildParams) throws Exception {
		String input = gson.toJson(buildParams, BuildRequest.class);
		String response = Post("Environments/BuildEnvironmentByTaskIds", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	public JobExecutionData buildEnvironment(BuildRequest buildParams) throws Exception {
		String input = gson.toJson(buildParams, BuildRequest.class);
		String response = Post("Environments/Build", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	public JobExecutionData customBuildEnvironment(BuildRequest buildParams) throws Exception {
		String input = gson.toJson(buildParams, BuildRequest.class);
		String response = Post("Environments/CustomBuild", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	public JobExecutionData buildEnvToVersion(EnvPackageOperation requestParams, String tempPackageName)
			throws Exception {
		String input = gson.toJson(requestParams, EnvPackageOperation.class);
		String url = "Environments/BuildEnvToVersion";
		// The query parameter is added only for a non-null, non-empty name, and the value is
		// passed through encode first.
		if (tempPackageName != null && !tempPackageName.isEmpty()) {
			url = url + "?tempPackageName=" + encode(tempPackageName);
		}
		String response = Post(url, input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	/**
	 * Posts to the collection path itself rather than to a named action under it.
	 */
	public SourceControlOperationResult addObjects(FlowAddObjectsToSourceControlParams request) throws Exception {
		String input = gson.toJson(request, FlowAddObjectsToSourceControlParams.class);
		String response = Post("SourceControlObjects", input);
		return gson.fromJson(response, SourceControlOperationResult.class);
	}

	public SourceControlOperationResult checkin(FlowCheckInParams checkInParams) throws Exception {
		String input = gson.toJson(checkInParams, FlowCheckInParams.class);
		String response = Post("SourceControlObjects/Checkin", input);
		return gson.fromJson(response, SourceControlOperationResult.class);
	}

	public SourceControlOperationResult checkout(FlowCheckOutParams checkoutParams) throws Exception {
		String input = gson.toJson(checkoutParams, FlowCheckOutParams.class);
		String response = Post("SourceControlObjects/Checkout", input);
		return gson.fromJson(response, SourceControlOperationResult.class);
	}

	public SourceControlLabel[] getEnvLabels(EnvOperationRequest viewlabelsParams) throws Exception {
		String input = gson.toJson(viewlabelsParams, EnvOperationRequest.class);
		String response = Post("Environments/Labels", input);
		// The reply is a JSON array, so the array type is given to Gson directly.
		return gson.fromJson(response, SourceControlLabel[].class);
	}

	/**
	 * Both ids are joined into the path by string concatenation, so jobQId 12 and fromId 40 give
	 * Jobs/12/FromId/40, and a null id becomes the text null. The GET runs inside
	 * CommonUtils.retry with the arguments 4 and 5000.
	 */
	public JobExecutionData getJobStatusNew(final Integer jobQId, final Integer fromId) throws Exception {
		return CommonUtils.retry(new IRetryAction() {
			@SuppressWarnings("unchecked")
			public <T> T retryAction() throws Exception {
				String response = Get("Jobs/" + jobQId + "/FromId/" + fromId);
				return (T) gson.fromJson(response, JobExecutionData.class);
			}
		}, 4, 5000);
	}

	/**
	 * Matches getJobStatusNew but without the FromId segment, so for jobQId 12 the path is
	 * Jobs/12.
	 */
	public JobExecutionData getJobStatus(final Integer jobQId) throws Exception {
		return CommonUtils.retry(new IRetryAction() {
			@SuppressWarnings("unchecked")
			public <T> T retryAction() throws Exception {
				String response = Get("Jobs/" + jobQId);
				return (T) gson.fromJson(response, JobExecutionData.class);
			}
		}, 4, 5000);
	}

	/**
	 * With null files the request body is null; otherwise the names are sent as a JSON array of
	 * strings.
	 */
	public JobExecutionData Package(String projectName, String ignoreScriptWarnings, String[] files) throws Exception {
		String input = null;
		if (files != null) {
			input = gson.toJson(files, String[].class);
		}
		// Both projectName and ignoreScriptWarnings become path segments; the name is encoded.
		String response = Post("Projects/" + encode(projectName).replace("+", "%20") + "/Package/" + ignoreScriptWarnings, input);
		return gson.fromJson(response, JobExecutionData.class);
	}


	/**
	 * The reply is ignored; only an exception from Post signals a failure.
	 */
	public void SharingProject(ProjectsSharingRequest projectSharingParams)  throws Exception {
		String input = gson.toJson(projectSharingParams, ProjectsSharingRequest.class);
		Post("Projects/Mapping", input);
	}

	public  ProjectMappingInfo DisplayProjectMapping(DisplaySchemaMapRequest displayMapRequest) throws Exception {
		String input = gson.toJson(displayMapRequest, DisplaySchemaMapRequest.class);
		String response = Post("Projects/DisplayMapping", input);
		return gson.fromJson(response, ProjectMappingInfo.class);
	}

	/**
	 * The reply is read as a JSON string, so surrounding quotes and escapes are removed from the
	 * returned text.
	 */
	public  String DeleteProjectMapping(DeleteSchemaMapRequest deleteMapRequest) throws Exception {
		String input = gson.toJson(deleteMapRequest, DeleteSchemaMapRequest.class);
		String response = Post("Projects/DeleteMapping", input);
		return gson.fromJson(response, String.class);
	}

	
	public JobExecutionData SharingProjectsPackage(ProjectsPackageSharingRequest projectSharingParams) throws Exception {
		String input = gson.toJson(projectSharingParams, ProjectsPackageSharingRequest.class);
		String response = Post("Projects/PackageTransfer", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	public JobExecutionData rollbackEnvironment(RollbackEnvPackageOperation envPackageParams) throws Exception {
		String input = gson.toJson(envPackageParams, RollbackEnvPackageOperation.class);
		String response = Post("Environments/RollbackEnvironment", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	public JobExecutionData setIntegrationStateEnvironment(SetIntegrationStateOperationRequest setIntegrationStateParams)
			throws Exception {
		String input = gson.toJson(setIntegrationStateParams, SetIntegrationStateOperationRequest.class);
		String response = Post("Environments/SetIntegrationState", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	/**
	 * force is unboxed in the ternary, so a null value throws NullPointerException before any
	 * request is sent; true gives the path Environments/SetEnvironmentVersion/true.
	 */
	public JobExecutionData setEnvironmentVersionReq(EnvPackageOperation setVersionParams, Boolean force) throws Exception {
		String input = gson.toJson(setVersionParams, EnvPackageOperation.class);
		String response = Post("Environments/SetEnvironmentVersion/"+(force? "true" : "false"),input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	public JobExecutionData upgradeEnvironment(UpgradeEnvPackageOperation upgradeParams) throws Exception {
		String input = gson.toJson(upgradeParams, UpgradeEnvPackageOperation.class);
		String response = Post("Environments/UpgradeEnvironment", input);

		return gson.fromJson(response, JobExecutionData.class);
	}

	/**
	 * Uses the same request type as upgradeEnvironment and differs from it only in the endpoint.
	 */
	public JobExecutionData preCheckEnvironment(UpgradeEnvPackageOperation upgradeParams) throws Exception {
		String input = gson.toJson(upgradeParams, UpgradeEnvPackageOperation.class);
		String response = Post("Environments/PreCheckEnvironment", input);

		return gson.fromJson(response, JobExecutionData.class);
	}
	/**
	 * Sends an EnvPackageOperation, the same body type as buildEnvToVersion and
	 * setEnvironmentVersionReq.
	 */
	public JobExecutionData validateEnvironment(EnvPackageOperation validateParams) throws Exception {
		String input = gson.toJson(validateParams, EnvPackageOperation.class);
		String response = Post("Environments/ValidateEnvironment", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	public JobExecutionData backupEnvironment(BackupEnvironmentRequest backupParams) throws Exception {
		String input = gson.toJson(backupParams, BackupEnvironmentRequest.class);
		String response = Post("Environments/BackupEnvironment", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	public JobExecutionData restoreEnvironment(RestoreEnvironmentRequest restoreParams) throws Exception {
		String input = gson.toJson(restoreParams, RestoreEnvironmentRequest.class);
		String response = Post("Environments/RestoreEnvironment", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	/**
	 * Takes a PreCheckOperation and calls a different endpoint from preCheckEnvironment.
	 */
	public JobExecutionData precheck(PreCheckOperation precheckParams) throws Exception {
		String input = gson.toJson(precheckParams, PreCheckOperation.class);
		String response = Post("Environments/PreCheck", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	public SourceControlOperationResult addSchemaToTeamWork(AddSchemaPluginParams addSchemaParams) throws Exception {
		String input = gson.toJson(addSchemaParams, AddSchemaPluginParams.class);
		String response = Post("Projects/Schema", input);
		return gson.fromJson(response, SourceControlOperationResult.class);
	}

	/**
	 * The host is returned as a JSON string literal, which this call unquotes.
	 */
	public String getAdminWSHost() throws Exception {
		String response = Get("AdminWSHost");
		return gson.fromJson(response, String.class);
	}

	public String getFilesWSHost() throws Exception {
		String response = Get("FilesWSHost");
		return gson.fromJson(response, String.class);
	}

	public ViewEnvPackagesResult[] getEnvPackages(EnvDateOperationRequest viewenvPackagesParams) throws Exception {
		String input = gson.toJson(viewenvPackagesParams, EnvDateOperationRequest.class);
		String response = Post("Environments/GetEnvironmentPackages", input);
		return gson.fromJson(response, ViewEnvPackagesResult[].class);
	}

	public JobExecutionData runPackagedev(RunPackageDev runPackageDev) throws Exception {
		String input = gson.toJson(runPackageDev, RunPackageDev.class);
		String response = Post("Environments/RunPackageDev", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	public JobExecutionData UpdateDevEnv(UpdateDev updateDev) throws Exception {
		String input = gson.toJson(updateDev, UpdateDev.class);
		String response = Post("Environments/UpdateDev", input);
		return gson.fromJson(response, JobExecutionData.class);
	}

	/**
	 * Hands all three arguments to the inherited UploadFile without changing them.
	 */
	public void UploadFileToFiles(String fileFullName, String projectName, String projectId) throws Exception {
		UploadFile(fileFullName, projectName, projectId);
	}

	/**
	 * The reply is a JSON string whose text is returned unparsed, so the caller decides how to
	 * read its content; the three methods below work the same way.
	 */
	public String GetProjectData(GetProjectDataRequest request) throws Exception {
		String input = gson.toJson(request, GetProjectDataRequest.class);
		String response = Post("Projects/GetProjectData", input);
		return gson.fromJson(response, String.class);
	}

	public String GetPackages(GetProjectDataWithLimitResultRequest request) throws Exception {
		String input = gson.toJson(request, GetProjectDataWithLimitResultRequest.class);
		String response = Post("Projects/GetPackages", input);
		return gson.fromJson(response, String.class);
	}

	public String GetActivities(GetProjectDataWithLimitResultRequest request) throws Exception {
		String input = gson.toJson(request, GetProjectDataWithLimitResultRequest.class);
		String response = Post("Projects/GetActivities", input);
		return gson.fromJson(response, String.class);
	}

	public String GetBackups(GetProjectDataWithLimitResultRequest request) throws Exception {
		String input = gson.toJson(request, GetProjectDataWithLimitResultRequest.class);
		String response = Post("Projects/GetBackups", input);
		return gson.fromJson(response, String.class);
	}

	/**
	 * Parsed into a raw ArrayList, so Gson picks each element's type on its own; JSON string
	 * entries come back as String.
	 */
	public ArrayList<String> GetFileExtensions(GetProjectDataRequest request) throws Exception {
		String input = gson.toJson(request, GetProjectDataRequest.class);
		String response = Post("Projects/GetFileExtensions", input);
		return gson.fromJson(response, ArrayList.class);
	}

	public MatchSchemaResult[] changeSchemaPassword(ChangeSchemaPasswordRequest request) throws Exception {
		String input = gson.toJson(request, ChangeSchemaPasswordRequest.class);
		String response = Post("Schemas/ChangePassword", input);
		return gson.fromJson(response, MatchSchemaResult[].class);
	}

	/**
	 * The connection string is sent as a single quoted JSON string literal, not wrapped in an
	 * object.
	 */
	public MatchSchemaResult[] getMatchSchemas(String connectionString) throws Exception {
		String input = gson.toJson(connectionString, String.class);
		String response = Post("Schemas/MatchSchemas", input);
		return gson.fromJson(response, MatchSchemaResult[].class);
	}
	
	/**
	 * The filter is sent as a JSON string, and a null filter becomes the literal null. The reply
	 * is a JSON string holding Base64 text, which is unquoted, decoded to bytes and read as UTF-8.
	 */
	public String getUserProjectRoles(String filter) throws Exception {
		String input = gson.toJson(filter, String.class);
		String response = Post("UsersAndGroups/UserProjectRoles", input);
		byte[] decodedBytes = Base64.getDecoder().decode(gson.fromJson(response, String.class));
		return new String(decodedBytes, StandardCharsets.UTF_8);
	}
	
	/**
	 * Takes the same filter form as getUserProjectRoles but posts to the roles endpoint.
	 */
	public String getRoles(String filter) throws Exception {
		String input = gson.toJson(filter, String.class);
		String response = Post("UsersAndGroups/Roles", input);
		// The decoding matches getUserProjectRoles: the JSON string is unquoted, then
		// Base64-decoded to bytes, then turned into UTF-8 text.
		byte[] decodedBytes = Base64.getDecoder().decode(gson.fromJson(response, String.class));
		return new String(decodedBytes, StandardCharsets.UTF_8);
	}
	
}
