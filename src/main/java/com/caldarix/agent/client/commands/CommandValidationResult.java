/*
 * Holds the outcome of parameter validation: a validity flag that callers test with isValid() and
 * a message string. Neither field changes after construction.
 */
package com.caldarix.agent.client.commands;

public class CommandValidationResult {
	private boolean valid;
	private String validationResultString;
	
	public CommandValidationResult(boolean valid,String validationResultString,Object commandParameters){
		
		this.valid = valid;
		this.validationResultString = validationResultString;
		
	}	
	public CommandValidationResult(boolean valid,String validationResultString){
		this(valid,validationResultString,null);		
	}	
	
	
	public boolean isValid() {
		return valid;
	}
	public String getValidationResultString() {
		return validationResultString;
	}

	
	
}
