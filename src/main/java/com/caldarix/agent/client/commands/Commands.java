/*
 * Lists every command-line switch the agent recognises, each tied to its dash-prefixed text.
 * getEnum turns user input into a constant by comparing that text without regard to case, and
 * toString returns the same text, so the help output and the parser use one spelling.
 */
package com.caldarix.agent.client.commands;

public enum Commands {
	  Login("-Login"),
	  ApplyLabel("-ApplyLabel"),
	  Build("-Build"),
	  BuildEnvToVersion("-BuildEnvToVersion"),
	  CustomBuild("-CustomBuild"),
	  ExportProject("-ExportProject"),
	  H("-h"),
	  Help("-help"),
	  ImportProject("-ImportProject"),
	  DeleteProject("-DeleteProject"),
	  Package("-Package"),
	  PreCheck("-PreCheck"),
	  Q("-?"),
	  Rollback("-Rollback"),
	  SetVersion("-SetVersion"),
	  UpdateProject("-UpdateProject"),
	  Upgrade("-Upgrade"),
	  V("-v"),
	  Validate("-Validate"),
	  Version("-Version"),
	  ViewLabels("-ViewLabels"),
	  CancelJob("-CancelJob"),
	  ProjectMapping("-ProjectMapping"),
	  TransferUpPackage ("-TransferUpPackage"),
	  TransferDownPackage ("-TransferDownPackage"),
	  TransferPackage ("-TransferPackage"),	  
	  AddTagType("-AddTagType"),
	  UpdateTagTypeName("-UpdateTagTypeName"),
	  DeleteTagType("-DeleteTagType"),
	  AddTag("-AddTag"),
	  DeleteTag("-DeleteTag"),
	  DisplayProjectMapping("-DisplayProjectMapping"),
	  DeleteProjectMapping ("-DeleteProjectMapping"),	
	  GetEnvPackages("-GetEnvPackages"),
	  RunPackageDev("-RunPackageDev"),	  
	  GetLatest("-GetLatest"),
	  GetSpecific("-GetSpecific"),
	  BackupEnvironment("-BackupEnvironment"),
	  RestoreEnvironment("-RestoreEnvironment"),	  
	  PreCheckEnv("-PreCheckEnv"),	  
	  CreateManifestFile("-CreateManifestFile"),
	  GetProjectData("-GetProjectData"),
	  GetPackages("-GetPackages"),
	  GetActivities("-GetActivities"),
	  GetBackups("-GetBackups"),
	  ChangeSchemaPassword("-ChangeSchemaPassword"),
	  DisplayMatchSchemas("-DisplayMatchSchemas"),
	  SyncPermissions("-SyncPermissions"),
	  GetUserProjectRoles("-GetUserProjectRoles"),
	  GetRoles("-GetRoles"),
	  CheckIn("-CheckIn"),
	  CheckOut("-CheckOut"),
	  BuildByTaskIds("-BuildByTaskIds"),
	  CustomBuildByTaskIds("-CustomBuildByTaskIds"),
	  SetIntegrationState("-SetIntegrationState");
	  
	  

	  
	  /**
	   * The exact switch text, including the leading dash; no two constants have texts that are
	   * equal ignoring case.
	   */
	  private final String text;
	  
	  Commands(String text) {
	        this.text = text;
	  } 
	  
	  /**
	   * Scans the constants in declaration order and returns the first whose text equals value
	   * ignoring case. For example, "-checkin" gives CheckIn, but "CheckIn" without the dash
	   * matches nothing. Null or unknown input throws IllegalArgumentException with no message.
	   */
	  public static Commands getEnum(String value){
		    for(Commands v : values())
		        if(v.toString().equalsIgnoreCase(value)) return v;
		    throw new IllegalArgumentException();
		}

	  /**
	   * Returns the switch text rather than the constant name, so Commands.CheckIn.toString()
	   * gives "-CheckIn" in help strings.
	   */
	  @Override
	  public String toString() {
	        return text;
	  }
}
