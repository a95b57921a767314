package de.obvara.html.impl;

import de.obvara.html.IHtmlHandler;

import java.io.IOException;
import java.io.Reader;

/**
 * Common base of HTML parsers: holds the {@link IHtmlHandler} that receives the parse events.
 */
public abstract class AbstractHtmlParser {

	/**
	 * Fixed at construction, so a parser instance always reports to the same handler.
	 */
	private final IHtmlHandler handler;

	protected AbstractHtmlParser(IHtmlHandler handler) {
		super();
		this.handler = handler;
	}

	public IHtmlHandler getHandler() {
		return handler;
	}

	/**
	 * Parse the content of <em>reader</em> and report it to the handler. A failure of the handler
	 * is passed on as the cause of the {@link IOException}.
	 */
	public abstract void parse(Reader reader) throws IOException;

}
