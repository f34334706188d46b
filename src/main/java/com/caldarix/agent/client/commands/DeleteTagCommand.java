/*
 * Removes one named tag from a project object by turning each user-supplied name into a server id,
 * one REST call at a time, and then sending a DELETE built from those ids. The project comes from
 * the Projects list, the object type from ObjectTypes, the object id from a POST to
 * Tags/GetIDFromObject, the tag type from pages of 50 tag types, and the tag itself from the
 * object's tag list. The ids are kept in fields between steps and are used to build the later
 * request paths. Each failed lookup returns a failed result with a message instead of throwing,
 * and any exception is turned into a failed result as well.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.contracts.ObjectIdRequest;
import com.caldarix.automation.json.container.ObjectTag;
import com.caldarix.automation.json.container.ProjectExport;
import com.caldarix.automation.json.container.TagType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class DeleteTagCommand extends ProjectsCommand implements ICommand {

	String OperationName = "Delete Tag";
	/**
	 * projectId, objectTypeId, tagTypeId and objectId are filled in step by step during
	 * ExecuteRequest and are then used in the request paths.
	 */
	Integer projectId;
	Integer objectTypeId;
	Integer tagTypeId;
	Integer objectId;
	String objectName;
	String tagName;

	public DeleteTagCommand(Map<Properties, String> params) {
		super(params);
	}
	
	@Override
	public List<List<Properties>> getPropertiesList(){
		List<List<Properties>> PropertiesListAll=new ArrayList<List<Properties>>();
		// Two accepted forms: four arguments, which tag the package itself, or six, which add an
		// object type and an object name.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList( Properties.ProjectName, Properties.PackageName, Properties.TagTypeName, Properties.TagName)));
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList( Properties.ProjectName, Properties.PackageName, Properties.ObjectTypeName, Properties.ObjectName, Properties.TagTypeName, Properties.TagName)));
		return PropertiesListAll;
		
	}
	
	@Override
	public CommandValidationResult validate() {
		
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
		if (!res.isValid()) {
			return res;
		}
				
		return validateProperties(params,getPropertiesList());
	}

	@Override
	public void buildParmas() {
		
		// No request is prepared here; ExecuteRequest reads every argument straight from params.
		this.PrintAuthenticationMessage();
	
	}
	/**
	 * we need to get project ID and object ID to manage the tag 
	 */
	@Override
	public CommandExecutionResult ExecuteRequest() throws Exception{
		
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing " + OperationName + " Command service Parameters");

				try
				{					
					String projectName = params.get(Properties.ProjectName);
					
					if(projectName == null || projectName.isEmpty()) {
						commandexecutionResult.setMessage("Please provide a valid not empty Project name.");
						commandexecutionResult.setIsSuccessfull(false); 
						return commandexecutionResult;
					}
					
					// Fetches every project the caller can see and matches the name
					// case-insensitively; the first match in list order wins.
					List<ProjectExport> projects = Arrays.asList(RunRequest("Projects", null, true,true, "GET", ProjectExport[].class));
					Optional<ProjectExport> opProject =  projects.stream().filter(x -> x.name.equalsIgnoreCase(projectName)).findFirst();
					
					if (!opProject.isPresent()) {
						commandexecutionResult.setMessage("Project name not found or User is not authorized viewer.");
						commandexecutionResult.setIsSuccessfull(false); 
						return commandexecutionResult;
					}
					
					
					ProjectExport selectedProject = opProject.get();
					this.projectId = selectedProject.id;
					
					String objectTypeName = params.get(Properties.ObjectTypeName);
					String packageName = params.get(Properties.PackageName);
					// Required in both argument forms, because the object id lookup below always
					// sends the package name.
					if(packageName == null || packageName.isEmpty()) {
						commandexecutionResult.setMessage("Please provide a valid package name.");
						commandexecutionResult.setIsSuccessfull(false); 
						return commandexecutionResult;
					}
					
					if(objectTypeName != null && !objectTypeName.isEmpty()) {
						// Scans the object types for a case-insensitive name match; if nothing
						// matches, objectTypeId stays unset and the next check reports the error.
						List<TagType> objectTypes =  Arrays.asList(RunRequest("ObjectTypes", null, true,true, "GET", TagType[].class));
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
					}else {
						// The four-argument form has no object type name, so type id 1 is used.
						objectTypeId = 1;
					}

					ObjectIdRequest objIdRequest = new ObjectIdRequest();
					objIdRequest.setProjectName(selectedProject.name);
			
					// The switch unboxes objectTypeId. Type 2 also sends the object name as the
					// script name, and any other id sends only the project name set above.
					switch(objectTypeId) {
					case 1 : // package
						objIdRequest.setPackageName(packageName);
						break;
					case 2 : // script 
						objIdRequest.setPackageName(packageName);
						objIdRequest.setScriptName(params.get(Properties.ObjectName));	
						break;
					default:
						break;
					}
					
					// The server answers with the object's id; a null value or a value below 1 is
					// treated as "object not found".
					objectId =  RunRequest("Tags/GetIDFromObject", gson.toJson(objIdRequest), true,true, "POST", Integer.class);
					if(objectId == null || objectId < 1 )
					{
						commandexecutionResult.setMessage("Please provide a valid object name.");
						commandexecutionResult.setIsSuccessfull(false); 
						return commandexecutionResult;
					}
					
					// now we need to check if the tag exist as object tag 
					String TagTypeName = params.get(Properties.TagTypeName);
					boolean isFirst = true;
					boolean foundId = false;
					int pageNumber = 1;
					int pageSize = 50;

					List<TagType> TagTypes = new ArrayList<TagType>();
					TagType requestTypeTag = null;
										
					// The first pass always runs, and the loop continues only while the previous
					// page was full. Example: with 120 tag types and the target at position 110,
					// pages 1 and 2 return 50 each without a match, and page 3 returns 20 that
					// include the match, so the loop breaks. If the name is absent, the 20-item
					// page ends the loop. With exactly 100 types and no match, page 3 comes back
					// empty and the loop stops.
					while(isFirst || TagTypes.size()==pageSize)
					{
						isFirst = false;
						
						String pagination = "Tags/TagType/PageNumber/%d/PageSize/%d";
						TagTypes = Arrays.asList(RunRequest(String.format(pagination,pageNumber,pageSize), null, true,true, "GET", TagType[].class));
						Optional<TagType> Orignial = TagTypes.stream().filter(x -> x.name.equalsIgnoreCase(TagTypeName)).findFirst();
						if (Orignial.isPresent()) {
							requestTypeTag = Orignial.get();
							foundId = true;
							break;
						}
						
						pageNumber++;
					}
					
					// A failed search leaves foundId false; the null checks also reject a match
					// that has no id.
					if(!foundId || requestTypeTag == null || requestTypeTag.id == null) {
						commandexecutionResult.setMessage("Tag type was not found.");
						commandexecutionResult.setIsSuccessfull(false); 
						return commandexecutionResult;
					}
																									
					this.tagTypeId = requestTypeTag.id;
					this.tagName = params.get(Properties.TagName);
					
					List<ObjectTag> Tags = new ArrayList<ObjectTag>();
					ObjectTag requestTag = null;
					String getTags = "Tags/Project/%d/ObjectType/%d/Object/%d";
					Tags = Arrays.asList(RunRequest(String.format(getTags,this.projectId,this.objectTypeId,this.objectId), null, true,true, "GET", ObjectTag[].class));
					// A tag matches only when its name matches case-insensitively and its type id
					// equals the tag type resolved above, so a tag with the same name under
					// another type is skipped.
					Optional<ObjectTag> OrignialTag = Tags.stream().filter(x -> x.assignedTag.name.equalsIgnoreCase(this.tagName) && x.assignedTag.tagTypeId == this.tagTypeId.intValue()).findFirst();
					if (OrignialTag.isPresent()) {
						requestTag = OrignialTag.get();
					}
					
					if(requestTag == null) {
						commandexecutionResult.setMessage("Tag was not found on object.");
						commandexecutionResult.setIsSuccessfull(false); 
						return commandexecutionResult;
					}
											
					AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Running " + OperationName + " Command on Server");
					// now we can delete tag
					String deleteTag = "Tags/Project/%d/ObjectType/%d/Object/%d/TagType/%d/TagName/%s";
					// The DELETE path uses the matched tag's own type id and name as the server
					// returned them, not the user's spelling, and booleanValue unboxes the
					// server's answer.
					boolean result =  RunRequest(String.format(deleteTag,this.projectId,this.objectTypeId,this.objectId, requestTag.assignedTag.tagTypeId,requestTag.assignedTag.name), null, true,true, "DELETE", boolean.class).booleanValue();
					
					if(!result) {
						commandexecutionResult.setMessage("Servre has failed deleting Tag from object.");
						commandexecutionResult.setIsSuccessfull(false); 
						return commandexecutionResult;
					}
					
					// No message is set on success; only the failure paths fill one in.
					commandexecutionResult.setIsSuccessfull(true); 
					return commandexecutionResult;
					
					}catch(Exception e) {
					// Any exception from the lookups, including one thrown while unboxing a
					// missing answer, becomes a failed result carrying the exception's message.
					commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
					commandexecutionResult.setIsSuccessfull(false); 
					return commandexecutionResult;
				}
		
	}
	
	@Override
	public String getCommandHelp() {
		String result =  "Delete A Tag From Object";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + Commands.DeleteTag.toString();
		
		result += String.format(" %s \"<%s>\"", Properties.ProjectName, Properties.ProjectName.name());
		result += String.format(" %s \"<%s>\"", Properties.PackageName, Properties.PackageName.name());
		result += String.format(" %s \"<%s>\"", Properties.TagTypeName, Properties.TagTypeName.name());
		result += String.format(" %s \"<%s>\"", Properties.TagName, Properties.TagName.name());
		
		// The brackets mark object type and object name as an optional pair that is added to the
		// four required arguments.
		result += " [";
		result += String.format(" %s \"<%s>\"", Properties.ObjectTypeName, Properties.ObjectTypeName.name());
		result += String.format(" %s \"<%s>\"", Properties.ObjectName, Properties.ObjectName.name());
		result += "]";
		return result;
	}

	
}
