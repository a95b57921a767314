package de.obvara.html;

/**
 * Receives the events of an HTML parser in document order.
 * <p>
 * Each method may fail with any exception; parsers pass such a failure on to their caller.
 */
public interface IHtmlHandler {

	/**
	 * The document ended; no more events follow.
	 */
	public void endDocument() throws Exception;

	/**
	 * A tag was closed.
	 */
	public void endTag(IHtmlTag tag) throws Exception;

	/**
	 * The document started; this is the first event.
	 */
	public void startDocument() throws Exception;

	/**
	 * A tag was opened, with its attributes.
	 */
	public void startTag(IHtmlTag tag) throws Exception;

	/**
	 * Character content between tags.
	 */
	public void text(char[] ch, int start, int length) throws Exception;

}
