package de.obvara.tools.dom;

import de.obvara.tools.yalf.api.ILogger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A SAX {@link ErrorHandler} that logs warnings and errors and stops on fatal
 * errors.
 */
public class LoggingErrorHandler implements ErrorHandler {

	private final ILogger log;

	public LoggingErrorHandler(ILogger log) {
		super();
		this.log = log;
	}

	protected String describe(SAXParseException exception) {
		return "line " + exception.getLineNumber() + ", column " //$NON-NLS-1$ //$NON-NLS-2$
				+ exception.getColumnNumber() + ": " + exception.getMessage(); //$NON-NLS-1$
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		log.warn("XML error at " + describe(exception)); //$NON-NLS-1$
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		log.error("XML fatal error at " + describe(exception)); //$NON-NLS-1$
		throw exception;
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		log.debug("XML warning at " + describe(exception)); //$NON-NLS-1$
	}
}
