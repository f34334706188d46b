/*
 * Runs admin commands through runOnServer and checks the server's state maps: projects, jobs, tag
 * types, tags and the user-sync counter. Demo must already be on the server when the tests start.
 * The other tests make their own projects by importing examples/project.json, or an export, under
 * a new name. editedCopy parses a JSON file, applies one change and writes the result to a
 * temporary copy, and export writes a project out through -ExportProject. The cancel test changes
 * the shared server's job duration and sets it to 3000 ms before cancelling.
 */
package com.caldarix.agent.client;

import com.caldarix.agent.client.commands.CommandExecutionResult;
import com.caldarix.automation.json.container.ConnectionProperties;
import com.caldarix.automation.json.container.ConnectionPropertiesDeserializer;
import com.caldarix.automation.json.container.EnvironmentTypeGitRepo;
import com.caldarix.automation.json.container.ProjectContent;
import com.caldarix.automation.json.container.ProjectInput;
import com.caldarix.automation.json.container.SchemaContent;
import com.caldarix.automation.json.container.TagType;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The admin web service commands: projects imported, exported, updated and deleted, jobs
 * cancelled, users synced, and tag types and tags.
 */
class ProjectAdministrationTest extends StandInTestBase {

    private static ProjectContent project(String name) {
        // Returns null rather than throwing, so that a deleted project can be asserted gone.
        return server.projects.values().stream().filter(p -> p.projectName.equals(name)).findFirst().orElse(null);
    }

    /** Writes a changed copy of a project file and returns its path. */
    private static String editedCopy(Path source, Consumer<JsonObject> edit) throws Exception {
        // The top level of the file must be a JSON object, or getAsJsonObject throws.
        JsonObject json = JsonParser.parseString(Files.readString(source)).getAsJsonObject();
        edit.accept(json);
        Path copy = Files.createTempFile("project", ".json");
        Files.writeString(copy, json.toString());
        return copy.toString();
    }

    private static Path export(String projectName) throws Exception {
        // Each export goes to a fresh directory under the project's name, so repeated exports
        // never overwrite each other.
        Path file = Files.createTempDirectory("export").resolve(projectName + ".json");
        assertSucceeds(runOnServer("-ExportProject", "-ProjectName", projectName, "-FilePath", file.toString()));
        return file;
    }

    @Test
    void importedProjectHoldsTheEnvironmentsOfTheFile() {
        ProjectContent demo = project("Demo");
        assertNotNull(demo);
        assertTrue(demo.environmentTypes.stream().anyMatch(t -> t.environments.stream().anyMatch(e -> e.name.equals("Dev"))));
    }

    /** The export gives back the example's database option, hook, git repository and vault-held password. */
    @Test
    void exportedProjectImportsBack() throws Exception {
        Path exported = export("Demo");
        // Parses the export into ProjectInput, the shape an import reads, so these checks see what
        // a re-import would get.
        ProjectInput input = new GsonBuilder().registerTypeAdapter(ConnectionProperties.class, new ConnectionPropertiesDeserializer()).create()
                .fromJson(Files.readString(exported), ProjectInput.class);
        assertEquals(false, input.AdvancedProperties.get("StopOnError"));
        assertEquals("https://hooks.example/deployed", input.Hooks.get(0).AdditionalOption.get("Url"));
        EnvironmentTypeGitRepo git = input.EnvironmentTypes.stream().filter(t -> t.Name.equals("Dev")).findFirst().orElseThrow().SchemaRepositories;
        assertEquals("Git server", git.Server);
        assertEquals(1, git.Repositories.get(0).SchemaOrder);
        ConnectionProperties qa = input.EnvironmentTypes.stream().filter(t -> t.Name.equals("QA")).findFirst().orElseThrow().Environments.get(0).Schemas.get(0).SchemaCredentials;
        // The QA schema's credentials must come back pointing at the server's first vault, by both
        // id and name.
        assertEquals(server.vaults.get(0).ID, qa.VaultId);
        assertEquals("Main vault", qa.VaultName);
        // Importing the export under a new name must succeed and give the same total number of
        // environments as Demo.
        assertSucceeds(runOnServer("-ImportProject", "-FilePath", editedCopy(exported, j -> j.addProperty("ProjectName", "DemoCopy"))));
        ProjectContent copy = project("DemoCopy");
        assertNotNull(copy);
        assertEquals(project("Demo").environmentTypes.stream().mapToLong(t -> t.environments.size()).sum(),
                copy.environmentTypes.stream().mapToLong(t -> t.environments.size()).sum());
    }

