/*
 * Runs each job command through runOnServer and checks the result on the server's side: exactly
 * one more entry in server.jobs, its title, project Demo, and the job id named in the command's
 * message. The parameterized table gives, for each command line, the expected title, the server's
 * joined environment names and, where the job deploys, the package that must then be in Demo/Dev's
 * deployments. The other tests cover a project given by id, backup and restore, rollback to a
 * label id, refusals for an unknown label or environment, and an integration state refused in a
 * separate JVM that exits with 1.
 */
package com.caldarix.agent.client;

import com.caldarix.agent.client.commands.CommandExecutionResult;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.JobStatus;
import com.caldarix.standin.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The environment jobs run through the command line against the stand-in, each followed to its
 * end (the stand-in ends a job by itself a short time after it is queued, before the command's
 * poll 5 s later).
 */
class EnvironmentJobsTest extends StandInTestBase {

    /** The job the stand-in queued last. */
    private static JobExecutionData lastJob() {
        // reduce((a, b) -> b) keeps the last value in the map's iteration order, so this is the
        // newest job only while jobs iterates in queue order; with no jobs at all, orElseThrow
        // fails the test.
        return server.jobs.values().stream().reduce((a, b) -> b).orElseThrow();
    }

    /** Runs the line, which must succeed, queue exactly one job with this title and report it; returns that job. */
    private static JobExecutionData runJob(String title, String... line) throws Exception {
        // The count is taken before the run, so jobs queued by earlier tests on the shared server
        // don't count.
        int before = server.jobs.size();
        CommandExecutionResult result = runOnServer(line);
        assertSucceeds(result);
        assertEquals(before + 1, server.jobs.size(), "jobs queued");
        JobExecutionData job = lastJob();
        assertEquals(title, job.Title);
        assertEquals("Demo", job.ProjectName);
        // Ties the command's report to this queue entry: the message must contain "Job <id>:" with
        // the id of the job just queued.
        assertTrue(result.getMessage().contains("Job " + job.JobQId + ":"), result.getMessage());
        return job;
    }

    /**
     * The command line comes first so that the display name "{0}" shows the arguments.
     */
    private static Arguments job(String title, String envs, String deployed, String... line) {
        return Arguments.of(line, title, envs, deployed);
    }

