/*
 * List of project-to-project mappings, each with flags for moving opened packages and keeping
 * state, plus source-to-target schema pairs.
 */
package com.caldarix.agent.dal.contracts;

import java.util.List;

public class ProjectMappingInfo {

    public List<MappingDetails> Mappinginfo;

    /**
     * Inner (non-static) class, so creating one directly in code needs an enclosing
     * ProjectMappingInfo instance; the same holds for SchemaMappingDetails.
     */
    public class MappingDetails {
        public String SourceProject;
        public String TargetProject;
        public boolean TransferOpenedPackage;
        public boolean KeepState;
        public List<SchemaMappingDetails> SchemaMappings;
    }

    public class SchemaMappingDetails {
        public String SourceSchema;
        public String TargetSchema;
    }
}
