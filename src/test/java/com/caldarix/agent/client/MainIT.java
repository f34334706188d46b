/*
 * Starts target/caldarix-agent.jar in a separate JVM for each case, with stderr merged into
 * stdout, and keeps the text in output for the assertions that follow. The jar must already be
 * built, and relative paths such as examples/project.json are resolved against the working
 * directory. The second runJar puts the builder's command in front, so the OIDC test can run the
 * jar under dbus-run-session with its own display and desktop settings.
 */
package com.caldarix.agent.client;

import com.caldarix.agent.client.commands.Commands;
import com.caldarix.agent.client.commands.Properties;
import com.caldarix.standin.StandInServer;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the packaged jar as a user does, for what ends the process itself: -Version, -help and the
 * refused command lines; and for the OIDC sign-in, which opens the desktop's browser.
 */
class MainIT {

    /**
     * Holds the output of the most recent run only; each runJar overwrites it.
     */
    private String output;

    private int runJar(String... args) throws Exception {
        return runJar(new ProcessBuilder(), args);
    }

    /** Runs the jar in the builder's environment, after the builder's command (a wrapper, if any). */
    private int runJar(ProcessBuilder builder, String... args) throws Exception {
        // A fresh user.home for each run, so that no settings or token file left by an earlier run
        // is read.
        Path home = Files.createTempDirectory("home");
        // A new ProcessBuilder has an empty command, so without a wrapper the java binary comes
        // first.
        List<String> command = new ArrayList<>(builder.command());
        command.addAll(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-jar", "target/caldarix-agent.jar"));
        command.addAll(Arrays.asList(args));
        Process process = builder.command(command).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child can't block on a full pipe.
        output = new String(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    @Test
    void versionPrintsTheManifestVersion() throws Exception {
        assertEquals(0, runJar("-Version"));
        // (?s) lets the trailing .* cross lines; the version must start with a digit, contain no
        // whitespace and end with a line break.
        assertTrue(output.matches("(?s)CaldaRix Agent Tool version: \\d[^\\s]*\\R.*"), output);
    }

    @Test
    void helpPrintsEveryCommandAndOption() throws Exception {
        assertEquals(0, runJar("-help"));
        // The help and version aliases are skipped; every other command must appear as its
        // split-camel-case title on a line of its own and as a tab-indented usage line that begins
        // with the switch.
        for (Commands command : Commands.values()) {
            if (!command.toString().matches("-h|-help|-\\?|-v|-Version")) {
                assertTrue(output.contains(CommonFunctions.splitCamelCaseString(command.name()) + System.lineSeparator()), command.name());
                assertTrue(output.contains("\t" + command + " "), command + " usage");
            }
        }
        for (Properties property : Properties.values()) {
            // Every property except CommandType must be named somewhere in the help text.
            if (property != Properties.CommandType)
                assertTrue(output.contains(property.toString()), property.toString());
        }
    }

    @Test
    void refusedCommandLinesExitWithOne() throws Exception {
        // Each of these lines must end the process with 1: no arguments, an unknown command, and
        // an unknown switch.
        assertEquals(1, runJar());
        assertEquals(1, runJar("-NoSuchCommand"));
        assertEquals(1, runJar("-Build", "-ProjectName", "Demo", "-NoSuchSwitch", "x"));
        assertEquals(1, runJar("-Build", "-ProjectName", "Demo", "-Server", "127.0.0.1:1"));
        assertTrue(output.contains("Incorrect number of parameters"), output);
        // Adding -VersionType turns the generic refusal into the per-command "Missing or incorrect
        // parameters" message.
        assertEquals(1, runJar("-Build", "-ProjectName", "Demo", "-VersionType", "latest", "-Server", "127.0.0.1:1"));
        assertTrue(output.contains("Missing or incorrect parameters for -Build"), output);
    }

    /**
     * -Login without credentials against a server that signs in with OIDC, on a virtual display
     * whose browser is curl: it follows the provider's redirect to the tool's callback.
     */
    @Test
    void oidcLoginThroughTheBrowserSavesATokenPairLaterCommandsRunOn() throws Exception {
        Path desk = Files.createTempDirectory("desktop");
        // The browser is a shell script that fetches its one URL with curl, following redirects
        // and discarding the body, so the provider's redirect reaches the tool's callback.
        Path browser = Files.writeString(desk.resolve("browser"), "#!/bin/sh\ncurl -sSL -o /dev/null \"$1\"\n");
        browser.toFile().setExecutable(true);
        Files.createDirectories(desk.resolve("applications"));
        // The desktop entry registers the script for http URLs, and mimeapps.list makes it the
        // default; XDG_CONFIG_HOME and XDG_DATA_DIRS point at desk, so both files are found.
        Files.writeString(desk.resolve("applications/curl-browser.desktop"), "[Desktop Entry]\nType=Application\nName=curl\nExec="
                + browser + " %u\nMimeType=x-scheme-handler/http;\n");
        Files.writeString(desk.resolve("mimeapps.list"), "[Default Applications]\nx-scheme-handler/http=curl-browser.desktop\n");
        Path tokenDir = Files.createTempDirectory("token");
        // A server of this test's own, stopped in finally, rather than a shared one.
        StandInServer standIn = StandInServer.start(0, true);
        // -displayfd 1: Xvfb takes a free display and prints its number once it accepts clients
        Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // readLine blocks until Xvfb prints the display number, so the jar never starts before
            // the display accepts clients.
            String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
            ProcessBuilder desktop = new ProcessBuilder("dbus-run-session", "--");
            desktop.environment().putAll(Map.of("DISPLAY", ":" + display, "HOME", desk.toString(), "XDG_CONFIG_HOME", desk.toString(),
                    "XDG_DATA_DIRS", desk + ":/usr/share"));
            String server = "127.0.0.1:" + standIn.port();
            // No credentials are given, so -Login must sign in through the browser; the output is
            // the failure message.
            assertEquals(0, runJar(desktop, "-Login", "-Server", server, "-AccessTokenFilePath", tokenDir.toString()), output);
            java.util.Properties saved = new java.util.Properties();
            try (Reader reader = Files.newBufferedReader(tokenDir.resolve("agentcli.props"))) {
                saved.load(reader);
            }
            assertTrue(standIn.accessTokens.containsKey(saved.getProperty("access_token")), output);
            assertTrue(standIn.refreshTokens.containsKey(saved.getProperty("refresh_token")), output);
            // A later command that gets only the token directory must succeed on the saved pair.
            assertEquals(0, runJar("-ImportProject", "-FilePath", "examples/project.json", "-Server", server,
                    "-AccessTokenFilePath", tokenDir.toString()), output);
        } finally {
            xvfb.destroy();
            standIn.stop();
        }
    }
}
