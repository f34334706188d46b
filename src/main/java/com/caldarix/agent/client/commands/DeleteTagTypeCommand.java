/*
 * Deletes a tag type by name after two guards. buildParmas stores the name, and ExecuteRequest
 * pages through the tag types to find its id. It refuses ids 1 and 2, and it stops if the first
 * page of that type's tags is not empty. Otherwise it sends a DELETE, and it counts the deletion
 * as successful when the server's text answer contains "true". Failures and exceptions both come
 * back as a failed result with a message.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.automation.json.container.Tag;
import com.caldarix.automation.json.container.TagType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class DeleteTagTypeCommand extends ProjectsCommand implements ICommand {

	String OperationName = "Delete Tag Type";
	/**
	 * Holds the tag type name set by buildParmas; if buildParmas has not run, this is null,
	 * nothing matches, and the command reports "not found".
	 */
	String Request;

	public DeleteTagTypeCommand(Map<Properties, String> params) {
		super(params);
	}
	
	@Override
	public List<List<Properties>> getPropertiesList(){
		List<List<Properties>> PropertiesListAll=new ArrayList<List<Properties>>();
		// A single required argument, the tag type name.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList( Properties.TagTypeName)));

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
		
		this.PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing " + OperationName + " Command service Parameters");
		
		Request = params.get(Properties.TagTypeName);
		
	}
	
	@Override
	protected CommandExecutionResult ExecuteRequest() throws Exception{
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		
		try {	
			
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Start " + OperationName + " on Server");
			
			boolean isFirst = true;
			boolean foundId = false;
			int pageNumber = 1;
			int pageSize = 50;

			List<TagType> TagTypes = new ArrayList<TagType>();
			TagType requestTag = null;
								
			// Requests pages of 50 and stops at the first case-insensitive match or at a page
			// shorter than 50. For example, 70 types with no match means page 1 returns 50 and
			// page 2 returns 20, which ends the loop.
			while(isFirst || TagTypes.size()==pageSize)
			{
				isFirst = false;
				
				String pagination = "Tags/TagType/PageNumber/%d/PageSize/%d";
				TagTypes = Arrays.asList(RunRequest(String.format(pagination,pageNumber,pageSize), null, true,true, "GET", TagType[].class));
				Optional<TagType> Orignial = TagTypes.stream().filter(x -> x.name.equalsIgnoreCase(Request)).findFirst();
				if (Orignial.isPresent()) {
					requestTag = Orignial.get();
					foundId = true;
					break;
				}
				
				pageNumber++;
			}
			
			if(!foundId || requestTag == null || requestTag.id == null) {
				commandexecutionResult.setMessage("Tag type for deletion was not found.");
				commandexecutionResult.setIsSuccessfull(false); 
				return commandexecutionResult;
			}
			
			// Tag type ids 1 and 2 are refused with the built-in message before any tag lookup is
			// made.
			if(requestTag.id == 1 || requestTag.id == 2) {
				commandexecutionResult.setMessage("This is a built in tag type and cannot be deleted.");
				commandexecutionResult.setIsSuccessfull(false); 
				return commandexecutionResult;
			}
			
			isFirst = true;
			String paginationTags = "Tags/TagType/%d/PageNumber/%d/PageSize/%d";
			List<Tag> Tags = new ArrayList<Tag>();
			// the first page of the type's tags tells whether it has any
			Tags = Arrays.asList(RunRequest(String.format(paginationTags,requestTag.id,1,pageSize), null, true,true, "GET", Tag[].class));		
			// Only the first page, up to 50 tags, is fetched; a single entry on it is enough to
			// block the deletion.
			if(Tags.size()>0)	{
				commandexecutionResult.setMessage(String.format("Cannot delete tag type '%s' as it contains tags.", requestTag.name));
				commandexecutionResult.setIsSuccessfull(false); 
				return commandexecutionResult;
			}
			
			String deleteTagType = "Tags/TagType/%d";
			String serveranswer = RunRequest(String.format(deleteTagType,requestTag.id), null, true,true, "DELETE", String.class);
			// The answer is read as raw text and counts as success if "true" appears anywhere in
			// it; a body of "false" fails and gives the message below.
			boolean result = serveranswer.contains("true") ? true : false;
			
			if(!result) {
				commandexecutionResult.setMessage("Failed tag type deletion.");
				commandexecutionResult.setIsSuccessfull(false); 
				return commandexecutionResult;
			}
			
			AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Tag type deleted.");
			
			commandexecutionResult.setIsSuccessfull(true); 
			return commandexecutionResult;
		} catch (Exception e) {
			// After an exception, control falls through to the final return with the failure
			// already recorded.
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false); 
		}

		
		return commandexecutionResult;

	}

	@Override
	public String getCommandHelp() {
		String result =  "Delete A Tag Type";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + Commands.DeleteTagType.toString();
		result += String.format(" %s \"<%s>\"", Properties.TagTypeName, Properties.TagTypeName.name());
		return result;
	}

	
}
