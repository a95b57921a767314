/*
 * Decorator that wraps services in LoggingService, which logs each init, destroy and invoke step
 * and routes logging through a shared LogSwitcher for the length of each call. When an invocation
 * fails it also logs the request's "document" argument and its attachments to the package logger
 * and calls LogTools.dumpLogFiles before rethrowing. Configuration attributes set the file handler
 * name template, limit and count, the dump directory name and whether logging is per request.
 * initDecorator gives the handler factory and dump tools the decorator's template evaluator and
 * hands the factory to the switcher, and destroyDecorator closes the switcher.
 */
package de.obvara.service.common;

import de.obvara.service.api.IDecoratorConfig;
import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.attachment.Attachment;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterTools;
import de.obvara.tools.file.FileDumpTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.api.Yalf;
import de.obvara.tools.yalf.common.LogSwitcher;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.tools.yalf.handler.IFileHandler;
import de.obvara.tools.yalf.handler.IFileHandlerFactory;

import java.io.File;

/**
 * A decorator that can be used to add logging features to arbitrary services.
 * 
 */
public class LoggingDecorator extends CommonDecorator {
	/**
	 * Package-level logger that receives the dump entries; lifecycle messages go to the container
	 * logger from getLogger.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * An inner class, so its hooks share the enclosing decorator's switcher, logger and prefix
	 * across every service it wraps.
	 */
	protected class LoggingService extends DecoratedService {

		public LoggingService(final IService service) {
			super(service);
		}

		@Override
		protected void destroyAfter() throws ServiceException {
			super.destroyAfter();
			getLogger().log(Level.INFO, getLogPrefix() + " destroy after");
		}

		@Override
		protected void destroyBefore() throws ServiceException {
			// The switcher is attached before logging so the "before" message already goes to the
			// switched handler.
			switcher.attach();
			getLogger().log(Level.INFO, getLogPrefix() + " destroy before");
			super.destroyBefore();
		}

		@Override
		protected void destroyError(final Throwable exception)
				throws ServiceException {
			getLogger().log(Level.WARN, getLogPrefix() + " destroy error");
			super.destroyError(exception);
		}

		@Override
		protected void destroyFinally() {
			// Detaches in reverse order of attach: ServiceContext first, then the switcher.
			super.destroyFinally();
			switcher.detach();
		}

		@Override
		protected void initAfter(final IServiceConfig config)
				throws ServiceException {
			super.initAfter(config);
			getLogger().log(Level.INFO, getLogPrefix() + " init after");
		}

		@Override
		protected void initBefore(final IServiceConfig config)
				throws ServiceException {
			switcher.attach();
			getLogger().log(Level.INFO, getLogPrefix() + " init before");
			super.initBefore(config);
		}

		@Override
		protected void initError(final IServiceConfig config,
				final Throwable exception) throws ServiceException {
			getLogger().log(Level.WARN, getLogPrefix() + " init error");
			super.initError(config, exception);
		}

		@Override
		protected void initFinally(final IServiceConfig config) {
			super.initFinally(config);
			switcher.detach();
		}

		@Override
		protected IServiceResponse invokeAfter(final IServiceRequest request,
				final IServiceResponse response) {
			getLogger().log(
					Level.DEBUG,
					getLogPrefix() + " invoke '" + request.getName()
							+ "' after");
			return response;
		}

		@Override
		protected void invokeBefore(final IServiceRequest request,
				final IServiceResponse response) throws ServiceBreakException,
				ServiceException {
			// Unlike init and destroy, here the context is attached before the switcher, and the
			// container logger is then published to ServiceContext for the duration of the
			// invocation.
			super.invokeBefore(request, response);
			switcher.attach();
			ServiceContext.setLogger(getLogger());
			getLogger().log(
					Level.DEBUG,
					getLogPrefix() + " invoke '" + request.getName()
							+ "' before");
		}

		@Override
		protected void invokeError(final IServiceRequest request,
				final IServiceResponse response, final Throwable exception)
				throws ServiceException {
			getLogger().log(
					Level.WARN,
					getLogPrefix() + " invoke '" + request.getName()
							+ "' error", exception);
			// Dumping happens after the failure is logged and before super rethrows, so the
			// exception still reaches the caller after the dump.
			final IArgs args = request.getArgs();
			final Object document = args.get("document");
			Log.log(Level.WARN, "service document dump created", document);
			try {
				// "attachments" is converted to a collection of objects, and each one is logged
				// separately; if it can't be converted, this step is skipped and the remaining
				// dumps still run.
				for (Object attachment1 : ConverterTools.convertAll(
						args.get("attachments"), Object.class)) {
					Log.log(Level.WARN, "service attachment dump created",
							attachment1);
				}
			} catch (ConversionException e) {
				// ignore
			}
			// Attachments known to AttachmentTools are logged in addition to those taken from the
			// arguments.
			for (final Attachment attachment : AttachmentTools.getAttachments()) {
				Log.log(Level.WARN, "service attachment dump created",
						attachment);
			}
			LogTools.dumpLogFiles();
			// throw exception again
			super.invokeError(request, response, exception);
		}

		@Override
		protected void invokeFinally(final IServiceRequest request) {
			super.invokeFinally(request);
			// Clears the logger set in invokeBefore; the switcher is detached last.
			ServiceContext.setLogger(null);
			switcher.detach();
		}

	}

	/**
	 * One switcher serves every service this decorator wraps; destroyDecorator closes it.
	 */
	private final LogSwitcher switcher = new LogSwitcher();

	private IFileHandlerFactory fileHandlerFactory;

