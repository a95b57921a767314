package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * A service parameter may adhere to this protocol to provide external flow
 * options for gears operations.
 */
public interface IOptionSupport {

	/**
	 * Returns the stored value for the key, or null when none is set.
	 */
	public Object getOption(String key);

	public void setOption(String key, Object value);

}
