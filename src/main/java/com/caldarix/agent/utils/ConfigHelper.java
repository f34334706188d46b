/*
 * Keeps the agent's settings in one static Properties object backed by a file named
 * agentcli.props. Every accessor loads the file lazily through readConfig when nothing is loaded
 * yet, and setProperty changes only memory until saveConfig writes the whole set back. The file
 * location is resolved on each read or save: a directory set by setConfigPath, else the code's own
 * directory if the file exists there, else .caldarix under the user's home; a redirect_config_path
 * entry can move later reads and saves elsewhere.
 */
package com.caldarix.agent.utils;

import com.caldarix.agent.client.AgentLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class ConfigHelper{
    
    private ConfigHelper(){}

    /**
     * Null means not loaded yet; readConfig always replaces it with a fresh object, so unsaved
     * changes are lost on a re-read.
     */
    private static Properties CONFIG = null;

    private static final String CONFIGDIRNAME = ".caldarix"; 
    private static final String CONFIGFILENAME = "agentcli.props";
    /**
     * Holds a directory, not a file; set by setConfigPath or by a followed redirect, and once set
     * it wins over both default locations.
     */
    private static String configPath = null;
    
    /**
     * Example: code loaded from /opt/agent/agent.jar gives /opt/agent/agentcli.props if that file
     * exists, otherwise the home-directory path; a failure resolving the code location also falls
     * back to the home path.
     */
    private static String getConfigPath() {
        try {
            if (configPath != null) {
                return configPath + File.separator + CONFIGFILENAME;
            }
            String jarDirPath = new File(ConfigHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
            String configFullPath = jarDirPath + File.separator + CONFIGFILENAME;
            if (!Files.exists(Paths.get(configFullPath))) {
                configFullPath = System.getProperty("user.home") + File.separator + CONFIGDIRNAME + File.separator + CONFIGFILENAME;
            }
            return configFullPath;
        } catch (Exception ex) {
            AgentLogger.getLogger().writeErrorToLog(ex, "[CaldaRix Agent] Failed to get default config file path");
            return System.getProperty("user.home") + File.separator + CONFIGDIRNAME + File.separator + CONFIGFILENAME;
        }
    }
    
    /**
     * The argument is treated as a directory and created with its parents if missing; configPath
     * changes only after that succeeds, and a creation failure is rethrown with the path in its
     * message.
     */
    public static void setConfigPath(String newConfigPath) throws Exception {
        Path configFilePath = Paths.get(newConfigPath);
        if (!Files.exists(configFilePath)) {
            try {
                Files.createDirectories(configFilePath);
            } catch (Exception ex) {
                throw new Exception("Failed to create config file directory: " + newConfigPath, ex);
            }
        }
        configPath = newConfigPath;
    }

    static public void readConfig() {
        CONFIG = new Properties();
        try {
            Path configFilePath = Paths.get(getConfigPath());
            AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Config file path: " + configFilePath.toString());
            // Creating the parent directory keeps a later saveConfig from failing on a missing
            // folder.
            if (!Files.exists(configFilePath.getParent())) {
                Files.createDirectories(configFilePath.getParent());
            }
            if (Files.exists(configFilePath)) {
                try (InputStream in = Files.newInputStream(configFilePath)) {
                    CONFIG.load(in);
                }

                try {
                    // A redirect applies only when the file it names exists; its properties load
                    // over the primary ones, and configPath then points saves at the redirect
                    // directory.
                    String redirectPath = getProperty("redirect_config_path", null);
                    Path redirectFilePath = Paths.get(redirectPath + File.separator + CONFIGFILENAME);
                    if (Files.exists(redirectFilePath)) {
                        try (InputStream in = Files.newInputStream(redirectFilePath)) {
                            CONFIG.load(in);
                        }
                        configPath = redirectPath;
                        AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Redirected to config file path: " + configPath);
                    }
                } catch (Exception ex) {
                    // Any exception in the redirect step reloads the primary file over whatever
                    // was already loaded.
                    try (InputStream in = Files.newInputStream(configFilePath)) {
                        CONFIG.load(in);
                    }
                }
            }
        } catch (IOException e) {
            AgentLogger.getLogger().writeErrorToLog(e, "ERROR working with config file");
        }
    }
    
    static public void saveConfig() {
        if (CONFIG == null)
            readConfig();
        try {
            Path configFilePath = Paths.get(getConfigPath());
            try (OutputStream out = Files.newOutputStream(configFilePath)) {
                CONFIG.store(out, null);
            }
        } catch (IOException e) {
            AgentLogger.getLogger().writeErrorToLog(e, "ERROR working with config file");
        }
    }
    
    static public void clearConfig(){
        if (CONFIG == null)
            readConfig();
        // Clearing and then saving leaves an empty properties file at the resolved location rather
        // than deleting it.
        CONFIG.clear();
        saveConfig();
        AgentLogger.getLogger().writeInfoToLog("Local configuration removed.");
    }
    
    static public String getProperty(final String key){
        if (CONFIG == null)
            readConfig();
        return CONFIG.getProperty(key);
    }
    
    static public String getProperty(final String key, final String defaultValue){
        if (CONFIG == null)
            readConfig();
        return CONFIG.getProperty(key, defaultValue);
    }
    
    
    static public void setProperty(final String key, final String value){
        if (CONFIG == null)
            readConfig();
        // A null value removes the key, since Properties rejects null values; removing an absent
        // key returns early.
        if (value == null){
            if ( CONFIG.containsKey(key) == false )
                return;
            CONFIG.remove(key);
        }else
            CONFIG.setProperty(key, value);
    }
}
