/*
 * Input counterpart of HookContent with capitalised field names. It carries one AdvancedOptions
 * object in place of a list of options.
 */
package com.caldarix.automation.json.container;

import java.util.List;

public class HookInput
{
	public int Id;
	public int ParentId;
	public String ModelName;
	public String ActionName;
	public Boolean FailJobOnFailure;
	public int Timeout;
	public String LoginDomain;
	public String LoginUser;
	public String LoginPassword;
	public List<String> Events;
	public List<String> Step;
	public List<String> EnvTypes;
	public List<String> Environments;

	public AdvancedOptions AdditionalOption;
}
