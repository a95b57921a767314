package de.obvara.tools.yalf.common;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.CyclicBufferAppender;
import de.obvara.tools.yalf.handler.IMemoryHandler;

/**
 * An {@link IMemoryHandler} that is a logback cyclic buffer appender.
 */
public class MemoryHandler extends AppenderHandler implements IMemoryHandler {

	private final CyclicBufferAppender<ILoggingEvent> buffer;

	private final PatternLayout layout;

	public MemoryHandler(final CyclicBufferAppender<ILoggingEvent> buffer, final PatternLayout layout) {
		super(buffer);
		this.buffer = buffer;
		this.layout = layout;
	}

	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder();
		// get(0) is the oldest event kept, so the text runs oldest first.
		int length = buffer.getLength();
		for (int i = 0; i < length; i++) {
			sb.append(layout.doLayout(buffer.get(i)));
		}
		return sb.toString();
	}
}
