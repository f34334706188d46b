/*
 * Holds source and target project names plus three option values, all kept as strings rather than
 * booleans or enums.
 */
package com.caldarix.agent.dal.contracts;

public class ProjectsSharingRequest {
	public String SourceProj;
	public String TargetProj;

	public String SchemaMapping;

	public String TransferOpenedPkg;

	/**
	 * KeepState is the field behind getStateOnTarget and setStateOnTarget, and TransferOpenedPkg
	 * backs the TransferOpenPackage accessors.
	 */
	public String KeepState;

	public String getSourceProj(){return SourceProj;}
	public String getTargetProject(){return TargetProj;}
	public String getSchemaMapping() {return SchemaMapping; }
	public String getStateOnTarget() {return KeepState; }
	public String getTransferOpenPackage() {return TransferOpenedPkg; }

	public void setSoureProject(String sourceProj) {SourceProj = sourceProj; }

	public void setTargetProject(String targetProj) {TargetProj = targetProj; }

	public void setSchemaMap(String schemaMapping) {SchemaMapping = schemaMapping; }

	public void setStateOnTarget(String stateOnTarget) {KeepState = stateOnTarget; }

	public void setTransferOpenedPackage(String transferOpenedPackage) {TransferOpenedPkg = transferOpenedPackage; }
}
