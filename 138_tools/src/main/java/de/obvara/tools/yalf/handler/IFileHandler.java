package de.obvara.tools.yalf.handler;

import java.io.File;

/**
 * A handler that writes log records to a file.
 */
public interface IFileHandler extends IHandler {

	/**
	 * The file written now.
	 */
	public File getFile();
}
