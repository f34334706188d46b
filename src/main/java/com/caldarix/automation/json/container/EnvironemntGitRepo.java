package com.caldarix.automation.json.container;

public class EnvironemntGitRepo {
	
	public String Alias;
	public String GitRepository;
	public int SchemaOrder;
	
}
