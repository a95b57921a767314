package de.obvara.tools.ui;

/**
 * A part of a user interface that shows a model object (its value) in a component.
 * 
 * @param <M>
 *            the type of the model
 * @param <C>
 *            the type of the parent container
 * @param <T>
 *            the type of the component
 */
public interface IUIComponent<M, C, T> extends IComponentProvider<C, T> {

	/**
	 * Releases the component.
	 */
	public void dispose();

	/**
	 * The part this one belongs to, null for a top level part.
	 */
	public IUIComponent<?, ?, ?> getParent();

	/**
	 * The model object shown, null if none.
	 */
	public M getValue();

	/**
	 * Sets the model object shown.
	 */
	public void setValue(M value);
}
