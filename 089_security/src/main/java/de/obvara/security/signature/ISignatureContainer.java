package de.obvara.security.signature;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.content.IMimeTypeSupport;
import de.obvara.tools.locator.ILocatorSupport;

import java.util.List;

/**
 * A container holds one or more signature or timestamp entries, plus backend-specific data.
 */
public interface ISignatureContainer<T extends ISignatureContainerEntry>
		extends IMimeTypeSupport, IAttributeSupport, ILocatorSupport {
	List<T> getEntries();

	/**
	 * Access the backend specific implementation of this
	 * {@link ISignatureContainer}.
	 * <p>
	 * The concrete object to return is specific to the backend.
	 * 
	 * @return The concrete object returned is specific to the backend.
	 * 
	 */
	Object getImpl();

	/**
	 * The number of {@link ISignatureContainerEntry} elements in this
	 * {@link ISignatureContainer}.
	 * 
	 * @return The number of {@link ISignatureContainerEntry} elements in this
	 *         {@link ISignatureContainer}.
	 * 
	 */
	int getSize();

	/**
	 * Test whether there is a signed content within this
	 * {@link ISignatureContainer}.
	 * 
	 * @return true means there is no signed content in this container. This is
	 *         typically the case when someone creates a p1c with a separate
	 *         document.
	 */
	boolean isDetached();
}
