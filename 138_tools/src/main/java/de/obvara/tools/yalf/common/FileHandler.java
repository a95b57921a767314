package de.obvara.tools.yalf.common;

import java.io.File;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import de.obvara.tools.yalf.handler.IFileHandler;

/**
 * An {@link IFileHandler} that is a logback file appender.
 */
public class FileHandler extends AppenderHandler implements IFileHandler {

	private final File file;

	/**
	 * The file is the active file the appender writes to; it is kept only to be reported.
	 */
	public FileHandler(final Appender<ILoggingEvent> appender, final File file) {
		super(appender);
		this.file = file;
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return "log file " + file;
	}
}
