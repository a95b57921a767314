package de.obvara.tools.mime;

/**
 * An object that knows the MIME type of its content.
 */
public interface IMimeTypeSupport {

	/**
	 * The MIME type of the content, for example "application/pdf", or null.
	 * 
	 * @return The MIME type or null
	 */
	public String getContentType();
}
