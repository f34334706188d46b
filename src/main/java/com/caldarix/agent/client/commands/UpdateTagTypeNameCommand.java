/*
 * Renames a tag type that is found by its current name. The tag type list is read page by page,
 * fifty at a time, to reject a new name that already exists and to find the id of the current
 * name. The id and new name are sent in one PUT, and the list is then paged again to find and log
 * the renamed tag type. buildParmas must run before ExecuteRequest, because it creates Request and
 * reads both names. Any exception becomes a failed result that carries the exception's message.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.automation.json.container.TagType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class UpdateTagTypeNameCommand extends ProjectsCommand implements ICommand {

	/**
	 * Used in the log line written by buildParmas.
	 */
	String OperationName = "Update Tag Type Name";
	String TagTypeName;
	/**
	 * Holds the id found in ExecuteRequest and the new name, and is serialized as the PUT body.
	 */
	TagType Request;
	public UpdateTagTypeNameCommand(Map<Properties, String> params) {
		super(params);
	}

	@Override
	public List<List<Properties>> getPropertiesList() {
		List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();

		// Both names are required in the single accepted parameter set.
		PropertiesListAll.add(new ArrayList<Properties>(Arrays.asList(Properties.TagTypeName, Properties.NewTagTypeName)));

		return PropertiesListAll;
	}

	@Override
	public CommandValidationResult validate() {
		CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
		if (!res.isValid()) {
			return res;
		}

		return validateProperties(params, getPropertiesList());
	}

	@Override
	public void buildParmas() {
		PrintAuthenticationMessage();
		AgentLogger.getLogger().writeToLog(
				"[CaldaRix Agent] Preparing " + OperationName + " Command service Parameters");
		TagTypeName = params.get(Properties.TagTypeName);
		Request = new TagType();
		Request.name = params.get(Properties.NewTagTypeName);
	}

	@Override
	protected CommandExecutionResult ExecuteRequest() throws Exception {
		CommandExecutionResult commandexecutionResult = new CommandExecutionResult();
		try {
			boolean isFirst=true;
			boolean foundId=false;
			int pageNumber = 1;
			int pageSize = 50;
			List<TagType> TagTypes = new ArrayList<TagType>();
			Optional<TagType> Orignial;
			TagType updatedTag;
			String pagination = "Tags/TagType/PageNumber/%d/PageSize/%d";
			// Paging stops after the first page with fewer than pageSize entries. With 120 tag
			// types the pages hold 50, 50 and 20, so three requests are made; with exactly 100, a
			// third, empty page is fetched.
			while(isFirst || TagTypes.size() == pageSize) {
				isFirst=false;
				TagTypes = Arrays.asList(RunRequest(String.format(pagination,pageNumber, pageSize),
						null, true, true, "GET", TagType[].class));
				// The new name is checked on each page before the current name, so a new name
				// equal to the current one ignoring case is reported as already existing.
				Orignial=TagTypes.stream().filter(x -> x.name.equalsIgnoreCase(Request.name)).findFirst();
				if(Orignial.isPresent()) {
					commandexecutionResult.setMessage("The tag type name '" + Request.name
							+ "' already exists. Please note that tag type names are not case sensitive.");
					commandexecutionResult.setIsSuccessfull(false);
					return commandexecutionResult;
				}
				Orignial=TagTypes.stream().filter(x -> x.name.equalsIgnoreCase(TagTypeName)).findFirst();
				if(Orignial.isPresent()) {
					Request.id = Orignial.get().id;
					foundId=true;
				}
				pageNumber++;
			}
			// The rename goes ahead only when a match was found and its id is not null.
			if(!foundId || Request.id == null) {
				commandexecutionResult.setMessage("The tag type name '" + TagTypeName + "' does not exists.");
				commandexecutionResult.setIsSuccessfull(false);
				return commandexecutionResult;
			}
			boolean result = RunRequest("Tags/TagType", gson.toJson(Request), true, true, "PUT", Boolean.class);
			// A false reply from the PUT ends the command as a failure.
			if(!result) {
				commandexecutionResult.setMessage("Failed to update tag type name");
				commandexecutionResult.setIsSuccessfull(false);
				return commandexecutionResult;
			}
			
			// Paging state is reset for a second pass, which stops at the first tag type bearing
			// the new name.
			isFirst=true;foundId=false;pageNumber = 1;pageSize = 50; TagTypes = new ArrayList<TagType>();
			updatedTag = null;
			while(isFirst || TagTypes.size() == pageSize) {
				isFirst=false;
				TagTypes = Arrays.asList(RunRequest(String.format(pagination,pageNumber, pageSize),
						null, true, true, "GET", TagType[].class));
				Orignial=TagTypes.stream().filter(x -> x.name.equalsIgnoreCase(Request.name)).findFirst();
				if(Orignial.isPresent()) {
					updatedTag=Orignial.get();
					foundId=true;
					break;
				}
				pageNumber++;
			}
			if(!foundId) {
				commandexecutionResult.setMessage("Tag type for update was not found.");
				commandexecutionResult.setIsSuccessfull(false);
				return commandexecutionResult;
			}
			AgentLogger.getLogger()
			.writeToLog(String.format("[CaldaRix Agent] Updated tag type '%s' ID=%d", updatedTag.name, updatedTag.id));
			// Success sets no message of its own.
			commandexecutionResult.setIsSuccessfull(true);
			return commandexecutionResult;
		} catch (Exception e) {
			commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
			commandexecutionResult.setIsSuccessfull(false);
			return commandexecutionResult;
		}
	}

	@Override
	public String getCommandHelp() {
		String result = "Performs Update Tag Type Name";
		String newLine = System.getProperty("line.separator") + "\t";
		result += newLine + "Usage:";
		result += newLine + Commands.UpdateTagTypeName.toString();
		result += String.format(" %s \"<%s>\"", Properties.TagTypeName, Properties.TagTypeName.name());
		result += String.format(" %s \"<%s>\"", Properties.NewTagTypeName, Properties.NewTagTypeName.name());
		return result;
	}
}
