package de.obvara.tools.yalf.common;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;
import de.obvara.tools.yalf.handler.IHandler;
import de.obvara.tools.yalf.handler.IHandlerFactory;

/**
 * Switches the log records of threads to a handler of their own: while a thread is attached, its
 * records (of all loggers) also go to the handler of the switcher.
 * <p>
 * The handler is created by the handler factory, once or, if "handler per attach" is set, anew
 * for each attach (and closed on the detach).
 */
public class LogSwitcher {

	/**
	 * Lets through the records of the attached threads only.
	 */
	protected class AttachedThreadsFilter extends Filter<ILoggingEvent> {

		@Override
		public FilterReply decide(final ILoggingEvent event) {
			// NEUTRAL leaves the decision to the later filters. Records logged on threads that are
			// not attached are denied.
			return attached.containsKey(Thread.currentThread()) ? FilterReply.NEUTRAL : FilterReply.DENY;
		}
	}

	/**
	 * Attach count per thread, since attaches nest. A concurrent map because the filter reads it
	 * from logging threads without the switcher's lock.
	 */
	private final Map<Thread, Integer> attached = new ConcurrentHashMap<Thread, Integer>();

	private IHandler handler;

	private IHandlerFactory handlerFactory;

	private boolean handlerPerAttach;

	public LogSwitcher() {
		super();
	}

	/**
	 * Attach the current thread: its records go to the handler too, until {@link #detach()}.
	 */
	public synchronized void attach() {
		// If creation fails, only a warning is logged; the thread is still attached, and the next
		// attach tries again.
		if (handler == null && handlerFactory != null) {
			try {
				installHandler(handlerFactory.createHandler());
			} catch (IOException e) {
				PACKAGE.Log.warn("can't create log handler ({})", e.getMessage());
			}
		}
		// The first attach stores 1, each further one adds 1.
		attached.merge(Thread.currentThread(), Integer.valueOf(1), (a, b) -> Integer.valueOf(a.intValue() + 1));
	}

	/**
	 * Detach and close the handler.
	 */
	public synchronized void close() {
		attached.clear();
		uninstallHandler();
	}

	/**
	 * Detach the current thread (an attach nested in another is undone first).
	 */
	public synchronized void detach() {
		Thread thread = Thread.currentThread();
		Integer count = attached.get(thread);
		if (count == null) {
			return;
		}
		if (count.intValue() > 1) {
			attached.put(thread, Integer.valueOf(count.intValue() - 1));
			return;
		}
		attached.remove(thread);
		// A shared handler stays installed while no thread is attached; its filter then denies
		// every record.
		if (handlerPerAttach && attached.isEmpty()) {
			uninstallHandler();
		}
	}

	/**
	 * The handler in use, or null.
	 */
	public synchronized IHandler getHandler() {
		return handler;
	}

	public synchronized IHandlerFactory getHandlerFactory() {
		return handlerFactory;
	}

	/**
	 * Called only from the synchronized methods. The filter is added before the handler reaches
	 * the root logger, so no record of another thread slips through in between.
	 */
	protected void installHandler(final IHandler newHandler) {
		handler = newHandler;
		if (newHandler instanceof AppenderHandler) {
			AttachedThreadsFilter filter = new AttachedThreadsFilter();
			filter.start();
			((AppenderHandler) newHandler).getAppender().addFilter(filter);
		}
		HandlerSupport.addHandler(null, newHandler);
	}

	/**
	 * <code>true</code> if a handler is created for each attach.
	 */
	public synchronized boolean isHandlerPerAttach() {
		return handlerPerAttach;
	}

	/**
	 * Use handlers of <code>factory</code>; unless "handler per attach" is set, the handler is
	 * created now (a handler in use is closed); if that fails, a warning is logged and the
	 * handler is created on the next attach.
	 */
	public synchronized void setHandlerFactory(final IHandlerFactory factory) {
		// A handler in use is closed even if the new factory is the same one.
		uninstallHandler();
		this.handlerFactory = factory;
		if (factory != null && !handlerPerAttach) {
			try {
				installHandler(factory.createHandler());
			} catch (IOException e) {
				PACKAGE.Log.warn("can't create log handler ({})", e.getMessage());
			}
		}
	}

	public synchronized void setHandlerPerAttach(final boolean handlerPerAttach) {
		this.handlerPerAttach = handlerPerAttach;
	}

	/**
	 * Detached from the root logger before it is closed, so logging no longer routes to it once it
	 * is closed.
	 */
	protected void uninstallHandler() {
		if (handler == null) {
			return;
		}
		HandlerSupport.removeHandler(null, handler);
		handler.close();
		handler = null;
	}
}
