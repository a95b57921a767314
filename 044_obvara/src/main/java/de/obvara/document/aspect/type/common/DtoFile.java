package de.obvara.document.aspect.type.common;

/**
 * A file (for example an attachment of a document), given by its name.
 */
public class DtoFile {

	/**
	 * Only the name is carried, not the file content.
	 */
	private String name;

	public DtoFile() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
