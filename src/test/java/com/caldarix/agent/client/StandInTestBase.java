package com.caldarix.agent.client;

import com.caldarix.agent.client.commands.CommandExecutionResult;
import com.caldarix.agent.client.commands.CommandValidationResult;
import com.caldarix.agent.client.commands.ICommand;
import com.caldarix.agent.client.commands.Properties;
import com.caldarix.standin.StandInServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the stand-in servers, signs in with -Login as the README does, and imports the example
 * project, so each test runs a command line given only -Server and the saved token.
 */
public abstract class StandInTestBase {

    protected static StandInServer server;
    protected static Path tokenDir;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 takes a free port; false selects sign-in with a CaldaRix account rather than
        // OIDC.
        server = StandInServer.start(0, false);
        // A new folder each run, so a token left over from an earlier run is never read.
        tokenDir = Files.createTempDirectory("caldarix-token");
        assertSucceeds(run("-Login", "-Server", serverAddress(), "-AuthType", "CaldaRix account", "-UserName", "admin",
                "-Password", "admin", "-AccessTokenFilePath", tokenDir.toString()));
        // Through runOnServer, so the import already uses the token that -Login saved.
        assertSucceeds(runOnServer("-ImportProject", "-FilePath", "examples/project.json"));
    }

    @AfterAll
    static void stopStandIn() {
        server.stop();
    }

    protected static String serverAddress() {
        return "127.0.0.1:" + server.port();
    }

    /**
     * Runs a command line the way Main joins the parts; a refused validation comes back as a
     * failed result carrying its message.
     */
    protected static CommandExecutionResult run(String... args) throws Exception {
        Map<Properties, String> params = Parser.buildCollection(args);
        ICommand command = ICommand.buildCommand(params);
        CommandValidationResult validation = command.validate();
        if (!validation.isValid()) {
            CommandExecutionResult refused = new CommandExecutionResult();
            refused.setMessage(validation.getValidationResultString());
            return refused;
        }
        // Called only after validate accepts the parameters; execute follows it.
        command.buildParmas();
        return command.execute();
    }

    /**
     * Runs a command line after -Login: only -Server and the folder of the saved token are added.
     */
    protected static CommandExecutionResult runOnServer(String... args) throws Exception {
        // Appended after the test's own arguments, so a test never passes -Server or the token
        // folder itself.
        return run(Stream.concat(Arrays.stream(args), Stream.of("-Server", serverAddress(), "-AccessTokenFilePath", tokenDir.toString()))
                .toArray(String[]::new));
    }

    protected static void assertSucceeds(CommandExecutionResult result) {
        assertTrue(result.isIsSuccessfull(), result.getMessage());
    }
}
