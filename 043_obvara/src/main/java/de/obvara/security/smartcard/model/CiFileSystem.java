/*
 * Wraps a root CiFile with the default empty id and resolves slash-separated id paths from it;
 * add, remove and setFiles go straight to that root.
 */
package de.obvara.security.smartcard.model;

import java.util.List;

public class CiFileSystem implements ICardFileSystem {

	public static final String SEPARATOR = "/";

	private CiFile root = new CiFile();

	public CiFileSystem() {
		super();
	}

	public void addFile(CiFile file) {
		root.addFile(file);
	}

	@Override
	public CiFile getRoot() {
		return root;
	}

	@Override
	public CiFile lookupFile(String idPath) {
		if (idPath == null) {
			return null;
		}
		String[] segments = idPath.split(SEPARATOR);
		CiFile current = root;
		// Each segment is searched in the whole subtree below the previous match, not only among
		// direct children; any unmatched segment gives null.
		for (String segment : segments) {
			current = current.findFile(segment);
			if (current == null) {
				return null;
			}
		}
		return current;
	}

	public void removeFile(CiFile file) {
		root.removeFile(file);
	}

	public void setFiles(List<CiFile> files) {
		root.setFiles(files);
	}
}
