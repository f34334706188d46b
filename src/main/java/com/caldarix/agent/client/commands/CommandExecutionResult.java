/*
 * Execution outcome; its success flag and message setters come from AbstractResultClass.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AbstractResultClass;

public class CommandExecutionResult extends AbstractResultClass{

}
