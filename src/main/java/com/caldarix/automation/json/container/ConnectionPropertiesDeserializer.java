/*
 * Reads a JSON object into ConnectionProperties for Gson, routing each top-level key by its name.
 * Entries of the additionalOptions array and any unrecognized key become string Properties. The
 * vault id and name fill their own fields, and vaultConfiguration becomes a map of primitive
 * values. ConnectionPropertiesSerializer writes the reverse shape, flattening the pairs back into
 * top-level keys.
 */
package com.caldarix.automation.json.container;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ConnectionPropertiesDeserializer implements JsonDeserializer<ConnectionProperties>
{

	@Override
	public ConnectionProperties deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException 
	{
		ConnectionProperties res = new ConnectionProperties();
		
		JsonObject jobj = json.getAsJsonObject();        
        for(String currKey : jobj.keySet())
        {
        	if (currKey.equals("additionalOptions"))
        	{
        		JsonArray jAddObj = jobj.get(currKey).getAsJsonArray();
                for(JsonElement addKey : jAddObj)
                {
                	JsonObject currRec = addKey.getAsJsonObject();
                	// Each array entry needs key and value members holding primitives; a missing
                	// member makes get() return null, and the following call throws.
                	String key = currRec.get("key").getAsString();
                	res.Properties.put(key, currRec.get("value").getAsString());
                }
        	}
        	else if (currKey.equals("vaultConfiguration"))
        	{
        		JsonElement vaultElement = jobj.get(currKey);
        		// A JSON null leaves Vault null; any other element creates the map, even when it
        		// has no keys.
        		if (vaultElement != JsonNull.INSTANCE)
        		{
	        		res.Vault = new HashMap<String, Object>();
        			JsonObject vault = vaultElement.getAsJsonObject();
        			if (vault != null)
		        	{
		        		for(String vaultKey : vault.keySet())
		        		{
		        			JsonElement vaultValue = vault.get(vaultKey);
		        			if (vaultValue.isJsonNull())
		        				res.Vault.put(vaultKey, null);
		        			else
		        			{
			        			// Each non-null value must be a primitive, because
			        			// getAsJsonPrimitive throws on objects and arrays.
			        			JsonPrimitive primitive = vaultValue.getAsJsonPrimitive();
			        			if (primitive.isBoolean())
			        				res.Vault.put(vaultKey, primitive.getAsBoolean());
			        			else if (primitive.isNumber())
				        			res.Vault.put(vaultKey, primitive.getAsNumber());
				        		else if (primitive.isString())
				        			res.Vault.put(vaultKey, primitive.getAsString());
		        			}
		        		}
		        	}
        		}
	    	}
        	else if (currKey.equals("vaultId"))
        	{
        		if(!jobj.get(currKey).isJsonNull())
        			res.VaultId = jobj.get(currKey).getAsInt();
	    	}
        	else if (currKey.equals("vaultName"))
        	{
        		if(!jobj.get(currKey).isJsonNull())
        			res.VaultName = jobj.get(currKey).getAsString();
	    	}
        	else if (currKey.equals("vaultConfigurationString"))
        	{
        		// This key is skipped, so it never lands in Properties.
        		continue;
	    	}
        	else
        	{
        		// Unrecognized keys end up here; for example "port": 1521 is stored as the string
        		// "1521", while an object or array value makes getAsString throw.
        		if (jobj.get(currKey).isJsonNull())
        			res.Properties.put(currKey, null);
        		else
        			res.Properties.put(currKey, jobj.get(currKey).getAsString());
        	}
        }

        return res;
	}
}
