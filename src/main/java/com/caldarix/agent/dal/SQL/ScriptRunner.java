/*
 * Splits a SQL script, read line by line, into statements and runs each one through its own JDBC
 * Statement. runScript sets the connection to the requested auto-commit mode and executes each
 * statement as its delimiter is found, plus any text left at the end. When auto-commit is off, it
 * commits once at the end and rolls back on any exception. The connection's own auto-commit
 * setting is restored afterwards in both cases.
 */
package com.caldarix.agent.dal.SQL;

import com.caldarix.agent.client.AgentLogger;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs a SQL script over JDBC, one statement at a time. A statement ends at the delimiter: at the
 * end of a line, or, with a full-line delimiter, on a line that holds only the delimiter (as GO
 * in SQL Server batches).
 */
public class ScriptRunner {

    public boolean IsSqlAuthenticaion;
    public String ConnectionUserName;

    private final Connection connection;
    private final boolean autoCommit;
    private final boolean stopOnError;
    private String delimiter = ";";
    private boolean fullLineDelimiter = false;

    public ScriptRunner(Connection connection, boolean autoCommit, boolean stopOnError) {
        this.connection = connection;
        this.autoCommit = autoCommit;
        this.stopOnError = stopOnError;
    }

    public void setDelimiter(String delimiter, boolean fullLineDelimiter) {
        this.delimiter = delimiter;
        this.fullLineDelimiter = fullLineDelimiter;
    }

    public void runScript(Reader reader) throws Exception {
        boolean originalAutoCommit = connection.getAutoCommit();
        connection.setAutoCommit(autoCommit);
        try {
            StringBuilder command = new StringBuilder();
            BufferedReader lineReader = new BufferedReader(reader);
            String line;
            while ((line = lineReader.readLine()) != null) {
                String trimmed = line.trim();
                // The full-line test ignores case, so a "go" line matches "GO"; the end-of-line
                // test is case-sensitive. For example, with delimiter ";", the line "  SELECT 1;"
                // trims to "SELECT 1;" and "SELECT 1" is run.
                if (fullLineDelimiter ? trimmed.equalsIgnoreCase(delimiter) : trimmed.endsWith(delimiter)) {
                    // A full-line delimiter line adds nothing to the statement itself.
                    if (!fullLineDelimiter) {
                        // Only the trimmed final line is appended, without its delimiter; the
                        // statement's earlier lines were kept untrimmed, with line separators.
                        command.append(trimmed, 0, trimmed.length() - delimiter.length());
                    }
                    execute(command.toString());
                    command.setLength(0);
                } else {
                    command.append(line).append(System.lineSeparator());
                }
            }
            // Text after the last delimiter still runs as a statement.
            execute(command.toString());
            if (!autoCommit) {
                connection.commit();
            }
        } catch (Exception e) {
            if (!autoCommit) {
                // With auto-commit on, statements that already ran stay applied.
                connection.rollback();
            }
            throw e;
        } finally {
            connection.setAutoCommit(originalAutoCommit);
        }
    }

    private void execute(String sql) throws SQLException {
        // Blank statements, such as two delimiters in a row, are skipped.
        if (sql.trim().isEmpty()) {
            return;
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Error executing: " + sql);
            // Without stopOnError, the error is only logged; the script goes on, and the
            // transaction can still commit.
            if (stopOnError) {
                throw e;
            }
        }
    }
}
