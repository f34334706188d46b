package com.caldarix.agent.dal.contracts;

import java.util.List;
import java.util.Map;

public class ProjectMappingPack {

    public List<MappingDetails> Mappinginfo;

    /**
     * This nested class is private, so the list elements cannot be used outside this class.
     */
    private class MappingDetails {
        public String SourceProject;
        public String TargetProject;
        public boolean TransferOpenedPacakge;
        public boolean KeepState;
        public Map<String, String> SchemaPair;
    }


}
