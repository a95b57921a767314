package com.rentatix.tools.deprecated;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A file type for file dialogs: a label and a growing list of file name extensions.
 */
public class FileExtension implements IFileExtension {

	private final List<String> extensions = new ArrayList<>();

	private final String label;

	public FileExtension(String label) {
		super();
		this.label = label;
	}

	/**
	 * Adds each extension of <code>newExtensions</code> not yet held, in order.
	 */
	public void addAllExtensions(Collection<String> newExtensions) {
		for (String extension : newExtensions) {
			addExtension(extension);
		}
	}

	/**
	 * Adds <code>extension</code> (without the dot) unless it is already held.
	 */
	public void addExtension(String extension) {
		// Null is ignored. Duplicates are found with equals, so "PDF" and "pdf" are both kept.
		if (extension != null && !extensions.contains(extension)) {
			extensions.add(extension);
		}
	}

	@Override
	public List<String> getExtensions() {
		// Returns the live list. Callers adding to it directly bypass the duplicate check.
		return extensions;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label + " " + extensions;
	}
}
