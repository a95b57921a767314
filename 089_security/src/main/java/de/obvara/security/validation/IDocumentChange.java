package de.obvara.security.validation;

/**
 * An interface to describe a change in a document.
 * <p>
 */
public interface IDocumentChange {

	/**
	 * These are the common values returned by getType; other strings are not excluded by the
	 * interface.
	 */
	public final static String TYPE_GENERAL = "general";

	public final static String TYPE_UNKNOWN = "unknown";

	public final static String TYPE_DEFAULT = "default";

	public final static String TYPE_IGNORABLE = "ignorable";

	public final static String TYPE_ALLOWED = "allowed";

	/**
	 * Get a human-readable description of this document change.
	 * 
	 * @return The description of the document change.
	 */
	public IValidationMessage getDescription();

	/**
	 * Get the severity of this document change.
	 * 
	 * @return The severity of the document change.
	 * 
	 * @see IValidationState#getSeverity()
	 */
	public int getSeverity();

	/**
	 * Get the type of this document change.
	 * <p>
	 * For common types, see {@link #TYPE_ALLOWED}, {@link #TYPE_DEFAULT}, etc.
	 * 
	 * @return The type of the document change.
	 */
	public String getType();
}
