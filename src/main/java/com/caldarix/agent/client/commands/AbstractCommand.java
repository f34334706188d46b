/*
 * Base for server commands. The constructor takes connection settings from the parsed switch map.
 * The validation helpers check the argument count and the required switch sets.
 * initServiceAuthorizad builds a service client carrying an access token, got either by signing in
 * with the credential switches or from the saved token file, renewed when expired. The token is
 * cached in a field that getAccessToken reuses. The remaining helpers format job data returned by
 * the server into agent log lines.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;
import com.caldarix.agent.dal.contracts.AuthenticationMethodDetails;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.JobProccessMessageType;
import com.caldarix.agent.dal.contracts.JobTaskProccessData;
import com.caldarix.agent.dal.contracts.LoginToken;
import com.caldarix.agent.dal.contracts.ReportLink;
import com.caldarix.agent.dal.contracts.TWParams;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;
import com.caldarix.agent.utils.ConfigHelper;
import com.caldarix.agent.utils.OidcAuthorizationFlowHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the commands that talk to the agent: reads the connection switches, checks the
 * argument sets, signs in, and logs the jobs the server runs.
 */
public abstract class AbstractCommand implements ICommand {

    /**
     * Keys under which ConfigHelper stores the saved token pair, read at sign-in and rewritten
     * after a renewal.
     */
    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String REFRESH_TOKEN_KEY = "refresh_token";

    /**
     * How many switches every server command takes besides its own list (-Server, the three
     * credential switches and the optional ones): 1, 2, 4, 5 or 6 of them.
     */
    private static final int[] CONNECTION_ARGS_COUNTS = {1, 2, 4, 5, 6};

    /**
     * The parsed switches shared with subclasses; CommandType holds the command word as typed.
     */
    protected Map<Properties, String> params;
    protected String host;
    protected String port;
    protected boolean useSSL;
    protected boolean useSSLAdmin;
    protected int verboseLevel;
    /**
     * Filled only by initServiceAuthorizad and reused by getAccessToken until a renewal is asked
     * for.
     */
    private String accessToken;

    /**
     * Reads -Server as host[:port], and -UseSSL, -UseSSLAdmin and -Verbose. Missing switches
     * leave the defaults, so a map holding only CommandType is accepted.
     */
    public AbstractCommand(Map<Properties, String> params) {
        this.params = params;
        String server = params.get(Properties.Server);
        if (server != null) {
            // The split limit of 2 keeps any further colons in the port: "db1:8080" gives host
            // "db1" and port "8080", and "db1" alone leaves port null.
            String[] hostPort = server.split(":", 2);
            host = hostPort[0];
            port = hostPort.length > 1 ? hostPort[1] : null;
        }
        useSSL = isYes(params.get(Properties.UseSSL));
        useSSLAdmin = isYes(params.get(Properties.UseSSLAdmin));
        String verbose = params.get(Properties.Verbose);
        // A number is taken as the level, so "2" gives 2. Otherwise "yes", "y" or "true" give 1,
        // and an absent switch or any other text gives 0.
        verboseLevel = CommonFunctions.tryParseInt(verbose) ? Integer.parseInt(verbose) : isYes(verbose) ? 1 : 0;
    }

    public AbstractCommand(String host, String port) {
        // Runs the map constructor on an empty map so every default applies, then sets host and
        // port. params stays empty, so the switch lookups in the helpers find nothing.
        this(new HashMap<>());
        this.host = host;
        this.port = port;
    }

    public AbstractCommand() {
        this(new HashMap<>());
    }

    private static boolean isYes(String value) {
        // matches needs the whole value to fit, ignoring case: "YES", "True" and "y" pass, while
        // "1", "on" and "yes " do not.
        return value != null && value.matches("(?i)y|yes|true");
    }

