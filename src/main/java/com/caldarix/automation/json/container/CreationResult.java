/*
 * Result of creating a project draft: validation errors, draft status, draft content and an
 * optional job id.
 */
package com.caldarix.automation.json.container;

import java.util.List;

public class CreationResult 
{
	public List<ValidationErrors> validationErrors;
	public int draftStatus;
	public ProjectContent projectDraft;
	public Integer jobId;
}
