/*
 * Abstract base for commands that call the admin web service over HTTP. execute first copies the
 * file path and project name from the arguments into fields when they are present. It then asks
 * the authorised service for the admin host, obtains an access token, builds a Bearer header and
 * hands over to the subclass's ExecuteRequest. Subclasses send their calls through RunRequest,
 * which forwards the stored host and header to Action.RunRequest. Authenticated requests therefore
 * only work once execute has filled those fields.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;
import com.caldarix.automation.json.container.ConnectionProperties;
import com.caldarix.automation.json.container.ConnectionPropertiesDeserializer;
import com.caldarix.automation.json.container.ConnectionPropertiesSerializer;
import com.caldarix.automation.json.container.ProjectInput;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.Map;

public abstract class ProjectsCommand extends AbstractCommand implements ICommand {

    /**
     * adminWSHost and authentication are both set by execute just before ExecuteRequest runs, and
     * RunRequest reads them.
     */
    private String adminWSHost;
    private String authentication;
    protected Gson gson;
    protected String projectName;
    protected String fileName;

    public ProjectsCommand(Map<Properties, String> params) {
        super(params);
        // Both constructors build gson, so a subclass has it whichever constructor it uses.
        Constructor();
    }
    public ProjectsCommand() {
        Constructor();
    }

    private void Constructor(){
         // The output is pretty-printed and keeps null fields, and dates use a format with no time
         // zone. ConnectionProperties goes through the two custom adapters in both directions.
         gson = new GsonBuilder()
                    .setPrettyPrinting()
                    .serializeNulls()
                    .registerTypeAdapter(ConnectionProperties.class, new ConnectionPropertiesSerializer())
                    .registerTypeAdapter(ConnectionProperties.class, new ConnectionPropertiesDeserializer())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
    }

    @Override
    public CommandExecutionResult execute()  {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        try {
            // These keys replace the fields only when present; otherwise the fields keep their
            // current values.
            if (params.get(Properties.FilePath) != null) {
                fileName = params.get(Properties.FilePath);
            }

            if (params.get(Properties.ProjectName) != null) {
                projectName = params.get(Properties.ProjectName);
            }
            ILightAgentContruct caldaRixTeamworkService = initServiceAuthorizad();
            adminWSHost = caldaRixTeamworkService.getAdminWSHost();
            String accessToken = getAccessToken(false);
            // The header value has the form "Bearer <token>".
            authentication = String.format("%s %s", "Bearer", accessToken);
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Authentication request completed");
            // The subclass result is returned as is, and any exception it throws is caught below
            // and turned into a failure.
            return ExecuteRequest();
        } catch (Exception e) {
             commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
        }

        return commandexecutionResult;
    }


    private Token getToken(String authType, String userName, String password) throws Exception {
        String connType;
        // Matching ignores case because the value is lowercased. The account aliases map to one
        // connection type and the domain aliases to another, and any other value throws
        // IllegalArgumentException.
        switch (authType.toLowerCase()) {
            case "dbmaestroaccount":
            case "caldarix account":
            case "caldarix":
                connType = "CaldaRix";
                break;
            case "domainlogin":
            case "domain login":
            case "domain":
                connType = "WINDOWSAUTH";
                break;
            default:
                throw new IllegalArgumentException("Incorrect Argument AuthType");
        }
        // The user name and password are URL-encoded so that characters such as '&' or '=' cannot
        // break the form body.
        String userDetails = String.format("grant_type=password&username=%s&password=%s&authType=%s&allowAuthByToken=True", URLEncoder.encode(userName), URLEncoder.encode(password), connType);
        // The token request is sent as form data, without authentication, by POST, and its
        // response is parsed into Token.
        return RunRequest("Security/Token", userDetails, false, false, "POST", Token.class);
    }

    protected abstract CommandExecutionResult ExecuteRequest() throws Exception;

    /**
     * The field names match the keys of the JSON token response, which Gson fills by name.
     */
    public class Token {

        public String access_token;
        public String token_type;
        public float expires_in;
    }

    /**
     * Unlike gson, this instance has only one setting: a ProjectInput object registered as the
     * adapter for its own type.
     */
    protected Gson customJson() {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ProjectInput.class, new ProjectInput());
        return gsonBuilder.create();
    }

    protected <T> void CopyValues(T target, T source) {
        target = source;
    }

    /**
     * Adds the stored admin host, SSL flag, verbosity and Bearer header to each request made by a
     * subclass.
     */
    protected <T> T RunRequest(String URL, String userDetails, boolean isInputJson, boolean requireAuthentication, String requestMethod, Class<T> type) throws Exception {
        return Action.RunRequest(URL, userDetails, isInputJson, requireAuthentication,adminWSHost, useSSLAdmin, verboseLevel, authentication, requestMethod, type);
    }
}
