package de.obvara.viewer.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * A class which contains some convenience methods for working with viewers.
 * 
 */
public class ViewerTools {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Stores a single viewer directly and changes to a List when a second one is added. The newest
	 * viewer goes to index 0, which is what getViewer returns as the active one.
	 */
	public static void addViewer(IAttributeSupport attrSource, IViewer viewer) {
		Object value = attrSource.getAttribute(IViewer.class);
		if (value instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<IViewer> list = (List<IViewer>) value;
			list.add(0, viewer);
		} else if (value instanceof IViewer) {
			List<IViewer> list = new ArrayList<IViewer>(2);
			list.add(viewer);
			list.add((IViewer) value);
			attrSource.setAttribute(IViewer.class, list);
		} else {
			attrSource.setAttribute(IViewer.class, viewer);
		}
	}

	/**
	 * @param attrSource
	 *            The {@link IAttributeSupport} to search the attached viewers.
	 * @return The currently active {@link IViewer} associated with this
	 *         document part or <code>null</code>.
	 */
	public static IViewer getViewer(IAttributeSupport attrSource) {
		Object value = attrSource.getAttribute(IViewer.class);
		if (value instanceof IViewer) {
			return (IViewer) value;
		} else if (value instanceof List<?> && ((List<?>) value).size() > 0) {
			return (IViewer) ((List<?>) value).get(0);
		}
		return null;
	}

	/**
	 * @param attrSource
	 *            The {@link IAttributeSupport} to search the attached viewers.
	 * @return An array of all {@link IViewer}s associated with this document
	 *         part.
	 */
	public static IViewer[] getViewers(IAttributeSupport attrSource) {
		Object value = attrSource.getAttribute(IViewer.class);
		if (value instanceof IViewer) {
			return new IViewer[] { (IViewer) value };
		} else if (value instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<IViewer> list = (List<IViewer>) value;
			// Returns a snapshot array, so changes to the stored list afterwards do not show up in
			// it.
			return list.toArray(new IViewer[list.size()]);
		}
		return new IViewer[] {};
	}

	/**
	 * Open a new viewer for document.
	 * 
	 * The viewer is launched via {@link DocumentViewerFactory#ID}.
	 * 
	 * @param document
	 *            The {@link IDocument} to open.
	 * @return The opened viewer or <code>null</code>.
	 */
	public static IViewer open(IDocument document) {
		if (document == null) {
			return null;
		}
		Args args = Args.create();
		args.put("document", document);
		try {
			return (IViewer) FunctorTools.launch(DocumentViewerFactory.ID, args);
		} catch (Exception e) {
			Log.warn("ViewerTools open failed", new Object[] { e });
			return null;
		}
	}

	/**
	 * Clears the attribute once the list becomes empty, which brings the storage back to the
	 * no-viewer case. A single stored viewer is matched by identity.
	 */
	public static void removeViewer(IDocument document, IViewer viewer) {
		Object data = document.getAttribute(IViewer.class);
		if (data instanceof List<?>) {
			((List<?>) data).remove(viewer);
			if (((List<?>) data).isEmpty()) {
				document.setAttribute(IViewer.class, null);
			}
		} else if (data == viewer) {
			document.setAttribute(IViewer.class, null);
		}
	}

	private static final Attribute ATTR_SUPPORTED = new Attribute(ViewerTools.class
					.getName()
					+ ".supported");

	/**
	 * Check if a viewer is "supported" for document.
	 * 
	 * The check depends on the registered viewer factory; a successful result
	 * is cached in the document.
	 * 
	 * @param document
	 *            The {@link IDocument} to check.
	 * @return <code>true</code> if a viewer can be created for document.
	 */
	public static boolean supports(IDocument<?> document) {
		if (document == null) {
			return false;
		}
		// Both true and false results are cached. A creation exception is not cached, so the next
		// call tries again.
		Boolean supports = (Boolean) document.getAttribute(ATTR_SUPPORTED);
		if (supports != null) {
			return supports.booleanValue();
		}
		Args args = Args.create();
		args.put("document", document);
		// The probe instance is created only to test support, and it is disposed straight away
		// when it is disposable.
		args.put("silent", true);
		try {
			Object cts = FactoryTools.createInstance(DocumentViewerFactory.ID,
					args);
			if (cts instanceof IDisposable) {
				((IDisposable) cts).dispose();
			}
			supports = cts != null;
			document.setAttribute(ATTR_SUPPORTED, supports);
		} catch (ObjectCreationException e) {
			Log.log(Level.DEBUG, e.getMessage(), new Object[] { e });
			return false;
		}
		return supports.booleanValue();
	}

	private ViewerTools() {
		super();
	}

}
