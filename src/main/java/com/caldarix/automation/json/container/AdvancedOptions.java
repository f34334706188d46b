/*
 * Keeps option values by option name and copies them between option lists and this map in both
 * directions. The one-argument Init and InitOptions copy each option's own value in. The
 * two-argument Init takes values from a supplied map but keeps only names found among the groups.
 * CreateDeployment and CreateDeploymentOptions write stored entries back onto options whose names
 * match.
 */
package com.caldarix.automation.json.container;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class AdvancedOptions extends HashMap<String, Object>
{
	public void Init(List<AdditionalOptionsGroup> additional)
	{
		for(AdditionalOptionsGroup optionsGroup : additional)
		{
			for(AdditionalOptions option : optionsGroup.optionsList)
			{
				this.put(option.name, option.value);
			}
		}
	}
	
	public void InitOptions(List<AdditionalOptions> additional)
	{
		for(AdditionalOptions option : additional)
		{
			this.put(option.name, option.value);
		}
	}
	
	public void Init(List<AdditionalOptionsGroup> additional, HashMap<String, Object> options)
	{
		List<AdditionalOptions> properties = additional.stream().flatMap(g -> g.optionsList.stream()).collect(Collectors.toList());
		for(Map.Entry<String, Object> entry : options.entrySet())
		{
			// The first option with that name wins; map keys found in no group are dropped, and
			// null option names never match.
			Optional<AdditionalOptions> currEntry = properties.stream().filter(p -> p.name != null && p.name.equals(entry.getKey())).findFirst();
			if (currEntry.isPresent())
				this.put(currEntry.get().name, entry.getValue());
		}
	}
	
	public void CreateDeployment(List<AdditionalOptionsGroup> properties)
	{
		for(AdditionalOptionsGroup group : properties)
			for(AdditionalOptions option : group.optionsList)
			{
				if (this.containsKey(option.name))
					option.value = this.get(option.name);
			}
	}
	
	public void CreateDeploymentOptions(List<AdditionalOptions> properties)
	{
		for(AdditionalOptions option : properties)
		{
			if (this.containsKey(option.name))
				option.value = this.get(option.name);
		}
	}
}
