/*
 * Holds a document's attachments as a JSON aspect. Callers add DtoFile entries one at a time with
 * addFile or replace the whole list with setFiles, and getFiles returns the field itself rather
 * than a copy.
 */
package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.common.CommonAspect;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates documents attachments.
 */
public class AttachmentsAspect extends CommonAspect {

	/**
	 * Starts empty so addFile works without a prior setFiles; after setFiles, additions go into
	 * the list the caller passed in.
	 */
	private List<DtoFile> files = new ArrayList<>();

	public AttachmentsAspect(CommonAspectType type, IDocument document) {
		super(type, document);
	}

	public void addFile(DtoFile file) {
		files.add(file);
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	public List<DtoFile> getFiles() {
		return files;
	}

	public void setFiles(List<DtoFile> files) {
		this.files = files;
	}
}
