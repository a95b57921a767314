package de.obvara.tools.component;

/**
 * A component that can be activated and deactivated.
 */
public interface IActivateDeactivate {

	public void activate();

	public void deactivate();

	/**
	 * Reports the state left by the last call to activate or deactivate.
	 */
	public boolean isActive();

}
