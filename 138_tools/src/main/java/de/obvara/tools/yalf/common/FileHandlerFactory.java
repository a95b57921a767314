package de.obvara.tools.yalf.common;

import java.io.File;
import java.io.IOException;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.yalf.handler.IFileHandlerFactory;
import de.obvara.tools.yalf.handler.IHandler;

/**
 * The {@link IFileHandlerFactory} of the logback backend: a (rolling) file appender per handler.
 */
public class FileHandlerFactory implements IFileHandlerFactory {

	/** The layout pattern used when none is set. */
	public static final String DEFAULT_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%thread] %logger - %msg%n";

	/**
	 * The number of files in all: the active one and count - 1 rolled ones. Never below 1.
	 */
	private int count = 1;

	/**
	 * %u and %g are replaced in createHandler; "${...}" parts are expanded first by
	 * expandFilename.
	 */
	private String filename = "%u.%g.log";

	/**
	 * The size in bytes that triggers rolling; 0 means no rolling.
	 */
	private int limit;

	private String pattern = DEFAULT_PATTERN;

	private IStringEvaluator templateEvaluator;

	public FileHandlerFactory() {
		super();
	}

	@Override
	public IHandler createHandler() throws IOException {
		LoggerContext context = HandlerSupport.getLoggerContext();
		if (context == null) {
			throw new IOException("the logging backend writes no files");
		}
		String name = expandFilename();
		// Both %u and %g become 0 for the file written now, so "%u.%g.log" gives "0.0.log" in the
		// log directory.
		File activeFile = resolve(name.replace("%u", "0").replace("%g", "0"));
		File parent = activeFile.getParentFile();
		// Missing parent directories are made first; if that fails, no appender is built.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("can't create log directory " + parent);
		}
		PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(context);
		// A null pattern falls back to DEFAULT_PATTERN.
		encoder.setPattern(pattern == null ? DEFAULT_PATTERN : pattern);
		encoder.start();
		FileAppender<ILoggingEvent> appender;
		// Rolling needs both a limit and more than one file. With count 1 the limit is ignored and
		// the plain appender never rolls.
		if (limit > 0 && count > 1) {
			RollingFileAppender<ILoggingEvent> rolling = new RollingFileAppender<ILoggingEvent>();
			rolling.setContext(context);
			FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
			rollingPolicy.setContext(context);
			rollingPolicy.setParent(rolling);
			String rolledName = name.replace("%u", "0");
			// The rolled files take the index where %g was, e.g. with count 3, "%u.%g.log" rolls
			// to "0.1.log" and "0.2.log". Without %g the index is appended, so "app.log" rolls to
			// "app.log.1".
			rolledName = rolledName.contains("%g") ? rolledName.replace("%g", "%i") : rolledName + ".%i";
			rollingPolicy.setFileNamePattern(resolve(rolledName).getPath());
			rollingPolicy.setMinIndex(1);
			rollingPolicy.setMaxIndex(count - 1);
			SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
			triggeringPolicy.setContext(context);
			triggeringPolicy.setMaxFileSize(new FileSize(limit));
			rolling.setRollingPolicy(rollingPolicy);
			rolling.setTriggeringPolicy(triggeringPolicy);
			rolling.setFile(activeFile.getPath());
			// The policies are started before the appender, which checks them when it starts.
			rollingPolicy.start();
			triggeringPolicy.start();
			appender = rolling;
		} else {
			appender = new FileAppender<ILoggingEvent>();
			appender.setContext(context);
			appender.setFile(activeFile.getPath());
		}
		appender.setName("file " + activeFile.getPath());
		appender.setEncoder(encoder);
		appender.start();
		// Logback reports a failed start only as status and does not throw, so the failure is
		// turned into an IOException here.
		if (!appender.isStarted()) {
			throw new IOException("can't open log file " + activeFile);
		}
		return new FileHandler(appender, activeFile);
	}

	/**
	 * Only names containing "${" go to the evaluator. Without an evaluator the name is used as it
	 * stands, "${" included. A null name is returned as null. Any exception from the evaluation
	 * becomes an IOException.
	 */
	protected String expandFilename() throws IOException {
		String name = filename;
		if (templateEvaluator != null && name != null && name.contains("${")) {
			try {
				Object expanded = templateEvaluator.evaluate(name, Args.create());
				name = String.valueOf(expanded);
			} catch (Exception e) {
				throw new IOException("can't expand log file name '" + filename + "'", e);
			}
		}
		return name;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	@Override
	public String getPattern() {
		return pattern;
	}

	@Override
	public IStringEvaluator getTemplateEvaluator() {
		return templateEvaluator;
	}

	/**
	 * Absolute names are kept. Relative ones go into the directory of the first active log file of
	 * the backend, or into the working directory if there is none.
	 */
	protected File resolve(final String name) {
		File file = new File(name);
		if (file.isAbsolute()) {
			return file;
		}
		File dir = LogTools.getLogDirectory();
		return dir == null ? file.getAbsoluteFile() : new File(dir, name);
	}

	@Override
	public void setCount(final int count) {
		this.count = Math.max(1, count);
	}

	@Override
	public void setFilename(final String filename) {
		this.filename = filename;
	}

	@Override
	public void setLimit(final int limit) {
		// Negative limits become 0, i.e. no rolling.
		this.limit = Math.max(0, limit);
	}

	@Override
	public void setPattern(final String pattern) {
		this.pattern = pattern;
	}

	@Override
	public void setTemplateEvaluator(final IStringEvaluator templateEvaluator) {
		this.templateEvaluator = templateEvaluator;
	}
}
