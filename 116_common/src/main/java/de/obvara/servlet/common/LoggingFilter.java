/*
 * Wraps each request in a per-filter logging scope. init copies init parameters into a file
 * handler factory and a LogSwitcher, then builds this filter's logger. doFilter attaches the
 * switcher, publishes the logger as the request attribute "logger", runs the chain, and detaches
 * in every case. Errors are logged, log files are dumped through LogTools, and the exception is
 * rethrown. Template strings such as file names are resolved by an evaluator that combines this
 * filter's "context" and "config" resolvers with the global ExpressionEvaluator. init must run
 * first, because most methods read config.
 */
package de.obvara.servlet.common;

import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.file.FileDumpTools;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.api.Yalf;
import de.obvara.tools.yalf.common.LogSwitcher;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.tools.yalf.handler.IFileHandler;
import de.obvara.tools.yalf.handler.IFileHandlerFactory;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class LoggingFilter implements Filter {

	private FilterConfig config;

	private static String DEFAULT_FILENAME = "${context.id}.%u.%g.log"; //$NON-NLS-1$

	private ILogger logger;

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Built lazily by getTemplateEvaluator and cached, so the resolvers capture whatever config
	 * was set when it was first requested.
	 */
	private IStringEvaluator templateEvaluator;

	/**
	 * Shared by all requests; attach and detach bracket each doFilter call, and destroy closes it.
	 */
	private LogSwitcher switcher = new LogSwitcher();

	/**
	 * Obtained from the Yalf registry when the instance is created, so the constructor can already
	 * set defaults on it.
	 */
	private IFileHandlerFactory fileHandlerFactory = (IFileHandlerFactory) Yalf
			.get().getFactory(IFileHandler.class);

	private FileDumpTools fileDumpHandlerFactory;

	/**
	 * Sets default file name, log pattern and dump directory templates, which the init parameters
	 * may later override.
	 */
	public LoggingFilter() {
		super();
		fileHandlerFactory.setFilename("${container.id}.%u.%g.log"); //$NON-NLS-1$
		fileHandlerFactory
				.setPattern("[%d{yyyy.MM.dd-HH:mm:ss.SSS}][%.-1p][%-20.20c{20}][%-15.15t][%X] %msg%n%rEx"); //$NON-NLS-1$
		fileDumpHandlerFactory = new FileDumpTools();
		fileDumpHandlerFactory
				.setDirectoryName("${container.id}.dumplog.${system.uniquetime:d}");
	}

	/**
	 * Registers resolvers under "context" and "config". It reads config, so it only works after
	 * init has stored it.
	 */
	protected MapResolver createExpressionEvaluator() {
		MapResolver resolver = new MapResolver(true);
		resolver.put("context", new ServletContextResolver(
				config.getServletContext()));
		resolver.put("config", new FilterResolver(this, getConfig()));
		return resolver;
	}

	protected IStringEvaluator createTemplateEvaluator() {
		// Evaluators are passed in order, with this filter's resolvers listed before the global
		// ExpressionEvaluator.
		return TaggedStringEvaluator.decorate(new IStringEvaluator[] {
				createExpressionEvaluator(), ExpressionEvaluator.get() });
	}

	public void destroy() {
		getLogger().log(Level.INFO, getLogPrefix() + " destroy"); //$NON-NLS-1$
		if (getSwitcher() != null) {
			getSwitcher().close();
		}
	}

	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain filterChain) throws IOException, ServletException {
		String key = ((HttpServletRequest) req).getPathInfo();
		try {
			// Attach happens inside the try, so the finally block detaches and clears the
			// attribute even when the chain throws.
			switcher.attach();
			ServletTools.setRequestAttribute("logger", getLogger());
			getLogger().log(Level.DEBUG,
					getLogPrefix() + " invoke '" + key + "' before");
			filterChain.doFilter(req, resp);
		} catch (Exception e) {
			// handleError always rethrows, so the after message in finally is logged on both
			// success and failure.
			handleError(req, e);
		} finally {
			getLogger().log(Level.DEBUG,
					getLogPrefix() + " invoke '" + key + "' after");
			ServletTools.setRequestAttribute("logger", null);
			switcher.detach();
		}
	}

	public FilterConfig getConfig() {
		return config;
	}

	/**
	 * Joins the servlet context name and filter name with a dot; context "shop" and filter "log"
	 * give "shop.log".
	 */
	protected String getDefaultName() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(config.getServletContext().getServletContextName());
		buffer.append(".");
		buffer.append(config.getFilterName());
		return buffer.toString();
	}

	public String getFileDumpHandlerDirName() {
		return fileDumpHandlerFactory.getDirectoryName();
	}

	public int getFileHandlerCount() {
		return fileHandlerFactory.getCount();
	}

	public String getFileHandlerFileName() {
		return fileHandlerFactory.getFilename();
	}

	public int getFileHandlerLimit() {
		return fileHandlerFactory.getLimit();
	}

	protected ILogger getLogger() {
		// Before init sets a logger, calls fall back to the package logger.
		if (logger == null) {
			return Log;
		}
		return logger;
	}

	protected String getLogPrefix() {
		return "filter '" + config.getFilterName() + "' statistics";
	}

	public LogSwitcher getSwitcher() {
		return switcher;
	}

	public IStringEvaluator getTemplateEvaluator() {
		if (templateEvaluator == null) {
			templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

	protected void handleError(ServletRequest req, Exception e)
			throws IOException, ServletException {
		String key = ((HttpServletRequest) req).getPathInfo();
		getLogger().log(Level.WARN,
				getLogPrefix() + " invoke '" + key + "' error", e);
		// Log files are dumped before the exception is rethrown.
		LogTools.dumpLogFiles();
		// IOException, ServletException and RuntimeException keep their type so callers see the
		// original failure; any other checked exception is wrapped in a ServletException.
		if (e instanceof IOException) {
			throw (IOException) e;
		}
		if (e instanceof ServletException) {
			throw (ServletException) e;
		}
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		throw new ServletException(e);
	}

	public void init(FilterConfig config) throws ServletException {
		// Stored first, because getTemplateEvaluator below builds resolvers that read config.
		this.config = config;

		// Each setting uses its current value as the default, so a missing or unconvertible
		// parameter keeps the constructor default.
		setLogPerRequest(Converter.asBoolean(config
				.getInitParameter("logPerRequest"), isLogPerRequest()));
		setFileHandlerFileName(config.getInitParameter("filename")); //$NON-NLS-1$
		setFileHandlerLimit(Converter.asInteger(
				config.getInitParameter("limit"), getFileHandlerLimit())); //$NON-NLS-1$
		setFileHandlerCount(Converter.asInteger(config
				.getInitParameter("count"), getFileHandlerCount())); //$NON-NLS-1$

		// Both factories get the same cached evaluator instance.
		fileHandlerFactory.setTemplateEvaluator(getTemplateEvaluator());
		fileDumpHandlerFactory.setTemplateEvaluator(getTemplateEvaluator());

		switcher.setHandlerFactory(fileHandlerFactory);

		// Set last, so earlier log calls in init go to the package logger.
		setLogger(LogTools.getLogger(getDefaultName()));

		getLogger().log(Level.INFO, getLogPrefix() + " initialized"); //$NON-NLS-1$
	}

	public boolean isLogPerRequest() {
		return switcher.isHandlerPerAttach();
	}

	public void setFileDumpHandlerDirName(String dirName) {
		fileDumpHandlerFactory.setDirectoryName(dirName);
	}

	public void setFileHandlerCount(int count) {
		fileHandlerFactory.setCount(count);
	}

	public void setFileHandlerFileName(String filename) {
		// A null or empty name restores the default template instead of clearing it.
		if (StringTools.isEmpty(filename)) {
			fileHandlerFactory
					.setFilename("${container.id}.%u.%g.log"); //$NON-NLS-1$

		} else {
			fileHandlerFactory.setFilename(filename);
		}
	}

	public void setFileHandlerLimit(int limit) {
		fileHandlerFactory.setLimit(limit);
	}

	protected void setLogger(ILogger logger) {
		this.logger = logger;
	}

	public void setLogPerRequest(boolean logPerRequest) {
		switcher.setHandlerPerAttach(logPerRequest);
	}
}
