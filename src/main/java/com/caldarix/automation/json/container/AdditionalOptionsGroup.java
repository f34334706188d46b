/*
 * Groups a named set of options, which AdvancedOptions flattens into name-value pairs.
 */
package com.caldarix.automation.json.container;

import java.util.List;

public class AdditionalOptionsGroup 
{
	public String groupName;
	public List<AdditionalOptions> optionsList;
}
