/*
 * Creates a new tag type from the TagTypeName parameter unless one with the same name already
 * exists. buildParmas builds the TagType request, and ExecuteRequest then pages through the
 * existing tag types to reject a duplicate before posting the request. A created type counts only
 * if the server returns it with an ID.
 */
package com.caldarix.agent.client.commands;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.automation.json.container.TagType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AddTagTypeCommand extends ProjectsCommand implements ICommand {

    String OperationName = "Add Tag Type";
    /**
     * The request body is set in buildParmas and its name is read by ExecuteRequest, so
     * buildParmas has to run first.
     */
    TagType Request;

    public AddTagTypeCommand(Map<Properties, String> params) {
        super(params);
    }

    @Override
    public List<List<Properties>> getPropertiesList() {
        List<List<Properties>> PropertiesListAll = new ArrayList<List<Properties>>();
        // The only accepted parameter set is the tag type name on its own.
        PropertiesListAll.add(
                new ArrayList<Properties>(Arrays.asList(
                        Properties.TagTypeName
                        )));
        return PropertiesListAll;
    }

    @Override
    public CommandValidationResult validate() {
        // The parameter count is checked before the keys, and a wrong count returns right away.
        CommandValidationResult res = validateNumParams(params.size(), GetPossibleLengths(getPropertiesList()));
        if (res.isValid() == false) {
            return res;
        }

        res = validateProperties(params, getPropertiesList());
        return res;
    }

    @Override
    public void buildParmas() {
        PrintAuthenticationMessage();
        AgentLogger.getLogger().writeToLog("[CaldaRix Agent] Preparing " + OperationName + " Command service Parameters");

        //Create Tag Type request;
        Request = new TagType();
        Request.name = params.get(Properties.TagTypeName);
    }

    @Override
    protected CommandExecutionResult ExecuteRequest() throws Exception {
        CommandExecutionResult commandexecutionResult = new CommandExecutionResult();

        try {
            boolean isFirst = true;
            int pageNumber = 1 ;
            int pageSize = 50 ;
            List<TagType> TagTypes = new ArrayList<TagType>() ;
            String pagination  = "Tags/TagType/PageNumber/%d/PageSize/%d";

            // The duplicate check reads 50 tag types per page and stops once a page has fewer than
            // 50 entries; with 75 tag types, pages 1 and 2 are read (50, then 25). Names are
            // compared ignoring case, so an existing "Env" blocks "env".
            while (isFirst || TagTypes.size() == pageSize)  {
                isFirst = false;
                TagTypes =  Arrays.asList(RunRequest(String.format(pagination,pageNumber,pageSize),
                        null, true, true, "GET", TagType[].class));
                if (TagTypes.stream()
                        .filter(x -> x.name.equalsIgnoreCase(Request.name))
                        .findFirst().isPresent())
                {
                    commandexecutionResult.setMessage("The tag type name '" + Request.name + "' already exists. Please note that tag type names are not case sensitive.");
                    commandexecutionResult.setIsSuccessfull(false);
                    return commandexecutionResult;
                }
                pageNumber++;
            }

            // The create request is posted only after every page has passed the duplicate check.
            TagType result = RunRequest("Tags/TagType",
                    gson.toJson(Request), true, true, "POST", TagType.class);

            // A response without an ID is treated as not created, even if an object came back.
            if (result == null || result.id == null) {
                commandexecutionResult.setMessage("New tag type was not created.");
                commandexecutionResult.setIsSuccessfull(false);
                return commandexecutionResult;
            }

            AgentLogger.getLogger().writeToLog(String.format("[CaldaRix Agent] New tag type created '%s' ID=%d", result.name, result.id));

            commandexecutionResult.setIsSuccessfull(true);
        } catch (Exception e) {
            // Exceptions become an unsuccessful result carrying the exception's message.
            commandexecutionResult.setMessage(AgentLogger.GetExceptionMessage(e));
            commandexecutionResult.setIsSuccessfull(false);
        }

        return commandexecutionResult;
    }

    @Override
    public String getCommandHelp() {
        // The usage text lists TagTypeName as the single required parameter after the command
        // type.
        String result = "Performs Add Tag Type";
        String newLine = System.getProperty("line.separator") + "\t";
        result += newLine + "Usage:";
        result += newLine + params.get(Properties.CommandType);
        result += String.format(" %s \"<%s>\"", Properties.TagTypeName, Properties.TagTypeName.name());

        return result;
    }
}
