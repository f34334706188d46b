/*
 * Writes ConnectionProperties as one flat JSON object for Gson. Each Properties pair becomes a
 * top-level key, followed by vaultId and vaultName, plus vaultConfiguration when the map is set.
 */
package com.caldarix.automation.json.container;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ConnectionPropertiesSerializer implements JsonSerializer<ConnectionProperties>
{

	@Override
	public JsonElement serialize(ConnectionProperties src, Type typeOfSrc, JsonSerializationContext context) 
	{
		JsonObject ret = new JsonObject();
		
		for(String key : src.Properties.keySet())
		{
			ret.addProperty(key, src.Properties.get(key));
		}
		
		// A null id or name is still added as a JSON null member, and a property key named vaultId
		// or vaultName is replaced here.
		ret.addProperty("vaultId", src.VaultId);
		ret.addProperty("vaultName", src.VaultName);
		if (src.Vault != null)
		{
			JsonObject vault = new JsonObject();
			for(String vaultKey : src.Vault.keySet())
			{
				Object val = src.Vault.get(vaultKey);
				// A null vault value throws here.
				if (val.getClass().equals(Boolean.class))
				{
					Boolean setVal = (Boolean)val;
					vault.addProperty(vaultKey, setVal);
				} else if (val.getClass().equals(Character.class))
				{					
					Character setVal = (Character)val;
					vault.addProperty(vaultKey, setVal);
				} else if (val instanceof Number)
				{
					Number setVal = (Number)val;
					vault.addProperty(vaultKey, setVal);
				} else
				{
					String setVal = val.toString();
					vault.addProperty(vaultKey, setVal);
				}
			}
			ret.add("vaultConfiguration", vault);
		}
		
		return ret;
	}

}
