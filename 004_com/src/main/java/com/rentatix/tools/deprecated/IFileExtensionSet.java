package com.rentatix.tools.deprecated;

import java.util.List;

/**
 * An ordered set of {@link IFileExtension} file types, as offered by a file dialog.
 */
public interface IFileExtensionSet {

	/**
	 * The file types in the order they were added (a list of {@link IFileExtension}).
	 */
	@SuppressWarnings("rawtypes")
	public List getFileExtensions();

	/**
	 * All file name extensions of all file types, in order, each once (a list of String).
	 */
	@SuppressWarnings("rawtypes")
	public List getFileExtensionStrings();
}
