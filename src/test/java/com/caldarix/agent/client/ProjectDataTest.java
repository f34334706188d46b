/*
 * Runs client command lines against the in-process StandInServer that StandInTestBase starts, then
 * checks the server's public fields (labels, packages, jobs, mappings, schema passwords), the
 * files the commands write, or the text they print. JUnit runs the base class's @BeforeAll first,
 * so the server, the saved token and "Demo" already exist when importSecondProject adds "My Demo".
 * Printed text goes through a logging handler into one shared list, and printedBy clears that list
 * before each command. All tests share one server, so state one test leaves is visible to the
 * others; that is why counts are taken relative to a before value and packages are added with
 * putIfAbsent.
 */
package com.caldarix.agent.client;

import com.caldarix.agent.client.commands.CommandExecutionResult;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.JobStatus;
import com.caldarix.automation.json.container.SchemaContent;
import com.caldarix.standin.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project-data and source-control jobs, run as command lines against the stand-in holding
 * "Demo" and a copy of it named "My Demo"; what a job prints is read from the client's logger.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ProjectDataTest extends StandInTestBase {

    @TempDir
    static Path tmp;
    /**
     * Records arrive from whatever thread the client logs on, so a concurrent list is used;
     * between a clear and the next read it holds one command's output only.
     */
    static final List<String> printed = new CopyOnWriteArrayList<>();
    static final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // getMessage is the record's raw message, before any formatter fills in parameters, so
            // assertions match the exact text the client passed to the logger.
            printed.add(record.getMessage());
        }

        // Nothing is buffered or opened, so flush and close have nothing to do.
        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeAll
    static void importSecondProject() throws Exception {
        // A handler attached to this named logger receives what the logger publishes, so the
        // client's output is captured without changing other handlers; it stays attached until
        // stopCapture.
        Logger.getLogger("caldaRixLog").addHandler(capture);
        // The path is relative to the working directory, which must be the project root, as the
        // base class's import of the same file also needs.
        JsonObject copy = JsonParser.parseString(Files.readString(Path.of("examples/project.json"))).getAsJsonObject();
        // Only the name changes, so "My Demo" holds the same environments and schemas, with the
        // same connection properties, as "Demo"; schema matching and password changes later reach
        // both projects.
        copy.addProperty("ProjectName", "My Demo");
        Path file = Files.writeString(tmp.resolve("demo2.json"), copy.toString());
        assertSucceeds(runOnServer("-ImportProject", "-FilePath", file.toString()));
    }

    @AfterAll
    static void stopCapture() {
        // Detaching keeps later test classes in the same JVM from feeding records into this list
        // through the shared named logger.
        Logger.getLogger("caldaRixLog").removeHandler(capture);
    }

    /** Runs a command line on the server, asserts it succeeded and returns what it printed. */
    static String printedBy(String... args) throws Exception {
        // Clearing here drops lines from setup or earlier commands.
        printed.clear();
        assertSucceeds(runOnServer(args));
        // Joining with newlines lets one contains check search the whole output.
        return String.join("\n", printed);
    }

    static JsonElement json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file));
    }

    /** A scripts folder: schema APP with two upgrade scripts, a non-script and a downgrade script. */
    static Path scripts(String name) throws Exception {
        // createDirectories accepts existing folders and writeString overwrites, so a reused name
        // would keep files another test added, such as 3_warn.sql; each test therefore passes its
        // own name.
        Path root = tmp.resolve(name);
        Files.createDirectories(root.resolve("APP/Upgrade"));
        Files.createDirectories(root.resolve("APP/Downgrade"));
        // The files are written with 2 before 1, so the manifest's order cannot come from the
        // order in which they were created.
        Files.writeString(root.resolve("APP/Upgrade/2_alter.sql"), "alter table t add c int;");
        Files.writeString(root.resolve("APP/Upgrade/1_create.sql"), "create table t (id int);");
        Files.writeString(root.resolve("APP/Upgrade/notes.txt"), "not a script");
        Files.writeString(root.resolve("APP/Downgrade/1_drop.sql"), "drop table t;");
        return root;
    }

    /**
     * Relies on server.jobs being a LinkedHashMap filled in creation order, so its tail holds the
     * newest jobs; a count larger than the number of jobs makes subList throw.
     */
    static List<JobExecutionData> lastJobs(int count) {
        List<JobExecutionData> jobs = new ArrayList<>(server.jobs.values());
        return jobs.subList(jobs.size() - count, jobs.size());
    }

    /**
     * Walks projects, environment types, environments and schemas in stored order and takes the
     * first schema with that exact name; orElseThrow fails the test with NoSuchElementException
     * when there is none.
     */
    static String password(String project, String schema) {
        SchemaContent found = server.projects.values().stream().filter(p -> p.projectName.equals(project))
                .flatMap(p -> p.environmentTypes.stream()).flatMap(t -> t.environments.stream())
                .flatMap(e -> e.schemas.stream()).filter(s -> s.name.equals(schema)).findFirst().orElseThrow();
        // The "Password" key is matched with its case here, and when the server sets a new
        // password it keeps whatever case the stored key already has.
        return found.connectionProperties.Properties.get("Password");
    }

    @Test
    void appliedLabelIsListed() throws Exception {
        assertSucceeds(runOnServer("-ApplyLabel", "-ProjectName", "Demo", "-EnvName", "Dev", "-LabelName", "L1", "-LabelDescription", "first"));
        // The server stores labels under a "project/env" key built from the stored names of the
        // project and environment it found.
        assertTrue(server.labels.get("Demo/Dev").stream().anyMatch(l -> l.Name.equals("L1")));
        assertTrue(printedBy("-ViewLabels", "-ProjectName", "Demo", "-EnvName", "Dev").contains("Name=L1; Description=first"));
    }

    @Test
    void checkInWithAndWithoutFileAndCheckOut() throws Exception {
        Path objects = Files.writeString(tmp.resolve("objects.json"), "{'ChangedObjectsCollection': {'FlowEnviromentDbObjects': [{'SchemaName': 'APP_DEV',"
                + " 'DBObject': [{'Name': 'T1', 'Type': 'TABLE'}, {'Name': 'V1', 'Type': 'VIEW'}]}]}}");
        CommandExecutionResult withFile = runOnServer("-CheckIn", "-ProjectName", "Demo", "-EnvName", "Dev", "-Comment", "two", "-File", objects.toString());
        assertSucceeds(withFile);
        // Worked case: the file has one schema entry (APP_DEV) holding two objects, and the server
        // counts the entries of the DbObjects array, not the objects, so the message reads "1
        // schema object lists".
        assertTrue(withFile.getMessage().contains("1 schema object lists in Demo/Dev"), withFile.getMessage());
        CommandExecutionResult all = runOnServer("-CheckIn", "-ProjectName", "Demo", "-EnvName", "Dev", "-Comment", "all");
        assertSucceeds(all);
        // The server answers "all objects" when the request has no DbObjects array.
        assertTrue(all.getMessage().contains("all objects in Demo/Dev"), all.getMessage());
        CommandExecutionResult out = runOnServer("-CheckOut", "-ProjectName", "Demo", "-EnvName", "Dev");
        assertSucceeds(out);
        // The message begins with the operation as spelled in the request path, so the full match
        // ignores case.
        assertTrue(out.getMessage().matches("(?i)checkout of all objects in Demo/Dev done"), out.getMessage());
    }

    @Test
    void manifestListsTheScriptsWithoutServer() throws Exception {
        Path folder = scripts("manifest");
        // run, not runOnServer: the manifest is built from the local folder with neither a server
        // nor a token.
        assertSucceeds(run("-CreateManifestFile", "-PathToScriptsFolder", folder.toString()));
        JsonObject manifest = json(folder.resolve("Package.json")).getAsJsonObject();
        // Compared as compact JSON text, so this checks that 1_create.sql comes before 2_alter.sql
        // and that notes.txt is left out.
        assertEquals("[\"1_create.sql\",\"2_alter.sql\"]", manifest.get("upgrade").toString());
        assertEquals("[\"1_drop.sql\"]", manifest.get("downgrade").toString());
        assertEquals("CreateOrUpdate", manifest.get("operation").getAsString());
    }

    @Test
    void packageUploadsTheScriptsFolderOrPackagesWhatTheServerHolds() throws Exception {
        Path folder = scripts("package");
        Files.writeString(folder.resolve("APP/Upgrade/3_warn.sql"), "select 1;"); // a packaged file named "warn" ends the job with warnings
        // The manifest is created first, so the Package command has a Package.json to upload with
        // the scripts.
        assertSucceeds(run("-CreateManifestFile", "-PathToScriptsFolder", folder.toString()));
        // Demo may hold no packages yet, hence the default; another test may have added some,
        // hence a count relative to this one.
        int before = server.packages.getOrDefault("Demo", Map.of()).size();
        assertSucceeds(runOnServer("-Package", "-ProjectName", "Demo", "-PathToScriptsFolder", folder.toString()));
        // Files are stored per project under their bare names; the server fails a package job when
        // a file named in the request was not uploaded under its last path segment.
        assertTrue(server.uploadedFiles.get("Demo").keySet().containsAll(List.of("Package.json", "1_create.sql", "3_warn.sql", "1_drop.sql")));
        // The file name 3_warn.sql in the request makes the server end the job
        // COMPLETE_WITH_WARNINGS, and the command still counts as a success.
        assertEquals(JobStatus.COMPLETE_WITH_WARNINGS, lastJobs(1).get(0).Status);
        // When the job completes, its effect adds one package named V plus the new count, for
        // example V1 when Demo held none.
        assertEquals(before + 1, server.packages.get("Demo").size());
        // a project name with a space travels in the request's path
        assertSucceeds(runOnServer("-Package", "-ProjectName", "My Demo"));
        // Without a scripts folder the server gets no file names to check or to scan for "warn",
        // so the job ends plain COMPLETE.
        assertEquals(JobStatus.COMPLETE, lastJobs(1).get(0).Status);
        // The job records the stored name of the project found from the decoded path segment.
        assertEquals("My Demo", lastJobs(1).get(0).ProjectName);
    }

    @Test
    void envPackagesArePrintedOrWritten() throws Exception {
        // A deployment planted directly, at 1_600_000_000_000 ms since the epoch; V7 is not one of
        // Demo's packages, so the server also reports this time as RSDeployed.
        server.deployments.put("Demo/Dev", new LinkedHashMap<>(Map.of("V7", 1_600_000_000_000L)));
        // The printed form is indented JSON with a space after each colon, unlike the compact text
        // checked further down.
        assertTrue(printedBy("-GetEnvPackages", "-ProjectName", "Demo", "-EnvName", "Dev").contains("\"VersionName\": \"V7\""));
        Path file = tmp.resolve("envpackages.json");
        assertSucceeds(runOnServer("-GetEnvPackages", "-ProjectName", "Demo", "-EnvName", "Dev", "-FilePath", file.toString()));
        JsonArray rows = json(file).getAsJsonArray();
        assertEquals(1, rows.size());
        assertEquals("V7", rows.get(0).getAsJsonObject().get("VersionName").getAsString());
        // Only the value's type is checked, not the time it holds.
        assertTrue(rows.get(0).getAsJsonObject().get("EnvDeployed").isJsonPrimitive());
    }

    @Test
    void projectQueriesAreWrittenToJsonFiles() throws Exception {
        StandInServer.Backup backup = new StandInServer.Backup();
        backup.BackupId = 900;
        backup.BackupName = "Nightly";
        backup.ProjectName = "Demo";
        backup.EnvName = "Dev";
        // The backup, with an id picked here, is added straight to the server's list.
        server.backups.add(backup);
        // computeIfAbsent keeps packages that other tests left, and P1 then P2 are appended after
        // them.
        Map<String, Long> held = server.packages.computeIfAbsent("Demo", k -> new LinkedHashMap<>());
        held.put("P1", 1L);
        held.put("P2", 2L);
        Path backups = tmp.resolve("backups.json"), data = tmp.resolve("data.json"), packages = tmp.resolve("packages.json"), activities = tmp.resolve("activities.json");

        assertSucceeds(runOnServer("-GetBackups", "-ProjectName", "Demo", "-FilePath", backups.toString()));
        // json(...).toString() writes Gson's compact form again, so the check does not depend on
        // how the client laid out the file.
        assertTrue(json(backups).toString().contains("\"BackupName\":\"Nightly\""));
        assertSucceeds(runOnServer("-GetProjectData", "-ProjectName", "Demo", "-FilePath", data.toString()));
        JsonObject project = json(data).getAsJsonObject();
        assertEquals("Demo", project.get("ProjectName").getAsString());
        assertTrue(project.get("Environments").toString().contains("\"name\":\"RS\""), project.toString());
        assertSucceeds(runOnServer("-GetPackages", "-ProjectName", "Demo", "-LimitResultNumber", "1", "-FilePath", packages.toString()));
        JsonArray latest = json(packages).getAsJsonArray();
        assertEquals(1, latest.size());
        // Worked case: rows come in insertion order [..., P1, P2], and a limit of 1 keeps
        // subList(size - 1, size), which is [P2].
        assertEquals("P2", latest.get(0).getAsJsonObject().get("PackageName").getAsString());
        assertSucceeds(runOnServer("-GetActivities", "-ProjectName", "Demo", "-FilePath", activities.toString()));
        // Each import created a "Create project" job, and the server lists a project's jobs as its
        // activities.
        assertTrue(json(activities).toString().contains("\"Title\":\"Create project\""));
    }

    @Test
    void mappingIsMadeDisplayedAndDeleted() throws Exception {
        assertSucceeds(runOnServer("-ProjectMapping", "-ProjectName", "Demo", "-TargetProjectName", "My Demo", "-SchemaMap", "APP=APP,APP_DEV=APP_DEV",
                "-TransferOpenedPackage", "y", "-KeepState", "n"));
        assertTrue(server.mappings.stream().anyMatch(m -> m.SourceProj.equals("Demo") && m.TargetProj.equals("My Demo")));
        String shown = printedBy("-DisplayProjectMapping", "-ProjectName", "Demo", "-TargetProjectName", "My Demo");
        // The server reads "y", "yes" or "true" as true, ignoring case, so "y" and "n" come out as
        // true and false.
        assertTrue(shown.contains("SourceProject=Demo; TargetProject=My Demo; TransferOpenedPackage=true; KeepState=false"), shown);
        assertTrue(shown.contains("[Schema] APP_DEV -> APP_DEV"), shown);
        assertSucceeds(runOnServer("-DeleteProjectMapping", "-ProjectName", "Demo", "-TargetProjectName", "My Demo"));
        // Only this test creates mappings, so deleting the one made here leaves the list empty.
        assertTrue(server.mappings.isEmpty());
    }

    /** Each package's job is logged and lands in the target project; one the source does not hold fails the transfer. */
    @Test
    void transferOfEachPackageSucceedsAlsoWithWarnings() throws Exception {
        // putIfAbsent keeps a V1 or V2 that the packaging test may already have created.
        List.of("V1", "V2", "warn1").forEach(name -> server.packages.computeIfAbsent("Demo", k -> new LinkedHashMap<>()).putIfAbsent(name, 1L));
        // Source and target packages pair by position: V1 becomes T1 and V2 becomes T2.
        String log = printedBy("-TransferPackage", "-ProjectName", "Demo", "-TargetProjectName", "My Demo", "-SourcePackage", "V1,V2", "-TargetPackage", "T1,T2");
        // One queued line per transfer job; the line ends at the project name because these jobs
        // name no environment.
        assertEquals(2, printed.stream().filter(line -> line.endsWith("PackageTransfer queued for project Demo")).count(), log);
        assertTrue(server.packages.get("My Demo").keySet().containsAll(List.of("T1", "T2")));
        assertSucceeds(runOnServer("-TransferPackage", "-ProjectName", "Demo", "-TargetProjectName", "My Demo", "-SourcePackage", "warn1"));
        // The package name "warn1" contains "warn", so this transfer ends with warnings and still
        // succeeds.
        assertEquals(JobStatus.COMPLETE_WITH_WARNINGS, lastJobs(1).get(0).Status);
        CommandExecutionResult missing = runOnServer("-TransferPackage", "-ProjectName", "Demo", "-TargetProjectName", "My Demo", "-SourcePackage", "V99,V2");
        // The command fails as a whole, even though V2 is held.
        assertFalse(missing.isIsSuccessfull());
        assertTrue(missing.getMessage().contains("Package 'V99' was not found in project 'Demo'"), missing.getMessage());
    }

    @Test
    void schemasAreMatchedAndTheirPasswordChanged() throws Exception {
        String matched = printedBy("-DisplayMatchSchemas", "-ConnectionString", "Identifier=RSDB;UserName=APP");
        // Both projects hold the same schemas, so the result lists "My Demo" as well as "Demo".
        assertTrue(matched.contains("\"ProjectName\": \"My Demo\"") && matched.contains("\"SchemaName\": \"APP\""), matched);
        // Every pair must equal a property, ignoring case, so UserName=APP does not match the
        // schema whose user name is APP_DEV.
        assertTrue(!matched.contains("APP_DEV"), matched);
        // The new password goes to every matching schema, so APP_DEV changes in both projects.
        assertSucceeds(runOnServer("-ChangeSchemaPassword", "-ConnectionString", "Identifier=DEVDB;UserName=APP_DEV", "-NewPassword", "n3w"));
        assertEquals("n3w", password("Demo", "APP_DEV"));
        // APP keeps "app", its password from the example file, because its user name does not
        // match.
        assertEquals("app", password("Demo", "APP"));
    }

    @Test
    void rolesAreWrittenToCsvFiles() throws Exception {
        Path roles = tmp.resolve("roles.csv"), projectRoles = tmp.resolve("project-roles.csv");
        assertSucceeds(runOnServer("-GetRoles", "-FilePath", roles.toString()));
        // The server sends the CSV as Base64, and the file holds the decoded text: a header, then
        // one row.
        assertEquals("User,Role\nadmin,Administrator\n", Files.readString(roles));
        assertSucceeds(runOnServer("-GetUserProjectRoles", "-FilePath", projectRoles.toString(), "-Filter", "My Demo"));
        // The filter is matched against each row, ignoring case, and "admin,Demo,Administrator"
        // does not contain "my demo", so only one row is left.
        assertEquals("User,Project,Role\nadmin,My Demo,Administrator\n", Files.readString(projectRoles));
    }
}
