package com.caldarix.agent.dal.contracts;

import java.util.Date;

/**
 * Holds a label's id, name, description and creation time in epoch milliseconds.
 */
public class SourceControlLabel {
	public Integer ID;
	public String Name;
	public String Description;
	public Long CreationDate;
	
   public Date getCreationDate()
	{
		// Builds a new Date on each call, and a null CreationDate throws NullPointerException on
		// unboxing.
		return new Date(CreationDate);
	}

	public String getDescription()
	{
		return Description;
	}

	public void setDescription(String value)
	{
		this.Description = value;
	}

	public Integer getId()
	{
		return ID;
	}

	public void setId(Integer value)
	{
		this.ID = value;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String value)
	{
		this.Name = value;
	}
}
