package com.rentatix.security.certstore;

import de.obvara.tools.presentation.IPresentationSupport;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * {@link ICertificateNode} models a certificate related entry the the certificate store. The underlying certificate
 * objects may or may not be loaded.
 *
 * It implements simple tree-like properties. Additional objects (e.g. key stor access data) might be present depending
 * on the actual implementation. Additionally an {@link ICertificateNode} might provide editing controls and editing
 * attributes (see {@link IPresentationSupport}).
 *
 */
public interface ICertificateNode extends IPresentationSupport {
	/**
	 * This method is called by an owning control to create an editor control for the detail page.
	 *
	 * It should not be called directly but via {@link PresentationTools#createControl(IPresentationSupport, Composite)}
	 *
	 * @param parent
	 *            The parent SWT container.
	 * @param shellProvider
	 *            The context shell provider.
	 * @return An instance of {@link ICertificateControl}.
	 */
	ICertificateControl createControl(Composite parent,
			IShellProvider shellProvider);

	/**
	 * Free all resources associated with the entry.
	 */
	void dispose();

	/**
	 * Return the id (does not exist for unsaved nodes)
	 *
	 * @return The id of the node.
	 */
	String getId();

	/**
	 * Return the user presentable name.
	 *
	 * @return Return the user presentable name.
	 */
	String getName();

	/**
	 * The parent certificate container or <code>null</code> for a root container.
	 *
	 * @return The parent container.
	 */
	ICertificateContainerNode getParent();

	/**
	 * Return the immutable state of this node.
	 *
	 * @return True if this node is immutable.
	 */
	boolean isImmutable();

	/**
	 * refresh the content of this node and it's children.
	 */
	void refresh();

	/**
	 * Set the name (alias) of the node.
	 *
	 * @param name
	 *            The new name.
	 */
	void setName(String name);

	/**
	 * Set the parent container.
	 *
	 * There is no <code>addChild</code> method on {@link ICertificateNode}. You have to add children directly to the
	 * parent using {@link ICertificateContainerNode}<code>.addChild(...)</code> method. This method may, however, be used
	 * with null parent to remove nodes from a hierarchy (moving).
	 *
	 * @param parent
	 *            The - now parent to set.
	 */
	void setParent(ICertificateContainerNode parent);

}
