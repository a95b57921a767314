package de.obvara.tools.attachment;

/**
 * An object (a file, a locator, ...) attached under a key (usually its name) to the current
 * processing, e.g. to a service request.
 */
public class Attachment {

	/**
	 * Both fields are set once. Key and attached may be null; nothing checks them.
	 */
	private final Object attached;

	private final String key;

	public Attachment(String key, Object attached) {
		super();
		this.key = key;
		this.attached = attached;
	}

	/**
	 * The attached object.
	 */
	public Object getAttached() {
		return attached;
	}

	/**
	 * The key, usually the name of the attached object.
	 */
	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return "Attachment [key=" + key + ", attached=" + attached + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
