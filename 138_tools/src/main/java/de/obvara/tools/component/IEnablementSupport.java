package de.obvara.tools.component;

/**
 * An object that can be enabled or disabled.
 */
public interface IEnablementSupport {

	/**
	 * <code>true</code> if this object is enabled.
	 */
	public boolean isEnabled();

	/**
	 * Switch this object on or off; isEnabled reports the value set here.
	 */
	public void setEnabled(boolean enabled);

}
