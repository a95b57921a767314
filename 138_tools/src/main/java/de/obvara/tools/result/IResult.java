package de.obvara.tools.result;

/**
 * A typed result (for instance of a service or template).
 */
public interface IResult {

	/**
	 * The MIME content type of the result.
	 */
	public String getContentType();

}
