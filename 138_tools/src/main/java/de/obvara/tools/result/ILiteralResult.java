package de.obvara.tools.result;

/**
 * A result given as value.
 */
public interface ILiteralResult extends IResult {

	/**
	 * The result itself, rather than a stream to read it from.
	 */
	public Object getValue();

}
