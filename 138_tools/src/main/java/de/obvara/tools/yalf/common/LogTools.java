package de.obvara.tools.yalf.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;
import de.obvara.tools.yalf.api.ILogger;

/**
 * Access to loggers and to the log files of the logging backend.
 */
public class LogTools {

	/**
	 * Copy the current log files into a new dump directory beside them and return it (null if
	 * there are no log files).
	 */
	public static File dumpLogFiles() {
		List<File> files = getActiveLogFiles();
		if (files.isEmpty()) {
			return null;
		}
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
		// The dump directory is made beside the first active log file.
		File dumpDir = new File(files.get(0).getParentFile(), "dump-" + time);
		// mkdirs also returns false if the directory exists, so a second dump in the same
		// millisecond returns null.
		if (!dumpDir.mkdirs()) {
			PACKAGE.Log.warn("can't create log dump directory {}", dumpDir);
			return null;
		}
		for (File file : files) {
			try {
				Files.copy(file.toPath(), new File(dumpDir, file.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				// A file that can't be copied is logged, and the rest are still copied.
				PACKAGE.Log.warn("can't dump log file {}", file, e);
			}
		}
		PACKAGE.Log.info("log files dumped to {}", dumpDir);
		return dumpDir;
	}

	/**
	 * The files the file appenders of the backend are writing to now.
	 */
	protected static List<File> getActiveLogFiles() {
		// Ordered and without duplicates: a file shared by several appenders is listed once.
		Set<File> result = new LinkedHashSet<File>();
		LoggerContext context = HandlerSupport.getLoggerContext();
		if (context == null) {
			return new ArrayList<File>(result);
		}
		for (Logger logger : context.getLoggerList()) {
			for (Iterator<Appender<ILoggingEvent>> it = logger.iteratorForAppenders(); it.hasNext();) {
				Appender<ILoggingEvent> appender = it.next();
				// RollingFileAppender counts as well, being a FileAppender. Paths are made
				// absolute so that the same file compares equal.
				if (appender instanceof FileAppender && ((FileAppender<?>) appender).getFile() != null) {
					result.add(new File(((FileAppender<?>) appender).getFile()).getAbsoluteFile());
				}
			}
		}
		return new ArrayList<File>(result);
	}

	/**
	 * The directory of the log files, or null if logging goes to no file.
	 */
	public static File getLogDirectory() {
		List<File> files = getActiveLogFiles();
		if (files.isEmpty()) {
			return null;
		}
		// If files lie in several directories, only the first one counts.
		return files.get(0).getParentFile();
	}

	/**
	 * The log files: the active ones and the older ones beside them that share their base name.
	 */
	public static List<File> getLogFiles() {
		Set<File> result = new LinkedHashSet<File>();
		for (File active : getActiveLogFiles()) {
			result.add(active);
			String name = active.getName();
			int dot = name.indexOf('.');
			// The base is the name up to the first dot, e.g. "0.0.log" gives "0", so the rolled
			// "0.1.log" matches. Every regular file whose name starts with the base is included.
			String base = dot > 0 ? name.substring(0, dot) : name;
			File[] siblings = active.getParentFile() == null ? null : active.getParentFile().listFiles();
			if (siblings == null) {
				continue;
			}
			for (File sibling : siblings) {
				if (sibling.isFile() && sibling.getName().startsWith(base)) {
					result.add(sibling);
				}
			}
		}
		return new ArrayList<File>(result);
	}

	/**
	 * The logger for <code>clazz</code>; for a <code>PACKAGE</code> class it is named after the
	 * package.
	 */
	public static ILogger getLogger(final Class<?> clazz) {
		// A class named PACKAGE gets the package name, e.g. de.obvara.tools.yalf.common.PACKAGE
		// logs as "de.obvara.tools.yalf.common".
		if ("PACKAGE".equals(clazz.getSimpleName()) && clazz.getPackage() != null) {
			return getLogger(clazz.getPackage().getName());
		}
		return getLogger(clazz.getName());
	}

	/**
	 * The logger named <code>name</code>.
	 */
	public static ILogger getLogger(final String name) {
		// A new wrapper is made on each call.
		return new Slf4jLogger(name);
	}

	private LogTools() {
	}
}
