package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.proxy.AbstractService;
import com.caldarix.automation.json.container.ConnectionProperties;
import com.caldarix.automation.json.container.ConnectionPropertiesDeserializer;
import com.caldarix.automation.json.container.ConnectionPropertiesSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request to the admin web service, at http(s)://<adminWSHost>/<URL>.
 */
public class Action {

    /**
     * serializeNulls sends null fields as JSON null rather than leaving them out. The date format
     * carries no time zone.
     */
    private static final Gson gson = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(ConnectionProperties.class, new ConnectionPropertiesSerializer())
            .registerTypeAdapter(ConnectionProperties.class, new ConnectionPropertiesDeserializer())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

    /**
     * The body goes out as JSON, or form-encoded when isInputJson is false; the authentication
     * text is the Authorization header when requireAuthentication is set. String.class gets the
     * raw reply; other types are read from its JSON. A status outside 2xx throws.
     */
    public static <T> T RunRequest(String URL, String body, boolean isInputJson, boolean requireAuthentication, String adminWSHost,
                                   boolean useSSLAdmin, int verboseLevel, String authentication, String requestMethod, Class<T> type) throws Exception {
        // URL is a path relative to the host, with no leading slash, because one is added here.
        URL url = AbstractService.quoted(String.format("%s://%s/%s", useSSLAdmin ? "https" : "http", adminWSHost, URL));
        if (verboseLevel > 0)
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Request: " + requestMethod + " " + url + (body == null ? "" : " " + body));
        // The body is sent as UTF-8. A null body is passed through as null.
        String response = AbstractService.Send(url, requestMethod, body == null ? null : body.getBytes(StandardCharsets.UTF_8),
                isInputJson ? "application/json" : "application/x-www-form-urlencoded", requireAuthentication ? authentication : null);
        if (verboseLevel > 0)
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Response: " + response);
        // The reply text is returned as is; a JSON string reply keeps its quotes.
        if (type == String.class)
            return type.cast(response);
        return gson.fromJson(response, type);
    }
}
