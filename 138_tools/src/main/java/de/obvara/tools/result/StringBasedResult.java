package de.obvara.tools.result;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.StringLocator;

/**
 * A result given as text; as stream it is read from a locator named "result.(type)".
 */
@SuppressWarnings("rawtypes")
public class StringBasedResult implements IStreamResult {

	private final String contentType;

	/**
	 * The default extension; setType changes the locator name for later calls.
	 */
	private String type = "txt";

	private final String value;

	public StringBasedResult(String value, String contentType) {
		super();
		this.value = value;
		this.contentType = contentType;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public ILocator getLocator() {
		// Makes a new locator on each call, and a null value reads as empty text. With the default
		// type the name is "result.txt".
		return new StringLocator(value == null ? "" : value, "result." + type);
	}

	/**
	 * The type (file extension) of the stream.
	 */
	public String getType() {
		return type;
	}

	/**
	 * The text of the result.
	 */
	public String getValue() {
		return value;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return value;
	}

}
