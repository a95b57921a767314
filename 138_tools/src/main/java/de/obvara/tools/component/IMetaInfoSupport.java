package de.obvara.tools.component;

/**
 * An object that provides meta information by key (for instance "id", "name", "version").
 */
public interface IMetaInfoSupport {

	/**
	 * The meta information <code>key</code>, <code>null</code> if unknown.
	 */
	public String getMetaInfo(String key);

}
