/*
 * Assigns one named tag to a package or script in a project by resolving each name to an ID
 * through a series of server requests inside ExecuteRequest. The project list gives the project
 * ID, an optional object type name is matched against the object types list, the project, package
 * and script names are posted to get the object ID, and the tag type is found by paging through
 * tag types. Those IDs then form the assignment URL, and the returned object tags are searched for
 * the new tag. A failed lookup at any step returns early with an unsuccessful result and a
 * message.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.contracts.ObjectIdRequest;
import com.caldarix.automation.json.container.ObjectTag;
import com.caldarix.automation.json.container.ProjectExport;
import com.caldarix.automation.json.container.Tag;
import com.caldarix.automation.json.container.TagType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AddTagCommand extends ProjectsCommand implements ICommand {
    String OperationName = "Add Tag";
    /**
     * projectId, objectTypeId and objectId are filled in by ExecuteRequest in that order and
     * together form the assignment URL; objectTypeId has to start out null, because the type
     * lookup detects "no match" by the field staying null.
     */
    Integer projectId;
    Integer objectTypeId;
    Integer objectId;
    String objectName;

    /**
     * The tags sent in the assignment POST body as a JSON array; ExecuteRequest adds the single
     * requested tag to it.
     */
    List<Tag> requestTags = new ArrayList<Tag>();

    public AddTagCommand(Map<Properties, String> params) {
        super(params);
    }

    @Override
    public List<List<Properties>> getPropertiesList() {
        // There are two accepted parameter sets: the first four keys target a package, and adding
        // ObjectTypeName and ObjectName targets an object such as a script inside that package.
        List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();

        // Package
        PropertiesListAll.add(
                new ArrayList<Properties>(Arrays.asList(
                        Properties.ProjectName,
                        Properties.PackageName,
                        Properties.TagTypeName,
                        Properties.TagName)));

        // Script
        PropertiesListAll.add(
            new ArrayList<Properties>(Arrays.asList(
                    Properties.ProjectName,
                    Properties.PackageName,
                    Properties.TagTypeName,
                    Properties.TagName,
                    Properties.ObjectTypeName,
                    Properties.ObjectName
                )));
        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        // The count of supplied parameters is checked against the lengths allowed by the property
        // sets first, so a wrong count returns before the key check runs.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (res.isValid() == false) {
            return res;
        }

        res = validateProperties(params, getPropertiesList());
        return res;
    }

    @Override
    public void buildParmas() {
        // Only the authentication message is printed here; all parameter reading happens in
        // ExecuteRequest.
        PrintAuthenticationMessage();
    }

    @Override
    public CommandExecutionResult ExecuteRequest() throws Exception {

        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();

        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing " + OperationName + " Command service Parameters");

        try {

            // Get projectId
            String projectName = params.get(Properties.ProjectName);
            if (projectName == null || projectName.isEmpty()) {
                commandexecutionResult.setMessage("Please provide a valid not empty Project name.");
                commandexecutionResult.setIsSuccessfull(false);
                return commandexecutionResult;
            }

            List<ProjectExport> projects = Arrays.asList(RunRequest("Projects",
                    null, true, true, "GET", ProjectExport[].class));

            // Project names are matched ignoring case against every project the server returns,
            // and the first match wins; for example "demo" selects a project named "Demo".
            Optional<ProjectExport> opProject = projects.stream().filter(x -> x.name.equalsIgnoreCase(projectName)).findFirst();
            if (opProject.isPresent() == false) {
                commandexecutionResult.setMessage("Project name not found or User is not authorized viewer.");
                commandexecutionResult.setIsSuccessfull(false);
                return commandexecutionResult;
            }
            ProjectExport selectedProject = opProject.get();
            projectId = selectedProject.id;

            // Get ObjectType:
            String objectTypeName = params.get(Properties.ObjectTypeName);

            // The package name is required in every case, because both the package lookup and the
            // script lookup below send it.
            String packageName = params.get(Properties.PackageName);
            if (packageName == null || packageName.isEmpty()) {
                commandexecutionResult.setMessage("Please provide a valid package name.");
                commandexecutionResult.setIsSuccessfull(false);
                return commandexecutionResult;
            }

            // With no object type name, objectTypeId 1 is used, and the switch below treats 1 as a
            // package.
            if (objectTypeName == null || objectTypeName.isEmpty()) {
                // Default to the package object type
                objectTypeId = 1;
            } else {
                // Object types arrive as TagType records and are matched by name ignoring case;
                // the loop stops at the first match.
                List<TagType> objectTypes = Arrays.asList(RunRequest("ObjectTypes",
                        null, true, true, "GET", TagType[].class));
                for (TagType objectType : objectTypes) {
                    if (objectType.name.equalsIgnoreCase(objectTypeName)) {
                        objectTypeId = objectType.id;
                        break;
                    }
                }

                if (objectTypeId == null) {
                    commandexecutionResult.setMessage("Please provide a valid object type name.");
                    commandexecutionResult.setIsSuccessfull(false);
                    return commandexecutionResult;
                }
            }

            // get object id:
            ObjectIdRequest objIdRequest = new ObjectIdRequest();
            objIdRequest.setProjectName(selectedProject.name);
            // Only IDs 1 and 2 add names to the request; any other object type ID sends the
            // project name alone.
            switch (objectTypeId) {
                case 1: // package
                    objIdRequest.setPackageName(packageName);
                    break;
                case 2: // script
                    objIdRequest.setPackageName(packageName);
                    objIdRequest.setScriptName(params.get(Properties.ObjectName));
                    break;
                default:
                    break;
            }

            // The server resolves the names to an object ID; null or any value below 1 is treated
            // as not found.
            objectId = RunRequest("Tags/GetIDFromObject",
                    gson.toJson(objIdRequest), true, true, "POST", Integer.class);

            if (objectId == null || objectId < 1) {
                commandexecutionResult.setMessage("Please provide a valid object name.");
                commandexecutionResult.setIsSuccessfull(false);
                return commandexecutionResult;
            }

            // Get tag type:
            String TagTypeName = params.get(Properties.TagTypeName);
            boolean isFirst = true;
            boolean foundId = false;
            int pageNumber = 1 ;
            int pageSize = 50 ;
            List<TagType> TagTypes = new ArrayList<TagType>() ;
            List<ObjectTag> ObjectTags;
            TagType requestTypeTag = null;
            Optional<TagType> Orignial;
            String pagination  = "Tags/TagType/PageNumber/%d/PageSize/%d";

            // Tag types are fetched 50 per page, and the loop stops at the first name match or
            // when a page holds fewer than 50 entries. For example, with 120 tag types and no
            // match, pages 1, 2 and 3 return 50, 50 and 20, so the loop ends after page 3. isFirst
            // forces the first request, because the list starts out empty.
            while (isFirst || TagTypes.size() == pageSize)  {
                isFirst = false;
                TagTypes = Arrays.asList(RunRequest(
                        String.format(pagination,pageNumber,pageSize),
                        null, true, true, "GET", TagType[].class));
                Orignial  = TagTypes.stream().filter(x -> x.name.equalsIgnoreCase(TagTypeName)).findFirst();
                if (Orignial.isPresent()) {
                    foundId = true;
                    requestTypeTag = Orignial.get();
                    break;
                }
                pageNumber++;
            }
            if (foundId == false || requestTypeTag == null || requestTypeTag.id == null) {
                commandexecutionResult.setMessage("Tag type was not found.");
                commandexecutionResult.setIsSuccessfull(false);
                return commandexecutionResult;
            }

            // Builds the one tag to assign from the found tag type ID and the TagName parameter.
            Tag request = new Tag();
            request.tagTypeId = requestTypeTag.id;
            request.name = params.get(Properties.TagName);
            requestTags.add(request);
            AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Running " + OperationName + " Command on Server");

            String assignTagFormat = "Tags/Project/%d/ObjectType/%d/Object/%d";

            // With project 7, object type 2 and object 15, the URL becomes
            // "Tags/Project/7/ObjectType/2/Object/15".
            ObjectTags = Arrays.asList(RunRequest(
                    String.format(assignTagFormat,projectId,objectTypeId,objectId),
                    gson.toJson(requestTags), true, true, "POST", ObjectTag[].class));

            // This is true only when the response holds an object tag whose assigned tag has the
            // request's name, ignoring case, and the request's tag type ID.
            boolean found = (ObjectTags != null && ObjectTags.size() != 0 && (ObjectTags.stream()
                .filter(x -> (x.assignedTag != null) &&
                        (x.assignedTag.name.equalsIgnoreCase(request.name)) &&
                        (x.assignedTag.tagTypeId == request.tagTypeId))
                .findFirst()).isPresent());

            // When no match comes back, the message reports the tag as already assigned to the
            // package, but the result below is still marked successful; the message names the
            // package even when the target is a script.
            if (found == false)       {
                    commandexecutionResult.setMessage(String.format("The tag '%s' has already been assigned to the package '%s'",
                            request.name, objIdRequest.packageName));
            }

            commandexecutionResult.setIsSuccessfull(true);

        } catch (Exception e) {
            // Any exception from the requests ends the command unsuccessfully with the exception's
            // message instead of propagating.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
            return commandexecutionResult;
        }
        return commandexecutionResult;
    }

    @Override
    public String getCommandHelp() {
        // Builds the usage text from the CommandType parameter and the property names, with
        // ObjectTypeName and ObjectName in square brackets as the optional pair.
        String result = "Performs Assign Tag To Object";
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        result += newLine + params.get(Properties.CommandType);
        result += String.format(" %s \"<%s>\"", Properties.ProjectName, Properties.ProjectName.name());
        result += String.format(" %s \"<%s>\"", Properties.PackageName, Properties.PackageName.name());
        result += String.format(" %s \"<%s>\"", Properties.TagTypeName, Properties.TagTypeName.name());
        result += String.format(" %s \"<%s>\"", Properties.TagName, Properties.TagName.name());
        result += " [";
        result += String.format(" %s \"<%s>\"", Properties.ObjectTypeName, Properties.ObjectTypeName.name());
        result += String.format(" %s \"<%s>\"", Properties.ObjectName, Properties.ObjectName.name());
        result += "]";

        return result;
    }
}
