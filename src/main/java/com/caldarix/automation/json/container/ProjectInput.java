/*
 * Turns an exported project into an import-ready input object and checks it. The main constructor
 * copies scalar settings from ProjectExport and converts hooks, environment types and backup
 * settings into their input forms. It then attaches Git repository configurations to the matching
 * environment types, so environment types must exist before repositories are set. Validate rejects
 * duplicate environment type names, and duplicate non-null environment and schema ids across all
 * types. CleanIDs zeroes the project and hook ids and delegates to each environment type, and
 * deserialize lets Gson rebuild the object by reflection.
 */
package com.caldarix.automation.json.container;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

public class ProjectInput implements JsonDeserializer{
    /**
     * Neither constructor sets this, so it stays null unless deserialization or a caller fills it.
     */
    public Integer ProjectGroupId;
    public int ProjectId;
    public String ProjectName;
    public String Description;
    public String ProjectType;
    public boolean AutoImportScript;
    public double AutoImportScriptInterval;
    public boolean AutoPackage;
    public double AutoPackageInterval;
    public String DatabaseType;
    public boolean ConnectToCMS;
    /**
     * cmsId, cmsType and both CMS names stay null when the project has no connected CMS project.
     */
    public Integer cmsId;
    public Integer cmsType;
    public String CMSName;
    public String CMSProjectName;
    public boolean EnableSuperUser;
    public boolean canEditPackageScripts;
    public int autoDriftDetectionIntervalMintues;
    public ProjectOptions Options;
    public List<AdditionalOptions> AdditionalOptions;
    public AdvancedOptions AdvancedProperties;
    public List<EnvironmentTypeInput> EnvironmentTypes;
    public List<HookInput> Hooks;
    public List<BackupEnvironmentSetting> BackupSettings;
    public ConnectionProperties AutoDryRunConnectionDetails;

    /**
     * project.hooks, project.autoBackupRestoreSettings and its envBackupRestoreSettings list must
     * be non-null, or the loops below throw NullPointerException. Orders is passed through to each
     * environment type's SetRepositories.
     */
    public ProjectInput(ProjectExport project, String dbType, List<EnvironmentType> availableEnvTypes, List<EnvironmentTypeExport> environmentTypes, List<GitRepositories> RepositoriesList, java.util.Dictionary<Integer, Integer> Orders) throws Exception {
        ProjectId = project.id;
        ProjectName = project.name;
        Description = project.description;
        // 1 = deploy by versions, 2 = deploy by tasks
        switch (project.dplModeType) {
            case 1: {
                ProjectType = "deploy by versions";
                break;
            }
            case 2: {

                ProjectType = "deploy by tasks";
                break;
            }
            // Any other mode value leaves ProjectType null.
            default:
                break;
        }
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
        // text gives false.
        AutoImportScript = Boolean.parseBoolean(project.isAutoImportScripts);
        AutoImportScriptInterval = project.autoImportScriptsIntervalInMinutes;
        AutoPackage = Boolean.parseBoolean(project.isAutoPackage);
        AutoPackageInterval = project.autoPackageIntervalInMinutes;
        EnableSuperUser = project.isSuperUser;
        if (project.connectedCmsProject == null) {
            ConnectToCMS = false;
        } else {
            ConnectToCMS = true;
            cmsId = project.connectedCmsProject.cmsId;
            cmsType = project.connectedCmsProject.cmsType;
            CMSName = project.connectedCmsProject.cmsTypeName;
            CMSProjectName = project.connectedCmsProject.name;
        }
        canEditPackageScripts = project.canEditPackageScripts;        
        AutoDryRunConnectionDetails = project.autoDryRunConnectionDetails;

        // AdvancedProperties is filled with Init, while each hook below fills the same type with
        // InitOptions.
        AdvancedProperties = new AdvancedOptions();
        AdvancedProperties.Init(project.additionalOption);

        Options = new ProjectOptions(project.options);
        autoDriftDetectionIntervalMintues = project.autoDriftDetectionIntervalMintues;
        EnvironmentTypes = new ArrayList<>();
        Hooks = new ArrayList<>();
        for (HookContent hook : project.hooks) {
            HookInput inputHook = new HookInput();
            inputHook.Id = hook.id;
            inputHook.ParentId = hook.parentId;
            inputHook.ModelName = hook.modelName;
            inputHook.ActionName = hook.actionName;
            inputHook.FailJobOnFailure = hook.failJobOnFailure;
            inputHook.LoginDomain = hook.loginDomain;
            inputHook.LoginUser = hook.loginUser;
            inputHook.Timeout = hook.timeout;
            inputHook.Events = hook.events;
            inputHook.Step = hook.step;
            inputHook.EnvTypes = hook.envTypes;
            inputHook.Environments = hook.environments;
            inputHook.AdditionalOption = new AdvancedOptions();
            inputHook.AdditionalOption.InitOptions(hook.additionalOption);
            Hooks.add(inputHook);
        }
        this.DatabaseType = dbType;
        // Environment types are filled before backup settings and repositories, because both of
        // those read entries from EnvironmentTypes.
        for (EnvironmentTypeExport environmentType : environmentTypes) {
            EnvironmentTypes.add(new EnvironmentTypeInput(environmentType));
        }
        BackupSettings = new ArrayList<>();
        // The first backup entry is the project-wide setting and gets null for the environment
        // type list. Per-environment entries follow in export order and receive the converted
        // types.
        BackupSettings.add(new BackupEnvironmentSetting(project.autoBackupRestoreSettings.backupRestoreSettings, availableEnvTypes, null));
        for (BackupSettings backupDetails : project.autoBackupRestoreSettings.envBackupRestoreSettings) {
            BackupSettings.add(new BackupEnvironmentSetting(backupDetails, availableEnvTypes, EnvironmentTypes));
        }
        
        if (project.repositoryConfigurations != null) { //check repositories of Project
            if (RepositoriesList != null) { // check repositories of exported list
                for (EnvironmentTypeGitRepository repo : project.repositoryConfigurations) {
                    // findFirst().get() throws NoSuchElementException when no converted
                    // environment type has the repository's EnvTypeName, which aborts
                    // construction; names are compared case-sensitively.
                    EnvironmentTypeInput envType = EnvironmentTypes.stream().filter(et -> et.Name.equals(repo.EnvTypeName)).findFirst().get();
                    envType.SetRepositories(repo, RepositoriesList, Orders);
                }
            } else {
                // With no exported repository list, the repository configurations are cleared on
                // the passed-in export object itself.
                project.repositoryConfigurations = null; 
            }
        }
    }

