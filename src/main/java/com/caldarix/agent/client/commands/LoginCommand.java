/*
 * Signs in to a server and stores the resulting access and refresh tokens in the agent
 * configuration. validate compares the given switches, minus the command type, against the sets
 * from getPropertiesList. execute reads params directly, because buildParmas prepares nothing.
 * With a user name, execute asks the service for a token from the credentials. Without one, it
 * asks the server for its authentication method and runs an authorization flow only when that
 * method is OIDC. A token from either path is written through ConfigHelper, into the directory
 * from AccessTokenFilePath when one is given.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.client.CommonFunctions;
import com.caldarix.agent.dal.contracts.AuthenticationMethodDetails;
import com.caldarix.agent.dal.contracts.LoginToken;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;
import com.caldarix.agent.utils.ConfigHelper;
import com.caldarix.agent.utils.OidcAuthorizationFlowHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Signs in to the agent, with credentials or through OIDC, and saves the token pair through
 * ConfigHelper so that later commands given only -Server run on it.
 */
public class LoginCommand extends AbstractCommand implements ICommand {

    public LoginCommand(Map<Properties, String> map) {
        super(map);
    }

    /*
     Every accepted argument set, -Server included: -UseSSL and -AccessTokenFilePath are optional,
     and the three credential switches come all together or not at all.
     */
    @Override
    public List<List<Properties>> getPropertiesList() {
        List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, false, Properties.Server);
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true, Properties.UseSSL);
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true, Properties.AccessTokenFilePath);
        PropertiesListAll = CommonFunctions.addSelectionProperties(PropertiesListAll, true,
                Arrays.asList(Properties.AuthType, Properties.UserName, Properties.Password));
        return PropertiesListAll;
    }

    /*
     Validated directly: the switches given, besides the command itself, must be exactly one of the
     sets above.
     */
    @Override
    public CommandValidationResult validate() {
        // The key set is copied into a new HashSet, so removing CommandType leaves params
        // unchanged. Comparing sets ignores order, so Server then UseSSL matches a list holding
        // UseSSL then Server.
        Set<Properties> given = new HashSet<Properties>(params.keySet());
        given.remove(Properties.CommandType);
        for (List<Properties> properties : getPropertiesList()) {
            // Only an exact match counts: a set with one switch more or fewer than every list
            // falls through to the failure result.
            if (given.equals(new HashSet<Properties>(properties))) {
                return new CommandValidationResult(true, "");
            }
        }
        return new CommandValidationResult(false, String.format("[CaldaRix Agent] Missing or incorrect parameters for %s.", params.get(Properties.CommandType)));
    }

    @Override
    public void buildParmas() {
    }

    @Override
    public CommandExecutionResult execute() {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        try {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start Login Command on Server");
            // Built straight from getBaseUrl(), not through initServiceAuthorizad as the other
            // commands do.
            ILightAgentContruct caldaRixTeamworkService = new ILightAgentContruct(getBaseUrl(), null);
            LoginToken token;
            // The presence of UserName alone picks the credential path; Password and AuthType are
            // passed exactly as found in params.
            if (params.get(Properties.UserName) != null) {
                token = caldaRixTeamworkService.getToken(params.get(Properties.UserName), params.get(Properties.Password), params.get(Properties.AuthType));
            } else {
                AuthenticationMethodDetails details = caldaRixTeamworkService.getAuthenticationMethod();
                // The command ends here with this hint and saves nothing when the answer is null
                // or names any method other than OIDC. The check ignores case, so "oidc" also
                // passes.
                if (details == null || !"OIDC".equalsIgnoreCase(details.authenticationMethod)) {
                    commandexecutionResult.setMessage("The server signs in with a user name and password: give "
                            + Properties.AuthType + ", " + Properties.UserName + " and " + Properties.Password);
                    return commandexecutionResult;
                }
                // The authority, client id and scope all come from the server's answer.
                token = new OidcAuthorizationFlowHelper().authorize("*", details.authority, details.clientId, details.scope);
                // A null token from the flow ends the command here, before any configuration is
                // touched.
                if (token == null) {
                    commandexecutionResult.setMessage("OIDC sign-in failed");
                    return commandexecutionResult;
                }
            }
            String tokenDirectory = params.get(Properties.AccessTokenFilePath);
            if (tokenDirectory != null) {
                // When a directory is given, the config path is switched to it and the file there
                // is read before the two token keys are set and saved.
                ConfigHelper.setConfigPath(tokenDirectory);
                ConfigHelper.readConfig();
            }
            // Both keys are set before a single saveConfig call, so the pair goes out in one save.
            ConfigHelper.setProperty(ACCESS_TOKEN_KEY, token.getAccessToken());
            ConfigHelper.setProperty(REFRESH_TOKEN_KEY, token.getRefreshToken());
            ConfigHelper.saveConfig();
            commandexecutionResult.setMessage("Login Command done, access token saved in "
                    + (tokenDirectory != null ? tokenDirectory : "the default configuration directory"));
            commandexecutionResult.setIsSuccessfull(true);
        } catch (Exception e) {
            // Any exception from the service, the OIDC flow or the configuration write becomes the
            // message here, with success false.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
        } finally {
            // Runs on every exit, including the early returns above.
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Exit Login Command on Server");
        }
        return commandexecutionResult;
    }

    @Override
    public String getCommandHelp() {
        // The help lists only AccessTokenFilePath, not the server or credential switches.
        String result = "Signs In And Saves The Access Token For Later Commands";
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        result += newLine + Commands.Login.toString();
        result += String.format(" [%s \"<%s>\"]", Properties.AccessTokenFilePath, Properties.AccessTokenFilePath.name());
        return result;
    }

}
