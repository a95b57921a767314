package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.factory.IBookkeepingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;

import java.util.ArrayList;
import java.util.List;

public class ViewerTools {

	/**
	 * @param source
	 * @param viewer
	 * @deprecated use {@link de.obvara.viewer.common.ViewerTools}
	 *             instead
	 */
	@Deprecated
	static public void addViewer(IAttributeSupport source, IViewer viewer) {
		de.obvara.viewer.common.ViewerTools.addViewer(source, viewer);
	}

	/**
	 * @param source
	 * @deprecated use {@link de.obvara.viewer.common.ViewerTools}
	 *             instead
	 */
	@Deprecated
	static public IViewer getViewer(IAttributeSupport source) {
		return de.obvara.viewer.common.ViewerTools.getViewer(source);
	}

	/**
	 * Collects every IViewer instance known to bookkeeping factories in the Outlet; instances from
	 * other factories are not found.
	 */
	static private List getViewers() {
		List viewers = new ArrayList();
		IFactory[] factories = Outlet.get().getFactories();
		for (int i = 0; i < factories.length; i++) {
			IFactory factory = factories[i];
			if (factory instanceof IBookkeepingFactory) {
				IBookkeepingFactory bookkeepingFactory = (IBookkeepingFactory) factory;
				for (Object entity : bookkeepingFactory.getInstances()) {
					if (entity instanceof IViewer) {
						viewers.add(entity);
					}
				}
			}
		}
		return viewers;
	}

	/**
	 * 
	 * @param source
	 * @deprecated use {@link de.obvara.viewer.common.ViewerTools}
	 *             instead
	 */
	@Deprecated
	static public IViewer[] getViewers(IAttributeSupport source) {
		return de.obvara.viewer.common.ViewerTools.getViewers(source);
	}

	@Deprecated
	static public IViewer open(IDocument document) {
		return de.obvara.viewer.common.ViewerTools.open(document);
	}

	/**
	 * @param document
	 * @param viewer
	 * @deprecated use {@link de.obvara.viewer.common.ViewerTools}
	 *             instead
	 */
	@Deprecated
	static public void removeViewer(IDocument document, IViewer viewer) {
		de.obvara.viewer.common.ViewerTools.removeViewer(document, viewer);
	}

	/**
	 * Check the attached {@link IViewer attached viewer} objects and redraw
	 * their components.
	 */
	static public void updateViewers() {
		for (IViewer viewer : (List<IViewer>) getViewers()) {
			if (((IViewPart) viewer).getComponent() != null) {
				((IViewPart) viewer).getComponent().redraw();
			}
		}
	}

	/**
	 * The {@link ViewerTools} should not be instantiated at all
	 * 
	 */
	private ViewerTools() {
		super();
	}

}
