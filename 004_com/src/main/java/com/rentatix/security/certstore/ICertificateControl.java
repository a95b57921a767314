package com.rentatix.security.certstore;

import de.obvara.app.activity.common.IComponent;

/**
 * The GUI presentation of a {@link ICertificateNode}.
 */
public interface ICertificateControl {
	/**
	 * Clean up, dispose resources.
	 *
	 * <p>
	 * Should be done in close() of the composite returned by #getComponent() ...
	 */
	void dispose();

	/**
	 * The component presenting the node.
	 *
	 */
	IComponent getComponent();

	/**
	 * Submit GUI changes to the underlying {@link ICertificateNode}.
	 *
	 */
	void submit();
}
