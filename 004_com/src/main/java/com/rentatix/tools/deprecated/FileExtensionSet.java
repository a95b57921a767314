package com.rentatix.tools.deprecated;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered set of file types ({@link IFileExtension}) for file dialogs.
 */
public class FileExtensionSet implements IFileExtensionSet {

	private final List<IFileExtension> fileExtensions = new ArrayList<>();

	public FileExtensionSet() {
		super();
	}

	/**
	 * Appends the file type <code>extension</code>.
	 */
	public void addExtension(IFileExtension extension) {
		// Unlike extensions, file types are not checked for duplicates.
		fileExtensions.add(extension);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getFileExtensions() {
		return fileExtensions;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getFileExtensionStrings() {
		List<String> result = new ArrayList<>();
		for (IFileExtension fileExtension : fileExtensions) {
			for (String extension : fileExtension.getExtensions()) {
				// An extension found in several file types appears once, at its first position.
				// Types [pdf] and [txt, pdf] give [pdf, txt].
				if (!result.contains(extension)) {
					result.add(extension);
				}
			}
		}
		return result;
	}
}