    /**
     * Leaves every list null, so EnvironmentTypes must be assigned (for example by Gson) before
     * Validate, SetEnvDetails or CleanIDs is called.
     */
    public ProjectInput() {
    }

    public void Validate() throws Exception {       
        // Compares the count of distinct names with the total count. For example, three entries
        // with only two distinct names throw.
        if (EnvironmentTypes.stream().map(EnvironmentTypeInput::getName).distinct().count() != EnvironmentTypes.stream().count()) {
            throw new Exception("Duplicate environment types");
        }

        List<EnvironmentInput> allEnvs = new ArrayList<>();
        EnvironmentTypes.stream().map(EnvironmentTypeInput::getEnvironments).forEach(e -> allEnvs.addAll(e));

        // Schemas are gathered before environments without ids are removed, so schemas of new
        // environments still take part in the schema id check.
        List<SchemaDetailsExport> allSchemas = new ArrayList<>();
        allEnvs.stream().map(EnvironmentInput::getSchemas).forEach(s -> allSchemas.addAll(s));

        // Entries with null ids are new and are excluded, so several unsaved environments or
        // schemas never count as duplicates.
        allEnvs.removeIf(e -> e.EnvironmentId == null);
        if (allEnvs.stream().map(EnvironmentInput::getId).distinct().count() != allEnvs.stream().count()) {
            throw new Exception("Duplicate environment IDs");
        }

        allSchemas.removeIf(e -> e.SchemaId == null);
        if (allSchemas.stream().map(SchemaDetailsExport::getId).distinct().count() != allSchemas.stream().count()) {
            throw new Exception("Duplicate schema IDs");
        }
    }

    /**
     * Appends to the existing list without checking for duplicate names; Validate reports those
     * later.
     */
    public void SetEnvDetails(List<EnvironmentTypeExport> environmentTypes) {
        for (EnvironmentTypeExport environmentType : environmentTypes) {
            EnvironmentTypes.add(new EnvironmentTypeInput(environmentType));
        }
    }
    
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.serializeNulls().create();
        ProjectInput input = gson.fromJson(json, typeOfT);
        return input;
    }
    
    /**
     * EnvironmentTypes must be non-null here, while a null Hooks list is skipped.
     */
    public void CleanIDs() {
        ProjectId = 0;
        for (EnvironmentTypeInput environmentType : EnvironmentTypes) {
            environmentType.CleanIDs();
        }
        if (Hooks != null) {
            for (HookInput hook : Hooks) {
                hook.ParentId = 0;
                hook.Id = 0;
            }
        }
    }
}
