package de.obvara.aaa.resource;

/**
 * An operation the user may be allowed to execute.
 *
 */
public interface IOperation {

	/**
	 * operation id
	 *
	 * @return The id of this operation.
	 */
	public String getId();

	/**
	 * Check if this {@link IOperation} instance matches <em>operation</em>.
	 */
	public boolean matches(IOperation operation);
}
