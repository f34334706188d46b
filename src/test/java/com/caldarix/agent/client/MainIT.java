package com.caldarix.agent.client;

import com.caldarix.agent.client.commands.Commands;
import com.caldarix.agent.client.commands.Properties;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the packaged jar as a user does, for what ends the process itself: -Version, -help and the
 * refused command lines.
 */
class MainIT {

    private String output;

    private int runJar(String... args) throws Exception {
        Path home = Files.createTempDirectory("home");
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-jar", "target/caldarix-agent.jar"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        output = new String(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    @Test
    void versionPrintsTheManifestVersion() throws Exception {
        assertEquals(0, runJar("-Version"));
        assertTrue(output.matches("(?s)CaldaRix Agent Tool version: \\d[^\\s]*\\R.*"), output);
    }

    @Test
    void helpPrintsEveryCommandAndOption() throws Exception {
        assertEquals(0, runJar("-help"));
        for (Commands command : Commands.values()) {
            if (!command.toString().matches("-h|-help|-\\?|-v|-Version")) {
                assertTrue(output.contains(CommonFunctions.splitCamelCaseString(command.name()) + System.lineSeparator()), command.name());
                assertTrue(output.contains("\t" + command + " "), command + " usage");
            }
        }
        for (Properties property : Properties.values()) {
            if (property != Properties.CommandType)
                assertTrue(output.contains(property.toString()), property.toString());
        }
    }

    @Test
    void refusedCommandLinesExitWithOne() throws Exception {
        assertEquals(1, runJar());
        assertEquals(1, runJar("-NoSuchCommand"));
        assertEquals(1, runJar("-Build", "-ProjectName", "Demo", "-NoSuchSwitch", "x"));
        assertEquals(1, runJar("-Build", "-ProjectName", "Demo", "-Server", "127.0.0.1:1"));
        assertTrue(output.contains("Incorrect number of parameters"), output);
        assertEquals(1, runJar("-Build", "-ProjectName", "Demo", "-VersionType", "latest", "-Server", "127.0.0.1:1"));
        assertTrue(output.contains("Missing or incorrect parameters for -Build"), output);
    }
}