    /**
     * The argument counts, command word included, that each distinct list size allows with the
     * connection switches.
     */
    public Integer[] GetPossibleLengths(List<List<Properties>> propertiesList) {
        // Each switch counts twice, for itself and its value, plus one for the command word. For
        // list sizes 1 and 2 this gives 5, 7, 11, 13, 15 and 7, 9, 13, 15, 17, so the distinct
        // result is 5, 7, 11, 13, 15, 9, 17.
        return propertiesList.stream().map(List::size).distinct()
                .flatMap(size -> Arrays.stream(CONNECTION_ARGS_COUNTS).mapToObj(k -> (size + k) * 2 + 1))
                .distinct().toArray(Integer[]::new);
    }

    public CommandValidationResult validateNumParams(int numParams, Integer[] possibleLengths) {
        // numParams is a count of map entries, CommandType included, and is turned back into an
        // argument count. A map of CommandType plus two switches (size 3) stands for 5 arguments.
        // A switch given twice fills one entry, so it is counted once.
        if (Arrays.asList(possibleLengths).contains(numParams * 2 - 1))
            return new CommandValidationResult(true, "");
        return new CommandValidationResult(false, String.format("[CaldaRix Agent] Incorrect number of parameters for %s.", params.get(Properties.CommandType)));
    }

    /**
     * Needs one list fully present, as CommonFunctions.checkIfArgsExists counts it.
     */
    public CommandValidationResult validateProperties(Map<Properties, String> params, List<List<Properties>> propertiesList) {
        if (CommonFunctions.checkIfArgsExists(propertiesList, params))
            return new CommandValidationResult(true, "");
        return new CommandValidationResult(false, String.format("[CaldaRix Agent] Missing or incorrect parameters for %s.", params.get(Properties.CommandType)));
    }

    protected String getBaseUrl() {
        return String.format("%s://%s%s/", useSSL ? "https" : "http", host, port == null ? "" : ":" + port);
    }

    /**
     * Signs in with -AuthType/-UserName/-Password when given; otherwise uses the token saved by
     * -Login, renewed first when it has expired.
     */
    protected ILightAgentContruct initServiceAuthorizad() throws Exception {
        ILightAgentContruct service = new ILightAgentContruct(getBaseUrl(), null);
        // Giving UserName alone chooses credential sign-in. Password and AuthType are passed as
        // they are found, even when absent.
        if (params.get(Properties.UserName) != null) {
            accessToken = service.getToken(params.get(Properties.UserName), params.get(Properties.Password), params.get(Properties.AuthType)).getAccessToken();
        } else {
            accessToken = getSavedAccessToken(service);
        }
        // The same token is set on the client here and kept in the accessToken field, so later
        // calls to getAccessToken skip signing in.
        service.setAccessToken(accessToken);
        return service;
    }

