package com.caldarix.agent.dal.contracts;

import com.google.gson.annotations.SerializedName;

/**
 * SID and SERVICE_NAME each carry an integer key, and Gson reads and writes them as "0" and "1".
 */
public enum ServiceInstanceIdentification {
	@SerializedName("0")
	SID(0),
	@SerializedName("1")
	SERVICE_NAME(1),
	;
	
	 /**
	  * value() returns the constant's name, not its key, and fromValue expects that name, so "SID"
	  * works but "0" throws.
	  */
	 public String value() {
	        return name();
	 }

	 public static ServiceInstanceIdentification fromValue(String v) {
	        return valueOf(v);
	 }
	 
	ServiceInstanceIdentification(int n) {
		this.key = n;
	}
	private int key;
	
	
	/**
	 * Find an enum by abbr.
	 * 
	 * @param abbr
	 * @return ServiceInstanceIdentification
	 */
	public static ServiceInstanceIdentification findByAbbr(int abbr) {
        for(ServiceInstanceIdentification v : values()) {
            if( v.key == abbr) {
                return v;
            }
        }

        // An unmatched key such as 2 gives null.
        return null;
    }
}