    static Stream<Arguments> jobs() {
        // The names column is the server's ", " join: "RS, Dev" for jobs that read RS and write
        // Dev, and empty for -PreCheck, which names no environment. Version types appear both as
        // "Latest Revision" and "latest revision", so both spellings must be accepted.
        // -CustomBuildByTaskIds queues a job titled CustomBuild.
        return Stream.of(
                job("Build", "RS", null, "-Build", "-ProjectName", "Demo", "-EnvName", "RS", "-VersionType", "Latest Revision",
                        "-AdditionalInformation", "nightly", "-CreateDowngradeScripts", "true"),
                job("CustomBuild", "RS, Dev", null, "-CustomBuild", "-SourceProjectName", "Demo", "-SourceEnvName", "RS",
                        "-TargetProjectName", "Demo", "-TargetEnvName", "Dev", "-SourceVersionType", "latest revision", "-TargetVersionType", "live version"),
                job("BuildEnvToVersion", "Dev", "V1", "-BuildEnvToVersion", "-ProjectName", "Demo", "-EnvName", "Dev", "-PackageName", "V1"),
                job("UpgradeEnvironment", "Dev", "V2", "-Upgrade", "-ProjectName", "Demo", "-EnvName", "Dev", "-PackageName", "V2",
                        "-BackupBehavior", "Use policy", "-RestoreBehavior", "Restore on error"),
                job("PreCheckEnvironment", "Dev", null, "-PreCheckEnv", "-ProjectName", "Demo", "-EnvName", "Dev", "-PackageName", "V2"),
                job("PreCheck", "", null, "-PreCheck", "-ProjectName", "Demo", "-PackageName", "V2"),
                job("ValidateEnvironment", "Dev", null, "-Validate", "-ProjectName", "Demo", "-EnvName", "Dev", "-PackageName", "V2"),
                job("RollbackEnvironment", "Dev", null, "-Rollback", "-ProjectName", "Demo", "-EnvName", "Dev", "-PackageName", "V1",
                        "-CreateScriptsOnly", "n"),
                job("SetEnvironmentVersion", "Dev", "V3", "-SetVersion", "-ProjectName", "Demo", "-EnvName", "Dev", "-PackageName", "V3", "-Force", "y"),
                job("RunPackageDev", "Dev", "V4", "-RunPackageDev", "-ProjectName", "Demo", "-EnvName", "Dev", "-PackageName", "V4"),
                job("BuildEnvironmentByTaskIds", "RS, Dev", null, "-BuildByTaskIds", "-ProjectName", "Demo", "-EnvName", "RS",
                        "-TaskIds", "101,102", "-TargetEnvName", "Dev"),
                job("CustomBuild", "RS, Dev", null, "-CustomBuildByTaskIds", "-SourceProjectName", "Demo", "-SourceEnvName", "RS",
                        "-TargetProjectName", "Demo", "-TargetEnvName", "Dev", "-SourceVersionType", "tasks", "-TargetVersionType", "live version",
                        "-TaskIds", "101,102"),
                job("SetIntegrationState", "Dev", null, "-SetIntegrationState", "-ProjectName", "Demo", "-EnvName", "Dev", "-IntegrationState", "Enter"));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("jobs")
    void jobRunsToItsEnd(String[] line, String title, String envs, String deployed) throws Exception {
        JobExecutionData job = runJob(title, line);
        assertEquals(envs, job.EnvironmentNames);
        assertEquals(JobStatus.COMPLETE, job.Status);
        // getOrDefault with an empty map turns a Demo/Dev that holds no deployments into a failed
        // assertion rather than a NullPointerException.
        if (deployed != null)
            assertTrue(server.deployments.getOrDefault("Demo/Dev", Map.of()).containsKey(deployed), "deployed " + deployed);
    }

    /** Issue 6 case 3: the ProjectId sets of -GetLatest are accepted, and the job runs for the project with that id. */
    @Test
    void getLatestByProjectId() throws Exception {
        // The id is read from the server's copy of Demo, so the test holds whatever id the import
        // assigned.
        int id = server.projects.values().stream().filter(p -> p.projectName.equals("Demo")).findFirst().orElseThrow().projectId;
        JobExecutionData job = runJob("UpdateDev", "-GetLatest", "-ProjectId", String.valueOf(id), "-EnvName", "Dev");
        assertEquals("Dev", job.EnvironmentNames);
        assertEquals(JobStatus.COMPLETE, job.Status);
    }

    @Test
    void backupThenRestoreIt() throws Exception {
        runJob("BackupEnvironment", "-BackupEnvironment", "-ProjectName", "Demo", "-EnvName", "Dev", "-BackupName", "Before V5",
                "-BackupDescription", "taken by the test");
        // The newest backup is the list's last entry; its name, description and environment must
        // be the ones given on the command line.
        StandInServer.Backup backup = server.backups.get(server.backups.size() - 1);
        assertEquals("Before V5", backup.BackupName);
        assertEquals("taken by the test", backup.BackupDescription);
        assertEquals("Dev", backup.EnvName);

        // The restore names the backup by the id the server assigned, where the later test names
        // one by BackupName.
        JobExecutionData restore = runJob("RestoreEnvironment", "-RestoreEnvironment", "-ProjectName", "Demo", "-EnvName", "Dev",
                "-BackupId", String.valueOf(backup.BackupId));
        // The job's status message is the assertion message, so a failed restore shows the
        // server's reason.
        assertEquals(JobStatus.COMPLETE, restore.Status, restore.JobStatusMessage);
    }

    /**
     * Issue 6 case 2: a deployed-packages-only backup is queued and reported without being followed;
     * it is listed a little later and restores. That of an unknown environment fails.
     */
    @Test
    void backupOfDeployedPackagesOnlySucceeds() throws Exception {
        int before = server.jobs.size();
        assertSucceeds(runOnServer("-BackupEnvironment", "-ProjectName", "Demo", "-EnvName", "Dev", "-BackupName", "Packages only",
                "-SaveDeployedPackagesOnly", "y"));
        assertEquals(before + 1, server.jobs.size(), "jobs queued");
        assertEquals("BackupEnvironment", lastJob().Title);
        // The command doesn't follow this job, so the test waits one job duration for the backup
        // to end before listing backups.
        Thread.sleep(server.jobMillis);
        Path backups = Files.createTempFile("backups", ".json");
        // -GetBackups writes the list to the file; the test only searches the text for the
        // backup's name.
        assertSucceeds(runOnServer("-GetBackups", "-ProjectName", "Demo", "-FilePath", backups.toString()));
        assertTrue(Files.readString(backups).contains("Packages only"));
        runJob("RestoreEnvironment", "-RestoreEnvironment", "-ProjectName", "Demo", "-EnvName", "Dev", "-BackupName", "Packages only");
        // The same deployed-packages-only backup of environment "Nope", which Demo doesn't hold,
        // must make the command fail.
        assertFalse(runOnServer("-BackupEnvironment", "-ProjectName", "Demo", "-EnvName", "Nope", "-BackupName", "B",
                "-SaveDeployedPackagesOnly", "y").isIsSuccessfull());
    }

    /** A rollback to a label given by its id, in the set that takes -LabelId (both behaviours). */
    @Test
    void rollbackToALabelById() throws Exception {
        // Applies a label first, so that the rollback has a label id to point at.
        assertSucceeds(runOnServer("-ApplyLabel", "-ProjectName", "Demo", "-EnvName", "Dev", "-LabelName", "Before rollback", "-LabelDescription", "by the test"));
        // Labels are kept per "project/environment" key, and the id is looked up by the label's
        // name.
        int id = server.labels.get("Demo/Dev").stream().filter(l -> l.Name.equals("Before rollback")).findFirst().orElseThrow().ID;
        // The behaviours are spelled without spaces here ("UsePolicy", "AlwaysRestore"), unlike
        // "Use policy" in the table, and both spellings must be accepted.
        JobExecutionData job = runJob("RollbackEnvironment", "-Rollback", "-ProjectName", "Demo", "-EnvName", "Dev", "-LabelId", String.valueOf(id),
                "-BackupBehavior", "UsePolicy", "-RestoreBehavior", "AlwaysRestore");
        assertEquals(JobStatus.COMPLETE, job.Status, job.JobStatusMessage);
    }

    /** -CustomBuildByTaskIds sends its source version type and label: one the source does not hold fails the build. */
    @Test
    void customBuildByTaskIdsFromALabelTheSourceDoesNotHoldFails() throws Exception {
        CommandExecutionResult result = runOnServer("-CustomBuildByTaskIds", "-SourceProjectName", "Demo", "-SourceEnvName", "RS", "-TargetProjectName", "Demo",
                "-TargetEnvName", "Dev", "-SourceVersionType", "labels", "-SourceLabelName", "Nope", "-TargetVersionType", "live version", "-TaskIds", "101");
        assertFalse(result.isIsSuccessfull());
        // The text of the server's refusal must reach the result's message.
        assertTrue(result.getMessage().contains("Label 'Nope' was not found in Demo/RS"), result.getMessage());
    }

    @Test
    void jobOnAnEnvironmentTheServerDoesNotHoldFails() throws Exception {
        CommandExecutionResult result = runOnServer("-Build", "-ProjectName", "Demo", "-EnvName", "Nowhere");
        assertFalse(result.isIsSuccessfull());
        assertTrue(result.getMessage().contains("Environment 'Nowhere' was not found in project 'Demo'"), result.getMessage());
        // Beyond the command's failure, the last job on the server must itself have ended FAILED.
        assertEquals(JobStatus.FAILED, lastJob().Status);
    }

    /**
     * Issue 5: an -IntegrationState other than Enter or Exit is refused before anything is sent. The
     * refusal ends the process (buildParmas exits 1), so the command runs as a user runs it, in its own JVM.
     */
    @Test
    void setIntegrationStateRefusesAnUnknownState() throws Exception {
        // The count before the run, so the test can show that nothing was queued.
        int before = server.jobs.size();
        // The child JVM uses this JVM's java binary and class path, and the token directory of the
        // in-process runs, so that it signs in the same way they do.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(), "-SetIntegrationState", "-ProjectName", "Demo",
                "-EnvName", "Dev", "-IntegrationState", "Pause", "-Server", serverAddress(), "-AccessTokenFilePath", tokenDir.toString())
                .redirectErrorStream(true).start();
        // The merged output is read to its end before waitFor, so the child can't block on a full
        // pipe.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(1, process.waitFor(), output);
        assertTrue(output.contains("Incorrect Argument IntegrationState"), output);
        assertEquals(before, server.jobs.size(), "no job queued");
    }
}