    @Test
    void updateProjectChangesTheProjectOfTheFile() throws Exception {
        // Only Description changes, and the update finds the project by the name kept in the file.
        String file = editedCopy(export("Demo"), j -> j.addProperty("Description", "Updated description"));
        assertSucceeds(runOnServer("-UpdateProject", "-FilePath", file));
        assertEquals("Updated description", project("Demo").projectDesc);
    }

    /** Two new release source schemas, and two new Dev schemas each mapped by its Order to one of them. */
    @Test
    void updateMapsEachNewSchemaToTheSourceSchemaOfItsOrder() throws Exception {
        assertSucceeds(runOnServer("-ImportProject", "-FilePath", editedCopy(Paths.get("examples/project.json"), j -> j.addProperty("ProjectName", "TwoNew"))));
        // The loop runs only for the types "Release Source" and "Dev": it adds Order 2 and 3
        // schemas to each type's first environment, NEW2 and NEW3 under Release Source, DEV2 and
        // DEV3 under Dev.
        String file = editedCopy(export("TwoNew"), j -> j.getAsJsonArray("EnvironmentTypes").forEach(type -> {
            String name = type.getAsJsonObject().get("Name").getAsString(), prefix = name.equals("Dev") ? "DEV" : "NEW";
            JsonArray environments = type.getAsJsonObject().getAsJsonArray("Environments");
            for (int order = 2; order <= 3 && name.matches("Release Source|Dev"); order++)
                environments.get(0).getAsJsonObject().getAsJsonArray("Schemas").add(JsonParser.parseString(String.format("{'Name': '%s%d', 'Order': %d, "
                        + "'SchemaCredentials': {'Host': 'db.example', 'Port': '1521', 'Identifier': 'NEWDB', 'UserName': '%s%d', 'Password': 'p'}}",
                        prefix, order, order, prefix, order)));
        }));
        assertSucceeds(runOnServer("-UpdateProject", "-FilePath", file));
        // Collectors.toMap throws on a duplicate key, so every schema name in the project must be
        // distinct.
        Map<String, SchemaContent> schemas = project("TwoNew").environmentTypes.stream().flatMap(t -> t.environments.stream())
                .flatMap(e -> e.schemas.stream()).collect(Collectors.toMap(s -> s.name, s -> s));
        // DEV2's map must point at NEW2 and DEV3's at NEW3: each new schema is mapped to the
        // source schema of equal Order.
        assertEquals(schemas.get("NEW2").schemaId, schemas.get("DEV2").schemaMap.schemaId);
        assertEquals(schemas.get("NEW3").schemaId, schemas.get("DEV3").schemaMap.schemaId);
    }

    @Test
    void updateFindsTheProjectsCmsByValue() throws Exception {
        // Imports a copy that is connected to a CMS, with cmsId 200 and a CMS project name, so the
        // later update must find that CMS from the file's value.
        assertSucceeds(runOnServer("-ImportProject", "-FilePath", editedCopy(Paths.get("examples/project.json"), j -> {
            j.addProperty("ProjectName", "OnCms");
            j.addProperty("ConnectToCMS", true);
            j.addProperty("cmsId", 200);
            j.addProperty("CMSProjectName", "caldarix-scripts");
        })));
        String file = editedCopy(export("OnCms"), j -> j.addProperty("Description", "On CMS 200"));
        assertSucceeds(runOnServer("-UpdateProject", "-FilePath", file));
        assertEquals("On CMS 200", project("OnCms").projectDesc);
    }

    @Test
    void deleteProjectRemovesIt() throws Exception {
        assertSucceeds(runOnServer("-ImportProject", "-FilePath", editedCopy(Paths.get("examples/project.json"), j -> j.addProperty("ProjectName", "ToDelete"))));
        assertSucceeds(runOnServer("-DeleteProject", "-ProjectName", "ToDelete"));
        assertNull(project("ToDelete"));
        // Deleting the same project a second time must fail, since it no longer exists.
        assertFalse(runOnServer("-DeleteProject", "-ProjectName", "ToDelete").isIsSuccessfull());
    }

