/*
 * Collects an environment's exported schemas and an optional super user, copying each into a
 * SchemaDetailsExport; init must run before AddSchema because Schemas starts null.
 */
package com.caldarix.automation.json.container;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentExport 
{
	public int id;
	public String name;
	public boolean isManaged;
	public int environmentTypeId;
	public List<SchemaDetailsExport> Schemas;
	public SchemaDetailsExport SuperUser;
	public String gitRepositoryBranch;
	
	public void init()
	{
		this.Schemas = new ArrayList<SchemaDetailsExport>();
	}
	
	public void AddSuperUser(int dbTypeId, SchemaExport schema) throws Exception
	{
		// Replaces any earlier super user and then flags it with IsSuperUser.
		this.SuperUser = new SchemaDetailsExport(schema.Name, schema.Id, schema.IsManaged, schema.Order, schema.ConnectionProperties);
		this.SuperUser.IsSuperUser = true;
	}
	
	public void AddSchema(int dbTypeId, SchemaExport schema) throws Exception
	{
		this.Schemas.add(new SchemaDetailsExport(schema.Name, schema.Id, schema.IsManaged, schema.Order, schema.ConnectionProperties));
	}
}
