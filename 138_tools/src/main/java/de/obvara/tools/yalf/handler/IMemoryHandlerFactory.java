package de.obvara.tools.yalf.handler;

/**
 * Creates {@link IMemoryHandler} instances.
 */
public interface IMemoryHandlerFactory extends IHandlerFactory {

	/**
	 * The layout pattern of the records (a logback pattern).
	 */
	public String getPattern();

	/**
	 * The number of records kept.
	 */
	public int getSize();

	public void setPattern(String pattern);

	/**
	 * MemoryHandlerFactory raises values below 1 to 1.
	 */
	public void setSize(int size);
}
