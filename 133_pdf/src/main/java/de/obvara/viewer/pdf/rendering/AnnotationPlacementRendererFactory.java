/*
 * Builds an AnnotationPlacementRenderer for the PDFViewer passed under the "viewer" argument and
 * starts it before returning it. The caller therefore gets a renderer that is already painting and
 * listening to mouse events. A missing viewer fails with ObjectCreationException.
 */
package de.obvara.viewer.pdf.rendering;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.viewer.pdf.PDFViewer;

public class AnnotationPlacementRendererFactory
		extends
			CommonInstantiatingFactory<AnnotationPlacementRenderer> {
	/**
	 * The class name serves as the factory id returned by getId.
	 */
	static private String ID = AnnotationPlacementRendererFactory.class
			.getName();

	@Override
	protected AnnotationPlacementRenderer basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		PDFViewer viewer = ArgTools.getValue(args, "viewer",
				PDFViewer.class, null);
		if (viewer == null) {
			throw new ObjectCreationException("viewer must be set");
		}
		return new AnnotationPlacementRenderer(viewer);

	}

	@Override
	public AnnotationPlacementRenderer createInstance(IArgs args)
			throws ObjectCreationException {
		AnnotationPlacementRenderer placementRenderer = super
				.createInstance(args);
		// Starting here registers the renderer and its listeners on the viewer; they stay attached
		// until the caller stops the renderer.
		placementRenderer.start();
		return placementRenderer;
	}

	public String getId() {
		return ID;
	}

	public Class<? extends AnnotationPlacementRenderer> getResultType() {
		return AnnotationPlacementRenderer.class;
	}

}
