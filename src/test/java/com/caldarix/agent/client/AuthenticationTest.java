/*
 * Runs the command line against the test server and checks what lands in agentcli.props in the
 * token directory. After a sign-in, the saved access and refresh tokens must be ones the server
 * issued and still holds. A refused password must leave no access token, and a command with no
 * saved token must point the user at -Login. A token issued with a 5 s lifetime must be replaced,
 * on the next command, by a different one the server holds.
 */
package com.caldarix.agent.client;

import com.caldarix.agent.client.commands.CommandExecutionResult;
import com.caldarix.standin.StandInServer;
import org.junit.jupiter.api.Test;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * -Login and the sign-in every server command goes through: credentials, the saved token, and its
 * renewal once expired.
 */
class AuthenticationTest extends StandInTestBase {

    /**
     * Signs in as admin with the given password and saves the token pair under dir; the tests show
     * that "admin" is accepted and "wrong" is refused.
     */
    private static CommandExecutionResult login(StandInServer standIn, Path dir, String password) throws Exception {
        return run("-Login", "-Server", "127.0.0.1:" + standIn.port(), "-AuthType", "CaldaRix account", "-UserName", "admin",
                "-Password", password, "-AccessTokenFilePath", dir.toString());
    }

    /**
     * Reads the file again on each call, so a read after a later command sees what that command
     * wrote back.
     */
    private static java.util.Properties saved(Path dir) throws Exception {
        java.util.Properties props = new java.util.Properties();
        try (Reader reader = Files.newBufferedReader(dir.resolve("agentcli.props"))) {
            props.load(reader);
        }
        return props;
    }

    /**
     * Passes no credentials, so the command can only sign in through the token saved in dir.
     */
    private static CommandExecutionResult viewLabels(StandInServer standIn, Path dir) throws Exception {
        return run("-ViewLabels", "-ProjectName", "Demo", "-EnvName", "Dev", "-Server", "127.0.0.1:" + standIn.port(),
                "-AccessTokenFilePath", dir.toString());
    }

    @Test
    void loginSavesTheTokenPairThatTheServerIssued() throws Exception {
        Path dir = Files.createTempDirectory("login");
        assertSucceeds(login(server, dir, "admin"));
        // A lookup in the server's issued-token maps shows that the saved values came from the
        // server's reply.
        assertTrue(server.accessTokens.containsKey(saved(dir).getProperty("access_token")));
        assertTrue(server.refreshTokens.containsKey(saved(dir).getProperty("refresh_token")));
    }

    @Test
    void refusedSignInFailsAndSavesNothing() throws Exception {
        Path dir = Files.createTempDirectory("refused");
        CommandExecutionResult result = login(server, dir, "wrong");
        assertFalse(result.isIsSuccessfull());
        // The && short-circuits, so saved() is never called on a missing file; an existing file
        // passes as long as it holds no access token.
        assertFalse(Files.exists(dir.resolve("agentcli.props")) && saved(dir).containsKey("access_token"));
        // The same wrong password given inline to a server command, with no token directory, must
        // fail too.
        assertFalse(run("-ViewLabels", "-ProjectName", "Demo", "-EnvName", "Dev", "-Server", serverAddress(), "-AuthType",
                "CaldaRix account", "-UserName", "admin", "-Password", "wrong").isIsSuccessfull());
    }

    @Test
    void commandWithoutSavedTokenAsksForLogin() throws Exception {
        CommandExecutionResult result = viewLabels(server, Files.createTempDirectory("empty"));
        assertFalse(result.isIsSuccessfull());
        assertTrue(result.getMessage().contains("-Login"), result.getMessage());
    }

    @Test
    void expiredSavedTokenIsRenewedAndSaved() throws Exception {
        Path dir = Files.createTempDirectory("expired");
        // The lifetime is reset in finally, so later tests on the shared static server get 3600 s
        // tokens even when this sign-in fails.
        server.tokenLifetimeSeconds = 5;
        try {
            assertSucceeds(login(server, dir, "admin"));
        } finally {
            server.tokenLifetimeSeconds = 3600;
        }
        String expired = saved(dir).getProperty("access_token");
        assertSucceeds(viewLabels(server, dir));
        String renewed = saved(dir).getProperty("access_token");
        // A different token, read from the same file, shows that the renewed pair was both issued
        // and written back.
        assertNotEquals(expired, renewed);
        assertTrue(server.accessTokens.containsKey(renewed));
    }
}
