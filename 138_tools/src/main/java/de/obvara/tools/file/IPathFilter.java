package de.obvara.tools.file;

/**
 * Selects paths.
 */
public interface IPathFilter {

	/**
	 * true if {@code path} is accepted.
	 * 
	 * @param path
	 * @return true if {@code path} is accepted.
	 */
	public boolean accept(String path);
}
