package de.obvara.tools.ui;

/**
 * A user interface part that leads through a sequence of pages (its children); the pages ask
 * it whether and go to the next or previous page.
 * 
 * @param <M>
 *            the type of the model
 * @param <C>
 *            the type of the parent container
 * @param <T>
 *            the type of the component
 */
public abstract class UIWizard<M, C, T> extends UIContainer<M, C, T> {

	/**
	 * Pages created with the wizard as parent become its children and are disposed with it.
	 */
	protected UIWizard(IUIComponent<?, ?, ?> parent) {
		super(parent);
	}

	/**
	 * True if there is a next page to go to.
	 */
	public abstract boolean isNextEnabled();

	/**
	 * True if there is a previous page to go back to.
	 */
	public abstract boolean isPreviousEnabled();

	/**
	 * Goes to the next page.
	 */
	public abstract void onNextPressed();

	/**
	 * Goes back to the previous page.
	 */
	public abstract void onPreviousPressed();
}
