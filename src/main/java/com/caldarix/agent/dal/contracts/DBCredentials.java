/*
 * Carries database login data as public fields. Port and IsPasswordRequired are primitives that
 * default to 0 and false, while FlowId and EnvTypeId may be null.
 */
package com.caldarix.agent.dal.contracts;

public class DBCredentials {
   
   public  String Host;
   public  int Port;
   public  String User;
   public  String Password;
   public  ServiceInstanceIdentification ServiceInstanceIdentification;
   public  String InstanceName;
   public  Integer FlowId;
   public  boolean IsPasswordRequired;
   public String ServerInstance;
   public  String DbName;
   public  Integer EnvTypeId;

}
