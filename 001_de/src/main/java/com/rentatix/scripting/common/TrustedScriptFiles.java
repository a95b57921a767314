/*
 * Keeps the trusted script files in a list and converts it to and from a single string.
 * serializeTrustedScriptFiles writes absolute paths joined by the platform path separator, and
 * parseTrustedScriptFiles makes a File for each token.
 */
package com.rentatix.scripting.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class TrustedScriptFiles {

	public static TrustedScriptFiles parseTrustedScriptFiles(String representation) {
		TrustedScriptFiles trustedFiles  = new TrustedScriptFiles();
		if (representation != null) {
			// StringTokenizer skips empty tokens, so "" or doubled separators add no entries, and
			// a null representation gives an empty list.
			StringTokenizer st = new StringTokenizer(representation, File.pathSeparator);
			while (st.hasMoreTokens()) {
				String path = st.nextToken();
				File dir = new File(path);
				trustedFiles.addFile(dir);
			}
		}
		return trustedFiles;
	}

	/**
	 * The trusted files.
	 */
	private List files = new ArrayList();

	public void addFile(File file) {
		// Duplicates are kept; contains relies on File.equals, which compares paths, so a relative
		// and an absolute form of the same file do not match.
		files.add(file);
	}

	public boolean contains(File file) {
		return getFiles().contains(file);
	}

	public List getFiles() {
		return files;
	}

	public void removeFile(File file) {
		files.remove(file);
	}

	public String serializeTrustedScriptFiles() {
		StringBuilder builder = new StringBuilder();
		for (Iterator iterator = files.iterator(); iterator.hasNext();) {
			File file = (File) iterator.next();
			// Absolute paths are written, so relative entries come back absolute after a store and
			// restore.
			builder.append(file.getAbsolutePath());
			if (iterator.hasNext()) {
				builder.append(File.pathSeparatorChar);
			}
		}
		return builder.toString();
	}

}