    @Test
    void cancelledJobEndsAborted() throws Exception {
        int jobsBefore = server.jobs.size();
        // The shared server's job duration is raised here and set to 3000 ms again before the
        // cancel.
        server.jobMillis = 60_000; // the job still runs when the cancel comes
        // The build runs on another thread, since the command waits for its job to end.
        CompletableFuture<CommandExecutionResult> build = CompletableFuture.supplyAsync(() -> {
            try {
                return runOnServer("-Build", "-ProjectName", "Demo", "-EnvName", "Dev");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Polls up to 40 × 50 ms, 2 s, for the build's job to appear on the server.
        for (int i = 0; i < 40 && server.jobs.size() == jobsBefore; i++)
            Thread.sleep(50);
        // The new job's key is taken to equal the job count, so job ids must run 1, 2, 3 in queue
        // order.
        String jobId = String.valueOf(server.jobs.size());
        server.jobMillis = 3000;
        assertSucceeds(runOnServer("-CancelJob", "-JobId", jobId));
        assertEquals("Aborted", server.jobs.get(Integer.parseInt(jobId)).Status.value());
        // get waits for the build command, which must report failure once its job is aborted.
        assertFalse(build.get().isIsSuccessfull());
    }

    @Test
    void syncPermissionsStartsAUserSyncAndWaitsForIt() throws Exception {
        int syncs = server.userSyncs;
        CommandExecutionResult result = runOnServer("-SyncPermissions");
        assertSucceeds(result);
        assertEquals("Sync Permissions Command Completed", result.getMessage());
        assertEquals(syncs + 1, server.userSyncs);
        // The command must return no earlier than the end time the server set for the sync.
        assertTrue(System.currentTimeMillis() >= server.syncEndsOn, "returned before the sync ended");
    }

    @Test
    void tagTypesAndTagsAreAddedRenamedAndDeleted() throws Exception {
        // Puts package V1 into Demo directly on the server, so that -AddTag has a package to tag.
        server.packages.computeIfAbsent("Demo", k -> new LinkedHashMap<>()).put("V1", 1L);
        CommandExecutionResult notHeld = runOnServer("-AddTag", "-ProjectName", "Demo", "-PackageName", "V99", "-TagTypeName", "Release", "-TagName", "X");
        assertFalse(notHeld.isIsSuccessfull());
        // A package the project doesn't hold must give exactly this message.
        assertEquals("Please provide a valid object name.", notHeld.getMessage());
        assertSucceeds(runOnServer("-AddTagType", "-TagTypeName", "Team"));
        assertSucceeds(runOnServer("-UpdateTagTypeName", "-TagTypeName", "Team", "-NewTagTypeName", "Squad"));
        // The renamed type is looked up to get its id for the tag checks below.
        TagType squad = server.tagTypes.values().stream().filter(t -> t.name.equals("Squad")).findFirst().orElseThrow();

        assertSucceeds(runOnServer("-AddTag", "-ProjectName", "Demo", "-PackageName", "V1", "-TagTypeName", "Squad", "-TagName", "Ready for QA"));
        // The new tag must carry the Squad type's id.
        assertTrue(server.tags.stream().anyMatch(t -> t.assignedTag.name.equals("Ready for QA") && t.assignedTag.tagTypeId == squad.id));
        // A tag type in use is kept.
        assertFalse(runOnServer("-DeleteTagType", "-TagTypeName", "Squad").isIsSuccessfull());

        assertSucceeds(runOnServer("-DeleteTag", "-ProjectName", "Demo", "-PackageName", "V1", "-TagTypeName", "Squad", "-TagName", "Ready for QA"));
        // The list must be empty afterwards, so no other test may leave tags on the shared server.
        assertTrue(server.tags.isEmpty());
        // Once no tag uses it, the tag type can be deleted.
        assertSucceeds(runOnServer("-DeleteTagType", "-TagTypeName", "Squad"));
        assertFalse(server.tagTypes.containsKey(squad.id));
    }
}
