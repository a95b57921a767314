package de.obvara.tools.linkednode;

import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A node of a tree of links (favorites, script collections): a labelled link to a target (e.g.
 * a file) within a folder. Changes are told to listeners as attribute change events with the
 * node as source.
 */
public interface ILinkedNode extends IPresentationSupport, INotificationSupport {

	/**
	 * Removes the node from its folder.
	 */
	public void dispose();

	/**
	 * The description, empty if none.
	 */
	@Override
	public String getDescription();

	/**
	 * The folder of the node, null for a root.
	 */
	public ILinkedFolder getParent();

	/**
	 * The target the node links to (e.g. a file), null if none.
	 */
	public Object getTarget();

	/**
	 * The type of targets of the node, null if unknown.
	 */
	public Class<?> getTargetType();

	/**
	 * True if the node has child nodes (is a folder now).
	 */
	public boolean isFolder();

	/**
	 * True if the node is an item (no folder).
	 */
	public boolean isItem();

	/**
	 * Sets the description. A null description is read back as empty by getDescription.
	 */
	public void setDescription(String description);

	/**
	 * Sets the label. With null, an implementation may fall back to a default, as FileLinkedItem
	 * does with the file name.
	 */
	public void setLabel(String label);

	/**
	 * Sets the folder of the node; used by the folder.
	 */
	public void setParent(ILinkedFolder parent);

	/**
	 * Sets the target. A FileLinkedItem expects a File here and reads its directory again.
	 */
	public void setTarget(Object target);
}
