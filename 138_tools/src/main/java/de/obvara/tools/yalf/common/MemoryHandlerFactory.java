package de.obvara.tools.yalf.common;

import java.io.IOException;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.CyclicBufferAppender;
import de.obvara.tools.yalf.handler.IHandler;
import de.obvara.tools.yalf.handler.IMemoryHandlerFactory;

/**
 * The {@link IMemoryHandlerFactory} of the logback backend: a cyclic buffer appender per handler.
 */
public class MemoryHandlerFactory implements IMemoryHandlerFactory {

	private String pattern = FileHandlerFactory.DEFAULT_PATTERN;

	private int size = 1000;

	public MemoryHandlerFactory() {
		super();
	}

	@Override
	public IHandler createHandler() throws IOException {
		LoggerContext context = HandlerSupport.getLoggerContext();
		if (context == null) {
			throw new IOException("the logging backend keeps no records in memory");
		}
		CyclicBufferAppender<ILoggingEvent> appender = new CyclicBufferAppender<ILoggingEvent>();
		appender.setContext(context);
		// Every memory appender gets the same name "memory".
		appender.setName("memory");
		// The size is set before start, because start allocates the buffer of that size.
		appender.setMaxSize(size);
		appender.start();
		PatternLayout layout = new PatternLayout();
		layout.setContext(context);
		// A null pattern falls back to the default of the file handlers.
		layout.setPattern(pattern == null ? FileHandlerFactory.DEFAULT_PATTERN : pattern);
		layout.start();
		return new MemoryHandler(appender, layout);
	}

	@Override
	public String getPattern() {
		return pattern;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public void setPattern(final String pattern) {
		this.pattern = pattern;
	}

	@Override
	public void setSize(final int size) {
		// Sizes below 1 become 1.
		this.size = Math.max(1, size);
	}
}
