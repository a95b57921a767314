package de.obvara.tools.ui;

/**
 * An object that creates and holds a user interface component.
 * 
 * @param <C>
 *            the type of the parent container
 * @param <T>
 *            the type of the component
 */
public interface IComponentProvider<C, T> {

	/**
	 * Creates the component in <code>parent</code>.
	 */
	public void createComponent(C parent);

	/**
	 * The component, null before it is created.
	 */
	public T getComponent();
}