	private FileDumpTools fileDumpHandlerFactory;

	public LoggingDecorator() {
		super();
		// Defaults are set here and kept unless configure supplies the matching attribute; the
		// ${...} placeholders are left for the template evaluator set in initDecorator.
		fileHandlerFactory = (IFileHandlerFactory) Yalf.get().getFactory(
				IFileHandler.class);
		fileHandlerFactory.setFilename("${container.id}.%u.%g.log");
		fileHandlerFactory.setPattern("[%d{yyyy.MM.dd-HH:mm:ss.SSS}][%.-1p][%-20.20c{20}][%-15.15t][%X] %msg%n%rEx");
		fileDumpHandlerFactory = new FileDumpTools();
		fileDumpHandlerFactory
				.setDirectoryName("${container.id}.dumplog.${system.uniquetime:d}");
	}

	@Override
	public void configure(final IElement element) throws ConfigurationException {
		super.configure(element);
		// Each lookup passes the current value as its default, so an absent attribute keeps the
		// constructor default or an earlier setting.
		setLogPerRequest(ElementTools.getBoolean(getElement(),
				"logPerRequest", isLogPerRequest()));
		setFileHandlerFileName(getElement().attributeValue("filename",
				getFileHandlerFileName()));
		setFileDumpHandlerDirName(getElement().attributeValue("dumpDir",
				getFileDumpHandlerDirName()));
		setFileHandlerLimit(ElementTools
				.getInt(getElement(), "limit", getFileHandlerLimit()));
		setFileHandlerCount(ElementTools
				.getInt(getElement(), "count", getFileHandlerCount()));

	}

	@Override
	protected IService createService(final IService service) {
		return new LoggingService(service);
	}

	@Override
	public void destroyDecorator() throws ServiceException {
		try {
			super.destroyDecorator();
		} finally {
			// Closed in finally so the switcher is released even if the superclass teardown
			// throws.
			switcher.close();
		}
	}

	public File getFileDumpHandlerDirectory() {
		return fileDumpHandlerFactory.getDirectory();
	}

	public String getFileDumpHandlerDirName() {
		return fileDumpHandlerFactory.getDirectoryName();
	}

	public int getFileHandlerCount() {
		return fileHandlerFactory.getCount();
	}

	public File getFileHandlerFile() {
		// Null until the switcher holds a handler; the cast assumes the handler came from the file
		// handler factory set in initDecorator.
		if (switcher.getHandler() == null) {
			return null;
		}
		return ((IFileHandler) switcher.getHandler()).getFile();
	}

	public String getFileHandlerFileName() {
		return fileHandlerFactory.getFilename();
	}

	public int getFileHandlerLimit() {
		return fileHandlerFactory.getLimit();
	}

	protected ILogger getLogger() {
		// Before initDecorator supplies a config, a fixed logger name is used so the hooks can
		// still log.
		if (getDecoratorConfig() == null) {
			return LogTools.getLogger("<service logging>");
		}
		return LogTools.getLogger(getDecoratorConfig().getServiceContainer()
				.getId());
	}

	protected String getLogPrefix() {
		if (getDecoratorConfig() == null) {
			return "service logging";
		}
		// Example: decorator id "log1" in container "orders" gives "service logging log1:orders".
		return "service logging " + getDecoratorConfig().getId() + ":"
				+ getDecoratorConfig().getServiceContainer().getId();
	}

	@Override
	public void initDecorator(final IDecoratorConfig config)
			throws ServiceException {
		super.initDecorator(config);
		// A failure here is only logged as a warning, so initialization goes on, but the switcher
		// may be left without the handler factory.
		try {
			fileHandlerFactory.setTemplateEvaluator(getTemplateEvaluator());
			fileDumpHandlerFactory.setTemplateEvaluator(getTemplateEvaluator());
			switcher.setHandlerFactory(fileHandlerFactory);
		} catch (final Exception exception) {
			getLogger().log(
					Level.WARN,
					getLogPrefix() + " can't create log file '"
							+ getFileHandlerFileName() + "' (" + exception
							+ ")");
		}
	}

	public boolean isLogPerRequest() {
		// The per-request flag is the switcher's handler-per-attach setting, and the hooks attach
		// once per init, destroy or invoke call.
		return switcher.isHandlerPerAttach();
	}

	@Override
	public void serialize(final IElement element)
			throws ElementSerializationException {
		super.serialize(element);
		element.setAttributeValue("filename", getFileHandlerFileName());
		element.setAttributeValue("limit", "" + getFileHandlerLimit());
		element.setAttributeValue("count", "" + getFileHandlerCount());
		element.setAttributeValue("logPerRequest",
				String.valueOf(isLogPerRequest()));
	}

	public void setFileDumpHandlerDirName(final String dirName) {
		fileDumpHandlerFactory.setDirectoryName(dirName);
	}

	public void setFileHandlerCount(final int count) {
		fileHandlerFactory.setCount(count);
	}

	public void setFileHandlerFileName(final String filename) {
		// An empty name restores the default template instead of clearing it, so filename=""
		// yields the same file name as leaving the attribute out.
		if (StringTools.isEmpty(filename)) {
			fileHandlerFactory.setFilename("${container.id}.%u.%g.log");
		} else {
			fileHandlerFactory.setFilename(filename);
		}
	}

	public void setFileHandlerLimit(final int limit) {
		fileHandlerFactory.setLimit(limit);
	}

	public void setLogPerRequest(final boolean logPerRequest) {
		switcher.setHandlerPerAttach(logPerRequest);
	}

}
