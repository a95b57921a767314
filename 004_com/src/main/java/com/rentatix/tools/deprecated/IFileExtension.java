package com.rentatix.tools.deprecated;

import java.util.List;

/**
 * A file type for file dialogs: a label and the file name extensions (without the dot) of the
 * type.
 */
public interface IFileExtension {

	/**
	 * The file name extensions of this type, without the leading dot.
	 */
	public List<String> getExtensions();

	/**
	 * The text shown for this type in a file dialog.
	 */
	public String getLabel();
}
