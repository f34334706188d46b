/*
 * Sets up one shared java.util.logging logger that writes every level to an appending file in the
 * user's home directory. It also sends records to standard output through a handler given WARNING
 * as its maximum level, and WARNING and above to standard error. getLogger builds the single
 * instance lazily, and its constructor resets the global LogManager, which drops handlers
 * configured elsewhere. Each write method logs at a fixed level, then flushes every handler so
 * output appears at once.
 */
package com.caldarix.agent.client;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public class AgentLogger {
    private static Logger logger;
    private static Logger loggerErr;
    private static AgentLogger instance;

    private AgentLogger() {
        try {
            LogManager lm = LogManager.getLogManager();
            lm.reset();
            
            AgentLogger.logger = Logger.getLogger("caldaRixLog");

            lm.addLogger(AgentLogger.logger);
            AgentLogger.logger.setLevel(Level.ALL);

            // %h expands to the user's home directory; true appends to the file instead of
            // truncating it.
            final FileHandler fh = new FileHandler("%h/logDevOpsAuto.log", true);
            logger.addHandler(fh);
            TWExtendedFormatter formatter = new TWExtendedFormatter();
            fh.setFormatter(formatter);

            MaxlevelStreamHandler outSh = new MaxlevelStreamHandler(System.out,formatter);
            outSh.setLevel(Level.ALL);
            outSh.setMaxlevel(Level.WARNING);
            outSh.setFormatter(formatter);
            logger.addHandler(outSh);

            StreamHandler errSh = new StreamHandler(System.err,formatter);
            errSh.setLevel(Level.WARNING);
            logger.addHandler(errSh);

            // Keeps records from also reaching the root logger's handlers, so console lines are
            // not duplicated.
            AgentLogger.logger.setUseParentHandlers(false);
         }
        catch(Exception e) {
                // no console is attached when running non-interactively
                if (System.console() != null) {
                    System.console().writer().println(e);
                } else {
                    System.err.println(e);
                }
            }                    
     }

    public static AgentLogger getLogger() {
        // The first call builds and configures the instance; later calls reuse it.
        if (instance == null) {
            instance = new AgentLogger();
        }
        return instance;
    }	

	
    public void writeToLog(String msg) {		
        // Logs at FINE, which the standard error handler drops because its level is WARNING.
        logger.fine(msg);
        for(Handler h:logger.getHandlers()) {
            h.flush();
        }
    }

    public void writeInfoToLog(String msg) {		
        logger.info(msg);
        for(Handler h:logger.getHandlers()) {
            h.flush();
        }
    }

    public void writeWarningToLog(String msg) {
        logger.warning(msg);
        for(Handler h:logger.getHandlers()) {
            h.flush();
        }
    }

    public void writeErrorToLog(Exception e,String moreUserInfo) {		
        // A null exception logs only the extra text; otherwise the text, a space, then the stack
        // trace.
        if(e!=null) {
            logger.log(Level.SEVERE,moreUserInfo+" " + GetExceptionMessage(e) );             
        } else {
            logger.log(Level.SEVERE,moreUserInfo);             
        }
        for(Handler h:logger.getHandlers()) {
            h.flush();
        }
    }

    public static String GetExceptionMessage(Exception e) {
            String message = "";
            String stackTrace = "";
            // message is always empty at this point, so only the null check decides.
            if (e != null && message.trim().isEmpty()) {
                if (e.getStackTrace() != null) {
                    try {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        stackTrace = sw.toString();
                        pw.close();
                        sw.close();
                    } catch (Exception ex) {
                        // omit
                    }
                }
                // When no trace was captured, falls back to the message, then the cause, then
                // empty text.
                if (!stackTrace.trim().isEmpty()) {
                    message = stackTrace;
                } else {
                    message = e.getMessage() != null ? e.getMessage() : e.getCause() != null ? e.getCause().toString()
                            : "";
                }
            }

            // Trimming drops the trailing line break that printStackTrace leaves.
            return message.trim();
        }
}
