/*
 * Builds a Package.json manifest that lists the upgrade and downgrade script names found under a
 * scripts folder. buildParmas reads and checks the command parameters and fixes the accepted file
 * extensions: it asks the service when host is set, and otherwise uses only "sql". execute must
 * run after buildParmas, because it relies on folderPathString, fileExtensions and
 * scriptsOrderScope being set there. execute walks each subfolder of the scripts folder and
 * gathers file names from the subfolder and from its Upgrade and Downgrade children. It orders
 * them through ScriptsOrder.txt files or alphabetically, rejects names that repeat when case is
 * ignored, and writes the result as pretty-printed JSON. Failures in buildParmas or execute are
 * logged and end the process with exit code 1.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.contracts.GetProjectDataRequest;
import com.caldarix.agent.dal.proxy.ILightAgentContruct;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class CreateManifestFileCommand extends AbstractCommand implements ICommand {

    /**
     * Created only when host is set; carries the optional project id and name passed to
     * GetFileExtensions.
     */
    private GetProjectDataRequest request;
    /**
     * Extensions are compared without regard to case in EnumerateFilesInDir; a null list there
     * lets every extension through.
     */
    List<String> fileExtensions;
    private Path folderPath;
    private String folderPathString;
    private String manifestOperation;
    private String packageType;
    /**
     * Schema orders each folder's files separately inside EnumerateFilesInDir, while Global skips
     * that step and relies only on ordering the combined list against the top folder.
     */
    private ScriptOrderScope scriptsOrderScope;

    public enum ScriptOrderScope {
        Schema("Schema"),
        Global("Global");

        private final String text;

        ScriptOrderScope(String text) {
            this.text = text;
        }

        /**
         * Matches the display text ignoring case and throws IllegalArgumentException when no
         * constant matches; buildParmas maps the scope with its own switch instead.
         */
        public static ScriptOrderScope getEnum(String value) {
            for (ScriptOrderScope v : values()) {
                if (v.toString().equalsIgnoreCase(value)) {
                    return v;
                }
            }
            throw new IllegalArgumentException();
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public CreateManifestFileCommand(Map<Properties, String> map) {
        super(map);

    }


    @Override
    public List<List<Properties>> getPropertiesList() {
        List<List<Properties>> PropertiesListAll = new ArrayList<>();

        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.PackageType)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.PackageType)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.ScriptsOrderScope)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.ScriptsOrderScope, Properties.PackageType)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.ScriptsOrderScope)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.ScriptsOrderScope, Properties.PackageType)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.ProjectName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.PackageType, Properties.ProjectName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.ProjectName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.PackageType, Properties.ProjectName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.ScriptsOrderScope, Properties.ProjectName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.ScriptsOrderScope, Properties.PackageType, Properties.ProjectName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.ScriptsOrderScope, Properties.ProjectName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.ScriptsOrderScope, Properties.PackageType, Properties.ProjectName)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.ProjectId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.PackageType, Properties.ProjectId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.ProjectId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.PackageType, Properties.ProjectId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.ScriptsOrderScope, Properties.ProjectId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.ScriptsOrderScope, Properties.PackageType, Properties.ProjectId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.ScriptsOrderScope, Properties.ProjectId)));
        PropertiesListAll.add(new ArrayList<>(Arrays.asList(Properties.PathToScriptsFolder, Properties.Operation, Properties.ScriptsOrderScope, Properties.PackageType, Properties.ProjectId)));

        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        // These fixed counts are appended after the lengths derived from getPropertiesList, and
        // the combined array is checked against params.size().
        Integer[] paramNumWOAuth = {3, 5, 7};
        Integer[] paramNumWithAuth = this.GetPossibleLengths(this.getPropertiesList());
        Integer[] possibleParamNum = new Integer[paramNumWithAuth.length + paramNumWOAuth.length];
        System.arraycopy(paramNumWithAuth, 0, possibleParamNum, 0, paramNumWithAuth.length);
        System.arraycopy(paramNumWOAuth, 0, possibleParamNum, paramNumWithAuth.length, paramNumWOAuth.length);
        CommandValidationResult res = this.validateNumParams(this.params.size(), possibleParamNum);
        return res;
    }

    @Override
    public void buildParmas() {
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing Create Manifest File Command Parameters");
        try {

            // Operation defaults to CreateOrUpdate; the anchored case-insensitive pattern accepts
            // only create, update or createorupdate, and the value is kept as typed, so "UPDATE"
            // stays "UPDATE".
            manifestOperation = params.getOrDefault(Properties.Operation, "CreateOrUpdate");
            if (!manifestOperation.matches("(?i)^(create|update|createorupdate)$")) {
                throw new Exception("Operation parameter value must be Create or Update");
            }

            // PackageType defaults to regular and is likewise stored with the caller's casing once
            // it passes the check.
            packageType = params.getOrDefault(Properties.PackageType, "regular");
            if (!packageType.matches("(?i)^(regular|adhoc)$")) {
                throw new Exception("PackageType parameter value must be Regular or Adhoc");
            }

            String scriptsOrderScopeText = params.getOrDefault(Properties.ScriptsOrderScope, "Schema");
            if (!scriptsOrderScopeText.matches("(?i)^(schema|global)$")) {
                throw new Exception("ScriptsOrderScope parameter value must be Schema or Global");
            }

            // After the pattern check the lowercased text is either "schema" or "global", so the
            // scope is set from one of the first two cases.
            switch (scriptsOrderScopeText.toLowerCase()) {
                case "schema":
                    scriptsOrderScope = ScriptOrderScope.Schema;
                    break;
                case "global":
                    scriptsOrderScope = ScriptOrderScope.Global;
                    break;
                default:
                    scriptsOrderScope = ScriptOrderScope.Schema;
                    break;
            }

            // The folder path has no default. Files.notExists is true only when absence is
            // confirmed, so a path whose existence cannot be determined passes this check.
            folderPathString = params.get(Properties.PathToScriptsFolder);
            folderPath = Paths.get(folderPathString);
            if (Files.notExists(folderPath)) {
                throw new Exception("Cannot find path" + folderPathString);
            }

            if (this.host != null) {
                AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Credentials specified; Getting list of acceptable file extensions from AdminWS");
                PrintAuthenticationMessage();

                try {
                    request = new GetProjectDataRequest();
                    // A non-numeric ProjectId makes Integer.parseInt throw NumberFormatException,
                    // which is logged before the process exits; if both keys are present, both are
                    // set on the request.
                    if (params.get(Properties.ProjectId) != null) {
                        request.setProjectId(Integer.parseInt(params.get(Properties.ProjectId)));
                    }
                    if (params.get(Properties.ProjectName) != null) {
                        request.setProjectName(params.get(Properties.ProjectName));
                    }
                } catch (Exception e) {
                    AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing AdminWS connection parameters");
                    System.exit(1);
                }

                // The extension list comes from the authorized service for the project in request,
                // so execute accepts whatever extensions that call returns.
                ILightAgentContruct caldaRixTeamworkService = this.initServiceAuthorizad();
                fileExtensions = caldaRixTeamworkService.GetFileExtensions(request);

                AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] List of acceptable extensions: " + fileExtensions);

            } else {
                // Without a host, only files ending in .sql (any case) are enumerated.
                fileExtensions = new ArrayList<>(Arrays.asList("sql"));
                AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Credentials not specified; Enumerating only sql files");
            }

        } catch (Exception e) {
            // Any failure while preparing parameters ends the process, so validation problems
            // never return to the caller.
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Package Command service Parameters");
            System.exit(1);
        }
    }


    /**
     * Its text is used to find a schema folder's Upgrade and Downgrade subfolders by a name match
     * that ignores case.
     */
    public enum ScriptType {
        Upgrade("Upgrade"),
        Downgrade("Downgrade");

        private final String text;

        ScriptType(String text) {
            this.text = text;
        }

        public static ScriptType getEnum(String value) {
            for (ScriptType v : values()) {
                if (v.toString().equalsIgnoreCase(value)) {
                    return v;
                }
            }
            throw new IllegalArgumentException();
        }

        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    public CommandExecutionResult execute() {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
        String manifestJSON = "";
        try {

            List<String> allFiles = new ArrayList<>();
            List<String> UpgradeFiles = new ArrayList<>();
            List<String> DowngradeFiles = new ArrayList<>();

            File dir = new File(folderPathString);
            // listFiles returns null when the path is not a directory or cannot be read, which
            // leads to the "Folder not found" exception; files lying directly in the top folder
            // are never enumerated, only subdirectories.
            File[] directoryListing = dir.listFiles();

            if (directoryListing != null) {
                for (File child : directoryListing) {
                    if (child.isDirectory()) {
                        AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Found schema folder: " + child.toString());
                        // Files directly inside each subfolder count as upgrade scripts, in the
                        // order EnumerateFilesInDir gives.
                        UpgradeFiles.addAll(EnumerateFilesInDir(child));


                        // Only the first subfolder named Upgrade, ignoring case, is read.
                        Optional<File> upgrFolder = Arrays.stream(child.listFiles())
                                .filter(f -> f.isDirectory() && f.getName().equalsIgnoreCase(ScriptType.Upgrade.toString()))
                                .findFirst();
                        if (upgrFolder.isPresent()) {
                            UpgradeFiles.addAll(EnumerateFilesInDir(upgrFolder.get()));
                        }

                        Optional<File> dwngrFolder = Arrays.stream(child.listFiles())
                                .filter(f -> f.isDirectory() && f.getName().equalsIgnoreCase(ScriptType.Downgrade.toString()))
                                .findFirst();
                        if (dwngrFolder.isPresent()) {
                            DowngradeFiles.addAll(EnumerateFilesInDir(dwngrFolder.get()));
                        }
                    }
                }
            } else {
                throw new Exception("Folder not found: " + dir.getAbsolutePath());
            }

            //convert to lowercase
            UpgradeFiles = UpgradeFiles.stream()
                    .map(String::toLowerCase)
                    .collect(Collectors.toList());

            // Both lists are lowercased before merging, so the later duplicate check and removeAll
            // calls compare names without regard to case.
            DowngradeFiles = DowngradeFiles.stream()
                    .map(String::toLowerCase)
                    .collect(Collectors.toList());

            allFiles.addAll(UpgradeFiles);
            allFiles.addAll(DowngradeFiles);

            // With a ScriptsOrder.txt in the top folder, the combined list must match it exactly
            // or an exception is thrown; without one it is sorted, e.g. upgrade [b.sql, a.sql] and
            // downgrade [c.sql] become [a.sql, b.sql, c.sql].
            allFiles = OrderFilesInDir(dir, allFiles);

            // A name present in two folders, e.g. a.sql under two schema folders, is reported here
            // and aborts the run.
            Set<String> duplicates = findDuplicates(allFiles);

            if (duplicates.size() > 0) {
                throw new Exception("Some scripts have the same name: " + String.join(", ", duplicates));
            }

            // In Global scope both lists are rebuilt from the ordered combined list. For example,
            // ordered [c.sql, a.sql, b.sql] with downgrade [c.sql] gives upgrade [a.sql, b.sql]
            // and downgrade [c.sql]. Because duplicates were rejected, each removeAll strips
            // exactly the other list's names. In Schema scope the per-folder order is kept and the
            // combined ordering serves only as a check.
            if (scriptsOrderScope == ScriptOrderScope.Global) {
                List<String> upgrFiles = new ArrayList<>(allFiles);
                upgrFiles.removeAll(DowngradeFiles);

                List<String> downgrFiles = new ArrayList<>(allFiles);
                downgrFiles.removeAll(UpgradeFiles);

                UpgradeFiles = upgrFiles;
                DowngradeFiles = downgrFiles;
            }

            GsonBuilder gsonBuilder = new GsonBuilder()
                    .setPrettyPrinting()
                    .serializeNulls()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            Gson gson = gsonBuilder.create();
            ManifestJson mj = new ManifestJson(UpgradeFiles, DowngradeFiles, manifestOperation, packageType);
            manifestJSON = gson.toJson(mj);

            // The manifest is written to the scripts folder itself; FileWriter replaces any
            // earlier content of Package.json.
            File manifestFile = new File(folderPathString, "Package.json");
            // createNewFile is attempted only when the file does not exist yet, because the exists
            // check short-circuits.
            if (manifestFile.exists() || manifestFile.createNewFile()) {
                if (manifestFile.canWrite()) {
                    FileWriter manifestFileWriter = new FileWriter(manifestFile);
                    manifestFileWriter.write(manifestJSON);
                    manifestFileWriter.close();
                } else {
                    throw new Exception("Cannot write to file " + manifestFile.getAbsolutePath());
                }
            } else {
                throw new Exception("Cannot create file " + manifestFile.getAbsolutePath());
            }
            AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Manifest file " + manifestFile.getAbsolutePath() + " successfully created.");
            commandexecutionResult.setIsSuccessfull(true);
            return commandexecutionResult;
        } catch (Exception e) {
            // The failure result is recorded, but System.exit ends the process before the return
            // is reached.
            commandexecutionResult.setIsSuccessfull(false);
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Exception occured preparing Create Manifest Command service Parameters");
            System.exit(1);
            return commandexecutionResult;
        }
    }

    /**
     * Each name is lowercased, and a failed add to seenNames marks a repeat, e.g. [a.sql, b.sql,
     * A.SQL] yields {a.sql}. The result is a HashSet, so the names in the error message come in no
     * set order.
     */
    private Set<String> findDuplicates(List<String> listContainingDuplicates) {
        final Set<String> setToReturn = new HashSet<>();
        final Set<String> seenNames = new HashSet<>();
        for (String fileName : listContainingDuplicates) {
            String lowerCaseName = fileName.toLowerCase();
            if (!seenNames.add(lowerCaseName)) {
                setToReturn.add(lowerCaseName);
            }
        }
        return setToReturn;
    }

    /**
     * Keeps the names of regular files other than ScriptsOrder.txt whose names pass the validity
     * pattern, contain a dot after the first character and have an allowed extension. The pattern
     * rejects the reserved names PRN, AUX, CLOCK$, NUL, CON, COMn and LPTn, with or without an
     * extension, names starting with a dot, control characters and the characters \ ? * : " ; | /.
     */
    private List<String> EnumerateFilesInDir(File folder) throws Exception {
        List<String> existingSqlFiles = new ArrayList<>();
        File[] directoryListing = folder.listFiles();

        if (directoryListing != null) {
            for (File sqlfile : directoryListing) {
                if (sqlfile.isFile() && !sqlfile.getName().equalsIgnoreCase("ScriptsOrder.txt")) {
                    //check if the name of file contains only valid characters
                    if (sqlfile.getName().matches("(?i)^(?!^(PRN|AUX|CLOCK\\$|NUL|CON|COM\\d|LPT\\d|\\..*)(\\..+)?$)[^\\x00-\\x1f\\\\?*:\\\";|/]+$")) {
                        //check if file has extension
                        if (sqlfile.getName().lastIndexOf('.') > 0) {
                            // The extension is the text after the last dot, so "x.tar.sql" is
                            // checked as "sql", and a name such as "readme" with no dot was
                            // already skipped.
                            if (fileExtensions == null ||
                                    containsCaseInsensitive(sqlfile.getName()
                                            .substring(sqlfile.getName()
                                                    .lastIndexOf('.') + 1), fileExtensions)) {
                                existingSqlFiles.add(sqlfile.getName());
                            }
                        }
                    }
                }
            }

            // Returning early means a ScriptsOrder.txt in a folder with no eligible scripts is
            // never read or checked.
            if (existingSqlFiles.isEmpty()) {
                return existingSqlFiles;
            }

            // Schema scope orders each folder on its own, while Global returns names in listFiles
            // order, which is unspecified until execute orders the combined list.
            if (scriptsOrderScope == ScriptOrderScope.Schema) {
                return OrderFilesInDir(folder, existingSqlFiles);
            } else {
                return existingSqlFiles;
            }
        }
        return existingSqlFiles;
    }

    /**
     * Reads the folder's ScriptsOrder.txt when it exists and can be read. Blank or whitespace-only
     * lines are skipped, and every other line must be a valid name ending in .sql (any case) or an
     * exception is thrown. The lines are returned lowercased in file order, after checking that
     * they list exactly the given names.
     */
    private List<String> OrderFilesInDir(File folder, List<String> existingSqlFiles) throws Exception {
        List<String> scriptOrderFiles = new ArrayList<>();
        File scriptOrderFile = new File(folder, "ScriptsOrder.txt");

        if (scriptOrderFile.exists() && scriptOrderFile.canRead()) {
            String st;
            BufferedReader br = new BufferedReader(new FileReader(scriptOrderFile));
            while ((st = br.readLine()) != null) {
                if (!st.matches("(^\\s+$|^$)")) {
                    if (st.matches("(?i)^(?!^(PRN|AUX|CLOCK\\$|NUL|CON|COM\\d|LPT\\d|\\..*)(\\..+)?$)[^\\x00-\\x1f\\\\?*:\\\";|/]+\\.sql$")) {
                        scriptOrderFiles.add(st);
                    } else {
                        throw new Exception(scriptOrderFile.toString() + " contains incorrect file name: " + st);
                    }
                }
            }
            br.close();
            // A file holding only blank lines is rejected rather than treated as absent.
            if (scriptOrderFiles.isEmpty()) {
                throw new Exception(scriptOrderFile.toString() + " did not contain any file names");
            }
            AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] " + scriptOrderFile.getParent() + " Scripts order: in based on ScriptsOrder file");


            existingSqlFiles = existingSqlFiles.stream()
                    .map(String::toLowerCase)
                    .collect(Collectors.toList());

            scriptOrderFiles = scriptOrderFiles.stream()
                    .map(String::toLowerCase)
                    .collect(Collectors.toList());

            // Every listed name must exist. For example, existing [a.sql, b.sql] and order [b.sql,
            // c.sql] report c.sql as not found.
            if (!existingSqlFiles.containsAll(scriptOrderFiles)) {
                scriptOrderFiles.removeAll(existingSqlFiles);
                StringBuilder sb = new StringBuilder();
                for (String s : scriptOrderFiles) {
                    sb.append(s);
                    sb.append(", ");
                }
                throw new Exception(scriptOrderFile.toString() + ": Next files from ScriptsOrder not found: " + System.lineSeparator() + sb.toString());
            }
            // Every existing file must be listed, and the message names the files that are missing
            // from the order file.
            if (!scriptOrderFiles.containsAll(existingSqlFiles)) {
                existingSqlFiles.removeAll(scriptOrderFiles);
                StringBuilder sb = new StringBuilder();
                for (String s : existingSqlFiles) {
                    sb.append(s);
                    sb.append(", ");
                }
                throw new Exception("Next files not listed in " + scriptOrderFile.toString() + System.lineSeparator() + sb.toString());
            }

            return scriptOrderFiles;

        } else {

            // Without a readable order file, names are sorted in place by String order, which is
            // case-sensitive: "B.sql" sorts before "a.sql" for names taken from a folder, while
            // the lists in execute are already lowercase.
            AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] " + folder + " Scripts order: based on alphanumeric order");
            Collections.sort(existingSqlFiles);
            return existingSqlFiles;
        }
    }

    @Override
    public String getCommandHelp() {
        // The usage line shows ProjectName and ProjectId as alternatives, matching the parameter
        // sets in getPropertiesList.
        String result = "Creates a package.json manifest file";
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        result += newLine + Commands.CreateManifestFile.toString();
        result += String.format(" %s \"<%s>\" [%s \"<%s>\"] [%s \"<%s>\"] [%s \"<%s>\"]", Properties.PathToScriptsFolder, Properties.PathToScriptsFolder.name()
                , Properties.Operation, "Create|Update", Properties.PackageType, "Regular|AdHoc", Properties.ScriptsOrderScope, "Schema|Global");
        result += String.format(" [%s \"<%s>\" | %s \"<%s>\"]", Properties.ProjectName, Properties.ProjectName.name()
                , Properties.ProjectId, Properties.ProjectId.name());
        return result;
    }

    /**
     * Linear scan with equalsIgnoreCase, so an extension "SQL" matches a list entry "sql".
     */
    private boolean containsCaseInsensitive(String s, List<String> l) {
        for (String string : l) {
            if (string.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }
}
