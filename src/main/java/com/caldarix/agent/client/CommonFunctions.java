/*
 * Static helpers the agent's commands use to run external programs, read and write files, locate
 * the lib folder and files near the agent's own code, run SQL scripts against Oracle and SQL
 * Server, resolve the user name, and check parsed command-line properties. External programs are
 * started either by DoRuntime, which takes a command string and uses cmd.exe on Windows, or by
 * runCommand, which takes an argument list and can feed standard input. Both throw with the
 * captured stderr when the exit code is non-zero. The Oracle path finds the SQLcl jar through
 * FindFolder, checks its version and feeds connect and script lines to it through runCommand. The
 * SQL Server path builds a JDBC URL, registers the native auth folder with addDir and hands the
 * file to ScriptRunner. GetUsername caches its result in a static field, so the first call fixes
 * the value for the rest of the process.
 */
package com.caldarix.agent.client;

import com.caldarix.agent.client.commands.Properties;
import com.caldarix.agent.dal.SQL.ScriptRunner;
import com.caldarix.agent.utils.CharsetDetector;
import com.caldarix.agent.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class CommonFunctions {
    /**
     * Cache for GetUsername. Empty means not yet resolved, and once set the value is returned
     * unchanged.
     */
    private static String ResolvedUser = "";
    /**
     * Lower-cased os.name, read once at class load and used by isUnix. DoRuntime and
     * ExecuteSqlFileInSqlPlus read os.name again and test a case-sensitive "Windows" prefix.
     */
    private static String OS = System.getProperty("os.name").toLowerCase();

    /**
     * The target path is folderPath and filePath joined with no separator, so folderPath must end
     * with one (e.g. "out/" + "a.bin"). An existing file is overwritten, and the stream is closed
     * even when the write throws.
     */
    public static void writeBytesToFile(String folderPath, String filePath, byte[] data) throws FileNotFoundException, IOException {
        FileOutputStream output = new FileOutputStream(new File(folderPath + filePath));
        try {
            output.write(data);
        } finally {
            output.close();
        }
    }

    /**
     * The bytes are decoded as UTF-8 and written back as UTF-8, so valid UTF-8 passes through
     * unchanged while malformed sequences become replacement characters. The path is joined the
     * same way as in writeBytesToFile.
     */
    public static void writeBytesToStringFile(String folderPath, String filePath, byte[] data) throws FileNotFoundException, IOException {
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(folderPath + filePath)), "UTF-8"));
        try {
            out.write(new String(data,"UTF8"));
        } finally {
            out.close();
        }
    }

    /**
     * Runs the command in the agent's current working directory.
     */
    public static String DoRuntime(String query) throws Exception {
        return DoRuntime(query, null);
    }

    /**
     * get the user that is actually running the process and not executing it
     * this is similar to Ubuntu whoami
     * this is relevant for Unix.
     *
     * @return the user name as String
     */
    public static String GetProcessUsername() {
        // Starts as user.name and keeps that value when whoami prints nothing (readLine returns
        // null) or when starting or reading the process throws.
        String line = "";
        String ActualUser = System.getProperty("user.name");
        try {
            Process p = Runtime.getRuntime().exec("whoami", null, null);
            InputStream iStream = p.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(iStream);
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            // Waits for whoami to exit before reading, and only its first output line is used,
            // trimmed.
            p.waitFor();
            if ((line = bufReader.readLine()) != null) {
                ActualUser = line.trim();
            }
            bufReader.close();
            p.getErrorStream().close();
            p.getOutputStream().close();
        } catch (Exception ex) {
            ActualUser = System.getProperty("user.name");
        }

        return ActualUser;
    }

    /**
     * The command shape depends on the platform. On Windows the whole string goes to cmd.exe /C.
     * Elsewhere, a string containing "java " has that word rewritten to /usr/bin/java, has every
     * double quote removed and is split on single spaces, so a quoted argument containing spaces
     * becomes several arguments. Any other string is passed to ProcessBuilder as a single element.
     */
    public static String DoRuntime(String query, File dir) throws Exception {
        try {
            ProcessBuilder pb = null;
            if (System.getProperty("os.name").startsWith("Windows")) {
                pb = new ProcessBuilder("cmd.exe", "/C", query);
                query = "cmd /c " + query;
            } else if (query.contains("java ")) {
                query = query.replaceAll("java ", "/usr/bin/java ");
                query = query.replaceAll("\"", "");
                String[] fullcommands = query.split(" ");
                pb = new ProcessBuilder(fullcommands);
            } else {
                pb = new ProcessBuilder(query);
            }
            // The current environment is copied into the builder's environment before the process
            // starts. The working directory changes only when dir is non-null.
            Map<String, String> map = System.getenv();
            if (dir != null) {
                pb.directory(dir);
            }

            if (map != null) {
                pb.environment().putAll(map);
            }
            Process p = pb.start();

            // Both readers are started before waitFor. On a non-zero exit the captured stdout is
            // printed to the console and the thrown exception's message is the captured stderr.
            ProcessResultReader stderr = new ProcessResultReader(p.getErrorStream(), "STDERR");
            ProcessResultReader stdout = new ProcessResultReader(p.getInputStream(), "STDOUT");
            stderr.start();
            stdout.start();
            int exitValue = p.waitFor();

            if (!(exitValue == 0)) {
                System.out.println(stdout.toString());
                throw new Exception(stderr.toString());
            }
            return stdout.toString();

        } catch (IOException e) {
            // An IOException from start and an InterruptedException from waitFor are wrapped
            // unchecked and not logged. Other exceptions, including the non-zero exit one, are
            // logged and rethrown unchanged.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (Exception ex) {
            AgentLogger.getLogger().writeErrorToLog(ex, "");
            throw ex;
        }

    }

    /**
     * Like DoRuntime, but the arguments are passed as a list with no shell and no splitting.
     * Arguments that contain spaces stay intact, and the caller's environment is inherited
     * unchanged. The input, when given, is written to the program's standard input.
     */
    private static String runCommand(List<String> command, File dir, String input) throws Exception {
        try {
            ProcessBuilder pb = new ProcessBuilder(command);
            if (dir != null) {
                pb.directory(dir);
            }
            Process p = pb.start();
            // Standard input is written and then closed by try-with-resources before the output
            // readers start, so the child sees end of input after the given text. With null input
            // it is closed at once.
            try (OutputStream stdin = p.getOutputStream()) {
                if (input != null)
                    stdin.write(input.getBytes(StandardCharsets.UTF_8));
            }

            ProcessResultReader stderr = new ProcessResultReader(p.getErrorStream(), "STDERR");
            ProcessResultReader stdout = new ProcessResultReader(p.getInputStream(), "STDOUT");
            stderr.start();
            stdout.start();
            int exitValue = p.waitFor();

            if (!(exitValue == 0)) {
                System.out.println(stdout.toString());
                throw new Exception(stderr.toString());
            }
            return stdout.toString();

        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (Exception ex) {
            AgentLogger.getLogger().writeErrorToLog(ex, "");
            throw ex;
        }
    }

    /**
     * Reads the whole file as UTF-8, one character at a time. The three streams are closed after
     * the loop.
     */
    public static String readFileToString(String path) throws FileNotFoundException, IOException {
        String result = "";
        FileInputStream fis = new FileInputStream(new File(path));
        InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder out = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            out.append((char) c);
        }
        result = out.toString();
        if (fis != null) {
            fis.close();
        }
        if (isr != null) {
            isr.close();
        }
        if (reader != null) {
            reader.close();
        }
        return result;
    }

    /**
     * A missing file or a failed delete raises nothing.
     */
    public static void deleteFile(String path) {
        File f = new File(path);
        f.delete();
    }

    /**
     * FileWriter writes in the platform default charset and replaces any existing content, while
     * createNewFile only makes an empty file when none exists. The success line is logged only
     * after the writer is closed, and failures are logged and then rethrown.
     */
    public static void writeStringToFile(String s, String filePath) throws UnsupportedEncodingException, IOException {
        try {
            File f = new File(filePath);
            f.createNewFile();
            FileWriter fw = new FileWriter(f);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(s);
            bw.close();
            fw.close();
        } catch (UnsupportedEncodingException e) {
            AgentLogger.getLogger().writeErrorToLog(e, "During Write Deploy script string to file");
            throw e;
        } catch (IOException e) {
            AgentLogger.getLogger().writeErrorToLog(e, "During Write Deploy script string to file");
            throw e;
        }

        AgentLogger.getLogger().writeToLog("[CaldaRix Agent]" + " File saved Successfully ::" + " " + filePath);
    }

    /**
     * mkdirs also creates missing parent folders. A path that already exists, even as a plain
     * file, is left alone.
     */
    public static void createDirectoryIfNeeded(String directoryName) throws Exception {
        File theDir = new File(directoryName);
        if (!theDir.exists()) {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent]" + " Creating folder" + " " + directoryName);
            theDir.mkdirs();
        }
    }

    /**
     * Only direct children are deleted. File.delete does not recurse, so a subdirectory is removed
     * only if it is already empty. A missing directory is a no-op.
     */
    public static void DeleteAllFilesInDirectory(String directoryPath) throws Exception {
        File theDir = new File(directoryPath);
        if (theDir.exists()) {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent]" + " Deleting all files in Directory: " + directoryPath);
            File[] files = theDir.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Does nothing when the source is missing. An empty newPath renames within the same folder
     * using the lastModified milliseconds as a prefix, e.g. /data/out.sql with lastModified
     * 1234567890 becomes /data/1234567890_out.sql.
     */
    public static void RenameFileIfExists(String path, String newPath) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (newPath.isEmpty()) {
            String Folderpath = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(File.separator));
            newPath = Folderpath + File.separator + Long.toString(file.lastModified()) +
                    "_" + file.getName();
        }
        file.renameTo(new File(newPath));
    }

    /**
     * Not recursive: keeps direct non-directory entries in listFiles order. listFiles returns null
     * when the folder is missing or is not a directory, and that case throws here.
     */
    public static ArrayList<File> listFilesForFolder(final File folder) throws Exception {
        ArrayList<File> res = new ArrayList<File>();

        final File[] files = folder.listFiles();
        if (files == null)
            throw new Exception("Invalid folder path " + folder.getAbsolutePath());
        for (final File f : files) {
            if (!f.isDirectory()) {
                res.add(f);
            }
        }

        return res;
    }

    /**
     * Finds oracle.sqldeveloper.sqlcl.jar in the lib folder located by FindFolder, runs it with -V
     * and continues only when the output contains "SQLcl: Release". Success of the script is
     * judged from the output text: any "ORA-" fails the call even when SQLcl exits with 0, while a
     * non-zero exit already fails inside runCommand.
     */
    public static void ExecuteSqlFileInSqlPlus(String DBHost, String DBPort, String DBUser, String DBPass, String ServiceNameOrSID, boolean IsServiceName, String filePath) throws Exception {
        String result = "";
        File Parent = FindFolder("lib");
        String file = Parent.getAbsolutePath().toString() +
                "/oracle.sqldeveloper.sqlcl.jar";
        AgentLogger.getLogger().writeToLog("located " + file.toString());
        String username = GetUsername();
        // Windows relies on java being on the PATH, and other platforms use /usr/bin/java.
        String javaExe = System.getProperty("os.name").startsWith("Windows") ? "java" : "/usr/bin/java";
        result = runCommand(Arrays.asList(javaExe, "-jar", file, "-V"), null, null);
        if (result.contains("SQLcl: Release")) {
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] " + "SQLcl version test successful");
            // Connects with EZConnect syntax, user/pass@host:port/service, or host:port:SID when
            // IsServiceName is false. The connect line goes to standard input, so the password
            // is not among the process arguments.
            result = runCommand(Arrays.asList(javaExe, "-jar", "-Duser.name=" + username,
                    file, "/nolog"), null,
                    "connect " + DBUser + "/" + DBPass + "@" + DBHost + ":" + DBPort + (IsServiceName ? "/" : ":") + ServiceNameOrSID
                    + "\n@" + filePath + "\nexit\n");
            // The full SQLcl output is logged before the "ORA-" check, so failing runs are also
            // recorded.
            AgentLogger.getLogger().writeToLog(result);
            if (result.contains("ORA-"))
                throw new Exception("SQLcl reported an error executing :" + result);
        } else
            throw new Exception("SQLcl is not found on this machine");
    }


    //end of ExecuteSqlFileInSqlPlus

    public static void ExecuteSqlFileInMSSql(String ServerName, String DBName, String port, String DBUser, String DBPass, boolean IsSQLUser, String filePath) throws Exception {
        if ((port.isEmpty()) || (port.equals("0")))
            port = "1433";
        String connectionUrl = "jdbc:sqlserver://" + ServerName;
        if (!(port.equals("1433")))
            connectionUrl += ":" + port;
        if (DBName != null && !DBName.trim().isEmpty())
            connectionUrl += ";databaseName=" + DBName;
        connectionUrl += ";authenticationScheme=NativeAuthentication;ApplicationName=TWAutomation;";
        // A SQL login puts user and password in the URL. Otherwise integratedSecurity=true uses
        // the identity of the running process.
        if (IsSQLUser)
            connectionUrl += "user=" + DBUser + ";" + "password=" + DBPass + ";";
        else
            connectionUrl += "integratedSecurity=true;";

        Connection con = null;
        Reader reader = null;
        try {
            // Loading the driver class explicitly makes a missing driver jar fail here with
            // ClassNotFoundException, which the catch below rewraps.
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            File libroot = FindFolder("lib");
            String arch = System.getProperty("os.arch");
            // Any os.arch containing "x86" picks the x86 folder and anything else picks x64. That
            // folder under lib\sqljdbc\enu\auth is added with addDir before the connection is
            // opened.
            if (arch.toLowerCase().contains("x86"))
                arch = "x86";
            else
                arch = "x64";

            addDir(libroot + "\\sqljdbc\\enu\\auth\\" + arch + "\\");
            con = DriverManager.getConnection(connectionUrl);
            ScriptRunner sr = new ScriptRunner(con, false, true);
            sr.IsSqlAuthenticaion = IsSQLUser;
            sr.ConnectionUserName = DBUser;


            // ScriptRunner receives the connection plus the authentication mode and user, and GO
            // is set as its statement delimiter before the file is run.
            sr.setDelimiter("GO", true);
            reader = new BufferedReader(new FileReader(filePath));
            sr.runScript(reader);

        } catch (Exception e) {
            // Every failure is rethrown as a plain Exception carrying only the message. The
            // original type and stack trace are dropped.
            throw new Exception("Failed to Execute " + filePath + " The error is " + e.getMessage());
        } finally {
            // The reader and the connection are closed here, also after the wrapped failure is
            // thrown.
            if (reader != null) {
                reader.close();
            }
            if (con != null) {
                con.close();
            }

        }
        return;


    }

    //end ExecuteSqlFileInMSSql

    private static File FindFolder(String Name) throws Exception {
        // The search starts at the agent's code source location with "%20" turned back into
        // spaces, using the jar's folder or the classes folder. It covers at most three levels:
        // each level checks the folder's own name, then its immediate subfolders
        // (case-insensitive), and otherwise moves to the parent. Example: for
        // /opt/agent/bin/agent.jar it checks bin and its subfolders, then /opt/agent, where it
        // finds /opt/agent/lib.
        File Parent = new File(CommonFunctions.class.getProtectionDomain().getCodeSource().getLocation().getFile().replace("%20", " "));
        if (Parent.isFile()) {
            Parent = Parent.getParentFile();
        }
        boolean foundFolder = false;
        int count = 0;
        while (!foundFolder && count < 3) {
            count++;
            if (Parent.getName().equalsIgnoreCase(Name)) {
                foundFolder = true;
                break;
            }
            File[] files = Parent.listFiles();
            for (File file : files) {
                if (file.isFile())
                    continue;

                if (file.getName().equalsIgnoreCase(Name)) {
                    foundFolder = true;
                    Parent = file;
                    break;
                }
            }
            if (!foundFolder) {
                //we need to go up
                Parent = Parent.getParentFile();
            }

        }
        if (!foundFolder) {
            throw new Exception("unable to find lib directory");
        }
        return Parent;

    }

    protected static File FindFile(String Name) throws Exception {
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent]" + " FindFile: " + Name + " :: Start ");
        // Same three-level walk as FindFolder, but among children it matches only regular files. A
        // folder whose own name equals Name is returned itself, and a folder whose listing is null
        // is skipped instead of failing.
        File Parent = new File(CommonFunctions.class.getProtectionDomain().getCodeSource().getLocation().getFile().replace("%20", " "));
        if (Parent.isFile()) {
            Parent = Parent.getParentFile();
        }
        boolean foundFile = false;
        int count = 0;
        while (!foundFile && count < 3) {
            count++;
            if (Parent.getName().equalsIgnoreCase(Name)) {
                foundFile = true;
                break;
            }
            File[] files = Parent.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory())
                        continue;
                    if (!file.isFile())
                        continue;

                    if (file.getName().equalsIgnoreCase(Name)) {
                        foundFile = true;
                        Parent = file;
                        break;
                    }
                }
            }
            if (!foundFile) {
                //we need to go up
                Parent = Parent.getParentFile();
            }

        }
        if (!foundFile) {
            AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent]" + " File: " + Name + " Not found.");
            throw new Exception("File: " + Name + " Not found.");
        }

        AgentLogger.getLogger().writeToLog("[CaldaRix Agent]" + " FindFile: " + Name + " :: End ");
        return Parent;

    }

    /**
     * get the user that is actually running the process and not executing it
     * this is similar to Ubuntu whoami
     * this is relevant for Unix,
     * but if we are running in a windows domain environment we want to ensure the user name (and domain)
     *
     * @return the user name as String
     */
    public static String GetUsername() {
        // Cached after the first call, so environment changes later in the process have no effect.
        if (ResolvedUser != null && !ResolvedUser.isEmpty())
            return ResolvedUser;

        String ProcessUser = GetProcessUsername().toUpperCase();
        try {
            String ActualUser = "";
            // On Unix the USERNAME environment variable is read, elsewhere the user.name property.
            // The value goes through CommonUtils.base64decode with the hourly getKey() and is
            // upper-cased. Any exception in this step falls back to the upper-cased whoami result.
            if (isUnix()) {
                ActualUser = CommonUtils.base64decode(System.getenv("USERNAME"), getKey()).toUpperCase();
            } else {

                ActualUser = CommonUtils.base64decode(System.getProperty("user.name"), getKey()).toUpperCase();
            }
            // Accepted only when it has three or more letters, digits, dots, underscores, hyphens
            // or backslashes. It is then prefixed with USERDOMAIN and a backslash, e.g. USERDOMAIN
            // CORP and AGENT1 give CORP\AGENT1. Anything else falls back to the whoami result.
            if ((ActualUser != null && !ActualUser.isEmpty()) && ActualUser.matches("[a-zA-Z0-9\\\\._\\\\-]{3,}")) {
                ActualUser = String.format("%s\\%s", System.getenv("USERDOMAIN"), ActualUser).toUpperCase();
                ResolvedUser = ActualUser;
            } else
                ResolvedUser = ProcessUser;
        } catch (Exception ex) {
            ResolvedUser = ProcessUser;
        }

        return ResolvedUser;

    }

    /**
     * Formats the current UTC time as yyyyMMddHH, ten digits. The value stays the same within a
     * UTC hour and changes on the hour, so calls on either side of an hour boundary get different
     * keys.
     */
    public static String getKey() {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
        dateFormat.setTimeZone(timeZone);
        Calendar cal = Calendar.getInstance(timeZone);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Scans every META-INF/MANIFEST.MF on the classpath in class-loader order. Returns the
     * Implementation-Version of the first one whose Main-Class is com.caldarix.agent.client.Main.
     * A manifest without Main-Class throws inside the equals call and is skipped by the inner
     * catch. Returns null when nothing matches or the resource listing fails.
     */
    public static String getManifestVersionInfo() {
        try {
            Enumeration resEnum;
            // get all URLs from the classpath that point to a JAR manifest
            resEnum = CommonFunctions.class.getClassLoader().getResources(JarFile.MANIFEST_NAME);
            while (resEnum.hasMoreElements()) {
                try {

                    URL url = (URL) resEnum.nextElement();

                    // open the stream and read the attributes
                    try (InputStream is = url.openStream()) {
                        Manifest manifest = new Manifest(is);
                        Attributes mainAttribs = manifest.getMainAttributes();
                        String ApplicationName = mainAttribs.getValue("Main-Class");
                        String version = mainAttribs.getValue("Implementation-Version");
                        if (version != null && ApplicationName.equals("com.caldarix.agent.client.Main")) {
                            return version;
                        }

                    }
                } catch (Exception e) {
                    // unreadable manifests are skipped
                }
            }
        } catch (IOException e1) {

        }
        return null;
    }

    /**
     * Adds the content pathname of a directory to the system library path,
     * causing it to be searched for libraries during future dlopen() calls.
     * <p>
     * This relies on JVM implementation details.
     *
     * @param s The directory that should be added to the library path.
     * @throws IOException For unexpected failures when retrieving the library path.
     */
    public static void addDir(String s) throws IOException {
        try {
            // This enables the java.library.path to be modified at runtime
            Field field = ClassLoader.class.getDeclaredField("usr_paths");
            field.setAccessible(true);
            String[] paths = (String[]) field.get(null);
            // Returns early when the path is already registered, so repeated calls with the same
            // path do not grow the array.
            for (int i = 0; i < paths.length; i++) {
                if (s.equals(paths[i])) {
                    return;
                }
            }
            // The new array is one entry longer with the path last, so it is searched after the
            // existing entries. java.library.path is updated too, so the property matches the
            // field.
            String[] tmp = new String[paths.length + 1];
            System.arraycopy(paths, 0, tmp, 0, paths.length);
            tmp[paths.length] = s;
            field.set(null, tmp);
            System.setProperty("java.library.path", System.getProperty("java.library.path") + File.pathSeparator + s);
        } catch (IllegalAccessException e) {
            throw new IOException("Failed to get permissions to set library path");
        } catch (NoSuchFieldException e) {
            throw new IOException("Failed to get field handle to set library path");
        }
    }

    /**
     * The key is lower-cased and compared against the entries Main.loadProperties builds. Those
     * are the two halves of a "name:value" line joined with the colon dropped, so "Prod:App1" is
     * stored as "prodapp1" and matches the key "PRODAPP1". Returns false when the set is null.
     */
    public static Boolean ifExistInUnmanageEnvs(String key) {
        if (Main.UnmanageEnvsSet != null) {
            return Main.UnmanageEnvsSet.contains(key.toLowerCase());
        }

        return false;
    }


    /**
     * A list of length n is tested only when params.size() equals n+2, n+3, n+5, n+6 or n+7, from
     * (n+k)*2+1 == params.size()*2-1 for k in 1, 2, 4, 5, 6. Example: list [A,B] with four params
     * gives inputSize 7, and k=1 gives 3*2+1=7. The result is then true only if A and B both have
     * non-null values. Null or empty inputs give false.
     */
    public static Boolean checkIfArgsExists(List<List<Properties>> propertiesLists, Map<Properties, String> params) {
        if (params != null && !params.isEmpty() && propertiesLists != null && propertiesLists.size() != 0) {
            Predicate<Properties> allPropertiesExists = property -> params.get(property) != null;
            int inputSize = params.size() * 2 - 1;

            return propertiesLists
                    .stream()
                    .filter(l -> ((l.size() + 1) * 2 + 1) == inputSize)
                    .anyMatch(ll -> ll.stream().allMatch(allPropertiesExists))
                    ||
                    propertiesLists
                            .stream()
                            .filter(l -> ((l.size() + 2) * 2 + 1) == inputSize)
                            .anyMatch(ll -> ll.stream().allMatch(allPropertiesExists))
                    ||
                    propertiesLists
                            .stream()
                            .filter(l -> ((l.size() + 4) * 2 + 1) == inputSize)
                            .anyMatch(ll -> ll.stream().allMatch(allPropertiesExists))
                    ||
                    propertiesLists
                            .stream()
                            .filter(l -> ((l.size() + 5) * 2 + 1) == inputSize)
                            .anyMatch(ll -> ll.stream().allMatch(allPropertiesExists))
                    ||
                    propertiesLists
                            .stream()
                            .filter(l -> ((l.size() + 6) * 2 + 1) == inputSize)
                            .anyMatch(ll -> ll.stream().allMatch(allPropertiesExists));
        }

        return false;
    }

    /**
     * Null for a null or empty map, or when CommandType has no entry.
     */
    public static String getCommand(Map<Properties, String> params) {
        if(params!= null && !params.isEmpty()){
            return params.get(Properties.CommandType);
        }
        return null;
    }
    /**
     * Windows-1252 is the only candidate tested. A null result from detectCharset is reported as
     * an IOException naming the path.
     */
    public static void ValidateFileCharSet(String path) throws IOException {
        File f = new File(path);
        String[] charsetsToBeTested = {"Windows-1252"};
        CharsetDetector cd = new CharsetDetector();
        Charset charset = cd.detectCharset(f, charsetsToBeTested);
        if(charset == null){
            throw new IOException("Unrecognized charset in file: " + path +
                    " Please validate encoding is ANSI or Windows-1252");
        }
    }

    /**
     * parseInt accepts "+7" but rejects "2147483648" (overflow), " 7" and "abc", so all of those
     * except "+7" return false.
     */
    public static boolean tryParseInt(String value) {
        try {
            if(value == null) return false;
            if(value.isEmpty()) return false;
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    /**
     * True only for "true" or "false", ignoring case.
     */
    public static boolean tryParseBool(String value) {
        try {
            if(value == null) return false;
            if(value.isEmpty()) return false;
            return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Matches names such as "linux" (via "nux") and "aix". Windows and "mac os x" give false, so
     * GetUsername reads user.name on those.
     */
    public static boolean isUnix() {
        return (OS.contains("nix") || OS.contains("nux") || OS.contains("aix") );
    }


    /**
     * Splits before an upper-case letter that follows anything but start or another upper-case
     * letter, and before the last capital of a run that is followed by a lower-case letter.
     * "CommandType" becomes "Command Type", "XMLFile" becomes "XML File", and "ABC" stays
     * unchanged.
     */
    public static String splitCamelCaseString(String s) {
        LinkedList<String> result = new LinkedList<String>();
        for (String w : s.split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])")) {
            result.add(w);
        }

        return String.join(" " ,result);
    }

    /**
     * Parses and re-serialises with Gson pretty printing. Malformed input throws Gson's
     * JsonSyntaxException.
     */
    public static String formatJsonString(String jsonString){
        JsonParser parser = new JsonParser();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonElement el = parser.parse(jsonString);
        jsonString = gson.toJson(el);
        return jsonString;
    }

    /**
     * Builds a cross product. [[A],[B]] with C and D gives [[A,C],[B,C],[A,D],[B,D]], and with
     * isOptional true [A] and [B] come first. An empty propertiesList gives [[C],[D]]. The input
     * lists are copied, not modified.
     */
    public static List<List<Properties>> addSelectionProperties(List<List<Properties>> propertiesList,
                                                                Boolean isOptional,
                                                                Properties ...properties){
        List<List<Properties>> ret = new ArrayList();
        if(isOptional) {
            ret.addAll(propertiesList);
        }

        for(Properties prop : properties) {
            if(propertiesList.isEmpty()) {
                List<Properties> toAdd = new ArrayList<Properties>();
                toAdd.add(prop);
                ret.add(toAdd);
            }

            else {
                for (List<Properties> list : propertiesList) {
                    List<Properties> toAdd = new ArrayList<Properties>(list);
                    toAdd.add(prop);
                    ret.add(toAdd);
                }
            }
        }
        return ret;
    }

    /**
     * Same cross product, but each argument appends a whole list: [[A]] with [B,C] and [D] gives
     * [[A,B,C],[A,D]].
     */
    public static List<List<Properties>> addSelectionProperties(List<List<Properties>> propertiesList,
                                                                Boolean isOptional,
                                                                List<Properties> ...properties){
        List<List<Properties>> ret = new ArrayList();
        if(isOptional) {
            ret.addAll(propertiesList);
        }

        for(List<Properties> prop : properties) {
            if(propertiesList.isEmpty()) {
                List<Properties> toAdd = new ArrayList<Properties>();
                toAdd.addAll(prop);
                ret.add(toAdd);
            }

            else {
                for (List<Properties> list : propertiesList) {
                    List<Properties> toAdd = new ArrayList<Properties>(list);
                    toAdd.addAll(prop);
                    ret.add(toAdd);
                }
            }
        }
        return ret;
    }

}
