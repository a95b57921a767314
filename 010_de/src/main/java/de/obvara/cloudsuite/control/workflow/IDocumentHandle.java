package de.obvara.cloudsuite.control.workflow;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A proxy object for a {@link IDocument}.
 */
public interface IDocumentHandle extends ILocatorSupport, IAttributeSupport {

	/**
	 * @param parent
	 *            The owning {@link Component}
	 * @param cancelActivity
	 *            A possible cancel activity. This may be <code>null</code> if
	 *            cancel is not available.
	 * @return An {@link IActivity} that can be entered to open a
	 *         {@link Component}
	 * @throws ObjectCreationException
	 *             If the {@link IActivity} can not be created
	 */
	public ViewerActivity createViewer(Object parent, IActivity<?> cancelActivity)
			throws ObjectCreationException;

	/**
	 * @param parent
	 *            The owning {@link Component}
	 * @return An {@link IActivity} that can be entered to open a
	 *         {@link Component} with the document's properties.
	 * @throws ObjectCreationException
	 *             If the {@link IActivity} can not be created
	 */
	public PropertiesViewerActivity createPropertiesViewer(Object parent)
			throws ObjectCreationException;

	/**
	 * Exposed for invocation, for example over IPC.
	 */
	@InvocableMethod
	public ILocator getLocator();
}
