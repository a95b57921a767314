package de.obvara.pdf.layout.html.model;

/**
 * Interface of extension calculation.
 */
public interface IExtensionFunctor {

	/**
	 * Return the total size of the extension.
	 *
	 * @param extension
	 * @return The total size of this extension.
	 */
	public float getTotalExtension(Extension extension);

	/**
	 * Return the container size to use in percentage based calculations.
	 * <p>
	 * A calculator it will be made responsible for extension containers (e.g.
	 * paragraphs) and data tites (e.g. tds). In this case, the current extension
	 * may mimic the content extension of the container, to appear as a
	 * non-container for further calculation.
	 *
	 * @param extension
	 *
	 * @return The container extension to use for percentage based calculations.
	 */
	public float getContentExtension(Extension extension);

	/**
	 * Return true if the current extension may be used as a container for other
	 * extensions.
	 *
	 * @param extension
	 *          The extension to test
	 * @return true if this extension may be a container.
	 */
	public boolean mayBeContainer(Extension extension);

}
