/*
 * Getter-only view of one card file node, as CiFile implements it, with selector, identifiers,
 * label, content and children.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.List;

public interface ICardFile {

	CardFileSelector asSelector();

	Object getContent();

	String getFileId();

	List<ICardFile> getFiles();

	String getId();

	String getLabel();

	boolean isDirectory();

}
