package de.obvara.tools.content;

/**
 * An object whose content MIME type can be read and set.
 */
public interface IMimeTypeAccess extends IMimeTypeSupport {

	/**
	 * Set the MIME type of the content.
	 * 
	 * @param contentType
	 */
	public void setContentType(String contentType);
}
