package com.caldarix.agent.dal.contracts;

import java.util.Dictionary;
import java.util.List;

public class ProjectMappingPack {

    public List<MappingDetails> Mappinginfo;

    /**
     * This nested class is private, so the list elements cannot be used outside this class.
     * Dictionary is an abstract type, which Gson cannot instantiate without an adapter.
     */
    private class MappingDetails {
        public String SourceProject;
        public String TargetProject;
        public boolean TransferOpenedPacakge;
        public boolean KeepState;
        public Dictionary<String, String> SchemaPair;
    }


}
