/*
 * Bundles a list of schemas with TW parameters, database credentials, a tablespace and a continue
 * flag.
 */
package com.caldarix.agent.dal.contracts;

import java.util.List;

public class AddSchemaToTeamWorkParams
{
    public List<Schema> Schemas;
    public TWParams TWParams;
    public DBCredentials DBCredentials;
    public String Tablespace;
    public Boolean IsContinueOnProblemServiceId;
    
}