    private String getSavedAccessToken(ILightAgentContruct service) throws Exception {
        // A given AccessTokenFilePath changes where ConfigHelper reads the tokens and, after a
        // renewal, saves them.
        if (params.get(Properties.AccessTokenFilePath) != null)
            ConfigHelper.setConfigPath(params.get(Properties.AccessTokenFilePath));
        ConfigHelper.readConfig();
        String savedAccessToken = ConfigHelper.getProperty(ACCESS_TOKEN_KEY);
        if (savedAccessToken == null || savedAccessToken.isEmpty())
            throw new Exception("No saved access token. Run " + Commands.Login + " first, or give " + Properties.AuthType + ", " + Properties.UserName + " and " + Properties.Password + ".");
        // A token that still validates is returned unchanged, and nothing is written back.
        if (OidcAuthorizationFlowHelper.validateToken(savedAccessToken))
            return savedAccessToken;

        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] The saved access token has expired; renewing it");
        String savedRefreshToken = ConfigHelper.getProperty(REFRESH_TOKEN_KEY);
        // The server's reported method decides how to renew. For OIDC the refresh goes to the
        // method's authority with its client id. Any other method asks the agent service, passing
        // both saved tokens.
        AuthenticationMethodDetails method = service.getAuthenticationMethod();
        LoginToken token = "OIDC".equalsIgnoreCase(method.authenticationMethod)
                ? new OidcAuthorizationFlowHelper().refreshToken(method.authority, method.clientId, savedRefreshToken)
                : service.refreshToken(savedAccessToken, savedRefreshToken);
        if (token == null)
            throw new Exception("Failed to renew the saved access token. Run " + Commands.Login + " again.");
        // Both new tokens are set and then saved, so the next run reads the renewed pair rather
        // than the expired one.
        ConfigHelper.setProperty(ACCESS_TOKEN_KEY, token.getAccessToken());
        ConfigHelper.setProperty(REFRESH_TOKEN_KEY, token.getRefreshToken());
        ConfigHelper.saveConfig();
        return token.getAccessToken();
    }

    /**
     * The access token in use; signs in first when there is none yet or renew is set.
     */
    protected String getAccessToken(boolean renew) throws Exception {
        // Signs in at most once per instance unless renew is set. The field is filled as a side
        // effect of initServiceAuthorizad, not from its return value.
        if (renew || accessToken == null)
            initServiceAuthorizad();
        return accessToken;
    }

    protected void PrintAuthenticationMessage() {
        // Prefers the Server switch as typed, and falls back to the host given to the two-argument
        // constructor.
        String server = params.get(Properties.Server) != null ? params.get(Properties.Server) : host;
        if (params.get(Properties.UserName) != null)
            AgentLogger.getLogger().writeToLog(String.format("[CaldaRix Agent] Server: %s; signing in as %s (%s)", server, params.get(Properties.UserName), params.get(Properties.AuthType)));
        else
            AgentLogger.getLogger().writeToLog(String.format("[CaldaRix Agent] Server: %s; signing in with the token saved by %s", server, Commands.Login));
    }

    protected TWParams GetTwParams() {
        TWParams twParams = new TWParams();
        twParams.setClientVersion(CommonFunctions.getManifestVersionInfo());
        twParams.setUserName(CommonFunctions.GetUsername());
        return twParams;
    }

    protected String jobExecutionDataToString(JobExecutionData data) {
        if (data == null)
            return "No job data was returned";
        // %% prints a literal percent sign, giving for example "40% complete". A null Status
        // prints "null" instead of throwing.
        return String.format("Job %s: %s; Project: %s; Environments: %s; Status: %s; %s%% complete; %s", data.JobQId, data.Title,
                data.ProjectName, data.EnvironmentNames, data.Status == null ? null : data.Status.value(), data.PercentageComplete,
                data.JobStatusMessage);
    }

    protected void jobExecutionDataToLog(JobExecutionData data) {
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] " + jobExecutionDataToString(data));
    }

    /**
     * Logs the processing entries newer than lastId and returns the highest id logged, or lastId
     * when there is none.
     */
    protected int jobTaskProccessDataToLog(JobExecutionData data, int lastId) {
        if (data == null || data.getProcessingData() == null)
            return lastId;
        int highestId = lastId;
        for (JobTaskProccessData entry : data.getProcessingData()) {
            // Entries with no id, or with an id at or below lastId, are skipped. Example: with
            // lastId 5 and ids 4, 6 and 9, entries 6 and 9 are logged and 9 is returned, so
            // passing that value back as lastId on the next call logs only later entries.
            if (entry.Id == null || entry.Id <= lastId)
                continue;
            String message = (entry.getMessageType() == JobProccessMessageType.Link ? "Link: " : "") + entry.getMessage();
            if (entry.getScriptExecutionLogRawLink() != null)
                message += " (script execution log: " + entry.getScriptExecutionLogRawLink() + ")";
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] " + message);
            // Taking the maximum keeps the result right even when the entries are not sorted by
            // id.
            highestId = Math.max(highestId, entry.Id);
        }
        return highestId;
    }

    protected void jobReportLinksToLog(JobExecutionData data) {
        // Null data or a null link list logs nothing.
        if (data == null || data.getReportLinks() == null)
            return;
        for (ReportLink link : data.getReportLinks())
            AgentLogger.getLogger().writeToLog(String.format("[CaldaRix Agent] Report %s: %s", link.getReportType(), link.getLink()));
    }
}
