/*
 * Defines the named options a client command accepts, and pairs each constant with the flag text a
 * user types. The flag text is the lookup key: getEnum matches input against toString(), which
 * returns that text, and never against the constant's name. GetDescription maps each option to a
 * help sentence. GetOptions expands a queue of alternative option groups into every combination
 * that takes one entry per group.
 */
package com.caldarix.agent.client.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public enum Properties {
    /**
     * Every constant's text is its name with a leading dash, except CommandType, whose text has no
     * dash; so typed input must include the dash for every option but that one.
     */
    CommandType("CommandType"), ProjectId("-ProjectId"), ProjectName("-ProjectName"),
    EnvId("-EnvId"),EnvName("-EnvName"), SourceProjectId("-SourceProjectId"), SourceProjectName("-SourceProjectName"),
    SourceEnvId("-SourceEnvId"),SourceEnvName("-SourceEnvName"), TargetProjectId("-TargetProjectId"), TargetProjectName("-TargetProjectName"),
    TargetEnvId("-TargetEnvId"),TargetEnvName("-TargetEnvName"),PackageId("-PackageId"),PackageName("-PackageName"),Server("-Server"),
    LabelName("-LabelName"),LabelId("-LabelId"),SourceLabelName("-SourceLabelName"),SourceLabelId("-SourceLabelId"),
    LabelDescription("-LabelDescription"),BaselineProjectId("-BaselineProjectId"),BaselineProjectName("-BaselineProjectName"),
    BaselineEnvId("-BaselineEnvId"),BaselineEnvName("-BaselineEnvName"),BaselineLabelId("-BaselineLabelId"),BaselineLabelName("-BaselineLabelName"),
    VersionType("-VersionType"),SourceVersionType("-SourceVersionType"),TargetVersionType("-TargetVersionType"),
    TargetLabelName("-TargetLabelName"),TargetLabelId("-TargetLabelId"),Comment("-Comment"),File("-File"),Task("-Task"),
    FileName("-FileName"),Force("-Force"),TaskIds("-TaskIds"),CreateScriptsOnly("-CreateScriptsOnly"),TempPackageName("-TempPackageName"),
    IntegrationState("-IntegrationState"),AuthType("-AuthType"),UserName("-UserName"),Password("-Password"),FilePath("-FilePath"),
    Host("-Host"),Port("-Port"),ServerInstance("-ServerInstance"),DisplayName("-DisplayName"),
    ServiceInstanceIdentification("-ServiceInstanceIdentification"),DBPassword("-DBPassword"),DBUser("-DBUser"),
    SysUser("-SysUser"),SysPassword("-SysPassword"), Tablespace("-Tablespace"), UseSSL("-UseSSL"),UseSSLAdmin("-UseSSLAdmin"),
    IgnoreScriptWarnings("-IgnoreScriptWarnings"), JobId("-JobId"), SchemaMap("-SchemaMap"), Direction("-Direction"),
    SourcePackage("-SourcePackage"), TargetPackage("-TargetPackage"), TransferOpenedPackage("-TransferOpenedPackage"),
    KeepState("-KeepState"), TagTypeName("-TagTypeName"), NewTagTypeName("-NewTagTypeName"), TagName("-TagName"), ObjectTypeName("-ObjectTypeName"), ObjectName("-ObjectName"), OutputPath("-OutputPath"),
    CreatePackage("-CreatePackage"),SkipCheckout("-SkipCheckout"),VersionLevel("-VersionLevel"), AfterCurrentDeployedVersion("-AfterCurrentDeployedVersion"),
    FromDate("-FromDate"), ToDate("-ToDate"), DateFormat("-DateFormat"), DBCyberArkSafe("-DBCyberArkSafe"), DBCyberArkFolder(
            "-DBCyberArkFolder"), DBCyberArkObject("-DBCyberArkObject"), SysCyberArkSafe("-SysCyberArkSafe"),
    SysCyberArkFolder("-SysCyberArkFolder"), SysCyberArkObject("-SysCyberArkObject"), Scope("-Scope"), SkipCheckedOut("-SkipCheckedOut"),
    ScriptType("-ScriptType"),BackupBehavior("-BackupBehavior"),RestoreBehavior("-RestoreBehavior"),BackupName("-BackupName"),BackupDescription("-BackupDescription"),IgnoreEnvVersionMismatch("-IgnoreEnvVersionMismatch"),
    /**
     * The constant is spelled ForceSetver but its text is "-ForceSetVer"; lookups compare the text
     * case-insensitively, so the spelling of the constant name has no effect on matching.
     */
    BackupId("-BackupId"), ForceSetver("-ForceSetVer"), PathToScriptsFolder("-PathToScriptsFolder"), Operation("-Operation"), ScriptsOrderScope("-ScriptsOrderScope"),
    PackageType("-PackageType"),LimitResultNumber("-LimitResultNumber"),ConnectionString("-ConnectionString"),NewPassword("-NewPassword"),
    Verbose("-Verbose"), Filter("-Filter"),AccessTokenFilePath("-AccessTokenFilePath"),SaveDeployedPackagesOnly("-SaveDeployedPackagesOnly"),
    RestoreDeployedPackagesOnly("-RestoreDeployedPackagesOnly"),AdditionalInformation("-AdditionalInformation"),TargetAdditionalInformation("-TargetAdditionalInformation"),
    CreateDowngradeScripts("-CreateDowngradeScripts");
	/**
	 * Flag text for this constant. It is returned by toString, so string concatenation and
	 * printing show "-ProjectId" rather than "ProjectId", while Enum.name() and valueOf still use
	 * the constant name.
	 */
	private final String text;

	private Properties(final String text) {
		this.text = text;
	}
	/**
	 * Scans values() in declaration order and returns the first constant whose flag text equals
	 * the input ignoring case. For example, "-projectid" yields ProjectId, but "ProjectId" without
	 * the dash matches nothing.
	 */
	public static Properties getEnum(final String value)
	{
		for(Properties v : values())
		if(v.toString().equalsIgnoreCase(value))
			return v;
		// Reached when no text matched, including a null input, since equalsIgnoreCase(null) is
		// false; the exception carries no message.
		throw new IllegalArgumentException();
	}
	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString()
	{
		// Overriding toString this way is what lets getEnum and any printed usage work with the
		// dashed flag rather than the identifier.
		return text;
	}

	/**
	 * Returns a fixed help sentence per option. A null argument makes the switch throw
	 * NullPointerException before any case runs. Several constants have no case here, among them
	 * CreatePackage, SkipCheckout, BackupId, Operation, ConnectionString, NewPassword, Verbose and
	 * Filter; they fall through to default and get an empty string.
	 */
	public static String GetDescription(Properties prop)
	{
		// The empty string set here is also what the default branch assigns, so an option without
		// a case and one whose case was skipped look the same to the caller.
		String description = "";
		switch(prop)
		{
			case CommandType:
			{
				description = "Command type";
				break;
			}
			case ProjectId:
			{
				description="Project ID";
				break;
			}
			case ProjectName:
			{
				description="Project name";
				break;
			}
			case SourceProjectId:
			{
				description="Source project ID";
				break;
			}
			case SourceProjectName:
			{
				description = "Source project name";
				break;
			}
			case TargetProjectId:
			{
				description="Target project ID";
				break;
			}
			case TargetProjectName:
			{
				description="Target project name";
				break;
			}
			case EnvId:
			{
				description="Environment ID";
				break;
			}
			case EnvName:{
				description="Environment name";
				break;
			}
			case SourceEnvId:{
				description="Source environment ID";
				break;
			}
			case SourceEnvName:{
				description="Source environment name";
				break;
			}
			case TargetEnvId:{
				description="Target environment ID";
				break;
			}
			case TargetEnvName:{
				description="Target environment name";
				break;
			}
			case PackageId:
			{
				description="Package ID";
				break;
			}
			case PackageName:
			{
				description="Package name";
				break;
			}
			case Server:
			{
				// The bracketed port means the value may be a bare host name or host:port; this
				// method only describes it and parses nothing.
				description="CaldaRix agent hostname [:port]";
				break;
			}
			case LabelName:
			{
				description="Label name to be used or applied";
				break;
			}
			case LabelId:
			{
				description="Label ID to be used or applied";
				break;
			}
			case LabelDescription:
			{
				description="Text description of label";
				break;
			}
			case BaselineProjectId:
			{
				description="Baseline project ID";
				break;
			}
			case BaselineProjectName:
			{
				description="Baseline project name";
				break;
			}
			case BaselineEnvId:
			{
				description="Baseline environment ID";
				break;
			}
			case BaselineEnvName:
			{
				description="Baseline environment name";
				break;
			}
			case BaselineLabelId:
			{
				description="Label ID to be used as baseline";
				break;
			}
			case BaselineLabelName:
			{
				description="Name of label to be used as baseline";
				break;
			}
			case VersionType:
			{
				// The accepted values appear only in the help text; this enum does no check on
				// what the user supplies for the option.
				description="Version type to be used in build process- <latest | label | latest label | changesets | live>";
				break;
			}
			case SourceVersionType:
			{
				description="Source version type to be used as target in build process";
				break;
			}
			case SourceLabelName:
			{
				description="Label name to be used as source in build process";
				break;
			}
			case SourceLabelId:
			{
				description="Label ID to be used as source in build process";
				break;
			}
			case TargetVersionType:
			{
				description="Version type to be used as target in build process";
				break;
			}
			case TargetLabelName:
			{
				description="Label name to be used as target in build process";
				break;
			}
			case TargetLabelId:
			{
				description="Label ID to be used as target in build process";
				break;
			}
			case Comment:
			{
				description="Comment to be assigned to action";
				break;
			}
			// File, FileName and FilePath are distinct options that share the same help text, so
			// their descriptions alone cannot tell a user which one a command expects.
			case File:
			{
				description="Full file path";
				break;
			}
			case Task:
			{
				description="Task ID or name to be used or assigned";
				break;
			}
			case FileName:
			{
				description="Full file path";
				break;
			}
			case Force:
			{
				description="Brute force operation, ignoring usual operation block";
				break;
			}
			case TaskIds:
			{
				description="Task IDs seperated by comma to be used for command";
				break;
			}
			case CreateScriptsOnly:
			{
				description="Set flag to create scripts only without executing";
				break;
			}
			case TempPackageName:
			{
				description="Temporary name to be used in the created package";
				break;
			}
			case IntegrationState:
			{
				description="The state for set integration state command - <Enter | Exit>";
				break;
			}
			case AuthType:
			{
				// Like the other bracketed lists here, the two methods named are descriptive text
				// shown to the user, not values this code checks.
				description="Authentication method for login to CaldaRix agent - <CaldaRix account | domain login>";
				break;
			}
			case UserName:
			{
				description="Authentication user name";
				break;
			}
			case Password:
			{
				description="Authentication password (password or automation token)";
				break;
			}
			case FilePath:
			{
				description="Full file path";
				break;
			}
			case Host:
			{
				description="Schema connection host name or IP";
				break;
			}
			case Port:
			{
				description="Schema connection port";
				break;
			}
			case ServerInstance:
			{
				description="Schema connection service name or SID value";
				break;
			}
			case DisplayName:
			{
				description="Name to distinguish schema";
				break;
			}
			case ServiceInstanceIdentification:
			{
				description="Schema connection type - <SERVICE_NAME | SID>";
				break;
			}
			case DBPassword:
			{
				description="Schema connection user's password";
				break;
			}
			case DBUser:
			{
				description="Schema connection username";
				break;
			}
			case SysUser:
			{
				description="Privileged user (SYSDBA) connection username";
				break;
			}
			case SysPassword:
			{
				description="Privileged user (SYSDBA) connection user's password";
				break;
			}
			case Tablespace:
			{
				description="Tablespace to be used on creation of CALDARIX_TEAMWORK schema";
				break;
			}
			case UseSSL:
			{
				description="Requests to use SSL/Https protocol to connect to the agent <y | n>";
				break;
			}
			case UseSSLAdmin:
			{
				description="Requests to use SSL/Https protocol to connect to the admin <y | n>";
				break;
			}
			case IgnoreScriptWarnings:
			{
				// The "<y | n>" form is a display convention only; how the answer is read is up to
				// the command that consumes the option.
				description="Ignore warnings in scripts in package command <y | n>";
				break;
			}
			case JobId:
			{
				description="Job ID";
				break;
			}
			case SchemaMap:
			{
				description="Link between source schema versus target schema. i.e. 'SchemaNameX1=SchemaNameY1,SchemaNameX2=SchemaNameY2...'";
				break;
			}
			case Direction:
			{
				description="Package transfer up or down";
				break;
			}
			case TagTypeName:
			{
				description="Tag type name";
				break;
			}
			case NewTagTypeName:
			{
				description="New name for tag type";
				break;
			}
			case TagName:
			{
				description="Tag name";
				break;
			}
			case ObjectTypeName:{
				description="Object type classification";
				break;
			}
			case ObjectName:{
				description="Object name of script or package";
				break;
			}
			case SourcePackage:
			{
				description="Source package to be used for transfer up or down";
				break;
			}
			case TargetPackage:
			{
				description="Target package to be used for transfer up or down";
				break;
			}
			case TransferOpenedPackage:
			{
				description="Allow transfering open packages in transfer up or down commands";
				break;
			}
			case KeepState:
			{
				description="Keep the state of the package in transfer up or down commands";
				break;
			}
			case OutputPath:
			{
				description="Overwrite the default output path of scripts in build process";
				break;
			}
			case VersionLevel:
			{
				description="Are Packages major version or minor version <MAJOR | MINOR>";
				break;
			}
			case DBCyberArkSafe:
			{
				description="CyberArk safe parameter for the schema to add";
				break;
			}
			case DBCyberArkFolder: {
				description="CyberArk folder parameter for the schema to add";
				break;
			}
			case DBCyberArkObject: {
				description="CyberArk object parameter for the schema to add";
				break;
			}
			case SysCyberArkSafe: {
				description="CyberArk safe parameter for the privileged user (SYSDBA) schema";
				break;
			}
			case SysCyberArkFolder: {
				description="CyberArk folder parameter for the privileged user (SYSDBA) schema";
				break;
			}
			case SysCyberArkObject: {
				description="CyberArk object parameter for the privileged user (SYSDBA) schema";
				break;
			}
			case FromDate: {
				description="The date from which to check";
				break;
			}
			case ToDate: {
				description="The date up to which to check";
				break;
			}
			case DateFormat: {
				description="The format of the date parameters";
				break;
			}
			case Scope: {
				description="Defines scope of operation <ALL|OBJECT_LIST>";
				break;
			}
			case AfterCurrentDeployedVersion: {
				// The doubled backslash in the Java literal prints as one, so the user sees
				// "True\False"; the same holds for the ScriptType text below.
				description="True\\False, should the package that is created get a version that will put it as next (or last) to be deployed";
				break;
			}
			case SkipCheckedOut: {
				description="Check if the objects to update are checked out";
				break;
			}
			case ScriptType: {
				description="The type of the scripts (Upgrade\\Downgrade)";
				break;
			}
			case BackupBehavior: {
				description="Backup behavior. Possible values: AlwaysCreateBackup, UsePolicy, SkipCreatingBackup";
				break;
			}
			case RestoreBehavior: {
				description="Restore behavior. Possible values: AlwaysRestore, SkipRestore";
				break;
			}
			case BackupName: {
				description="Backup name";
				break;
			}
			case BackupDescription: {
				description="Backup description";
				break;
			}
			case IgnoreEnvVersionMismatch: {
				description="Ignore Environment Version Mismatch";
				break;
			}
			case PathToScriptsFolder:  {
				description="Path to scripts folder";
				break;
			}
			case LimitResultNumber:  {
				description="Limit the result records number";
				break;
			}
			case PackageType:  {
				description="Package type Possible values: regular, adhoc";
				break;
			}

			case AccessTokenFilePath:  {
				description="Specify the directory path where the access token will be store";
				break;
			}

			case AdditionalInformation: {
				description = "Specify the additional information used by this job";
				break;
			}
			case TargetAdditionalInformation: {
				description = "Specify the target additional information used by this job";
				break;
			}
			case CreateDowngradeScripts: {
				description = "Specify if to create the downgrade scripts for the package";
				break;
			}
			// Catches every constant without its own case, listed above the method, and returns ""
			// rather than throwing.
			default:
			{
				description="";
				break;
			}
		}
		// Callers get "" rather than null when there is no description, so they can concatenate
		// the result without a null check.
		return description;
	}
	// Builds every combination taking one entry from each list in the queue; a null entry means none from that list.
	public static List<List<Properties>> GetOptions(Queue<List<Properties>> properties)
	{
		// Combinations are collected here, newest at the front, because each one is inserted at
		// index 0.
		List<List<Properties>> PropertiesListAll = new ArrayList<>();
		// poll removes the head list, so the call drains the caller's queue; afterwards the same
		// queue yields nothing on a second call. Each level of recursion consumes one list, so the
		// depth equals the number of lists.
		List<Properties> props = properties.poll();
		// When the queue is empty, poll returns null and the base case returns a single empty
		// combination, which the levels above extend. If the queue itself is empty on the first
		// call, the result is one empty list.
		if(props != null)
		{
			// The remaining lists are combined first, and this level's entries are then appended
			// to each of those partial combinations. As a result, entries from later lists appear
			// earlier inside each combination.
			List<List<Properties>> options = GetOptions(properties);
			// The result size is the product of the list sizes. An empty list in the queue
			// therefore leaves this loop nothing to add and makes the whole result empty. For
			// example, [[A,B],[C,null]] gives 2 x 2 = 4 combinations: [C,B], [C,A], [B], [A].
			options.forEach( child-> {
				props.forEach( prop ->
				{
					// The partial combination is changed in place; skipping the add for a null
					// entry is what produces the combination that omits this list.
					if(prop != null) child.add(prop);
					// A copy is taken between the add and the remove so each stored combination
					// keeps its own list, unaffected by later changes to the shared child.
					PropertiesListAll.add(0, new ArrayList<>(child));
					// Removing the entry restores child for the next entry of this list, because
					// the same child object is reused across the whole inner loop.
					if(prop != null)child.remove(prop);
				});

			});
		}
		else
			PropertiesListAll.add(new ArrayList<>());
		// In the example above, the base case gives [[]], the [C,null] level gives [[],[C]], and
		// this level gives [[C,B],[C,A],[B],[A]], with the front-insertion reversing iteration
		// order.
		return PropertiesListAll;
	}
}
