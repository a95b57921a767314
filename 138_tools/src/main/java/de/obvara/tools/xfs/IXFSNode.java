package de.obvara.tools.xfs;

/**
 * A resource found by the {@link XFSScanner}: its directory path (ending with
 * "/") and its name.
 */
public interface IXFSNode {

	/**
	 * The name of the resource.
	 * 
	 * @return The name
	 */
	public String getName();

	/**
	 * The path of the directory of the resource, ending with "/".
	 * 
	 * @return The path
	 */
	public String getPath();
}
