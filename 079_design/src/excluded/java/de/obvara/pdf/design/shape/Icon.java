/*
 * A shape whose content is a form XObject loaded from the location in its "icon" argument.
 * drawPrepare runs the base preparation, loads the form, stores it as the draw state's content and
 * takes its bounding box as the content rectangle. drawContent later draws that stored form,
 * shifted to cancel any translation in its matrix. A missing icon argument fails with an
 * exception, while an I/O error while loading logs a warning and substitutes the unknown icon.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.app.form.PDFormTools;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDForm;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * A shape representing an icon
 * 
 */
public class Icon extends Shape {

	private static final ILogger Log = PACKAGE.Log;

	public static Shape create(IArgs args) {
		Icon shape = new Icon();
		shape.init(args);
		return shape;
	}

	public static ILocator getIcon(IArgs args) {
		// shape level environment
		ILocatorFactory factory = new ExpandingLocatorFactory(//
				LocatorFactory.get(), //
				TemplateEvaluator.get() //
				);
		return ArgTools.getLocator(args, "icon", null, factory);
	}

	protected PDForm createForm(IArgs args) {
		ILocator locator = getIcon(args);
		if (locator == null) {
			throw new IllegalArgumentException("Icon shape needs 'icon' property");
		}
		try {
			// Only the first icon, index 0, is loaded from the located resource.
			return PDFormTools.loadIcon(locator, 0);
		} catch (IOException e) {
			Log.log(Level.WARN, "can't find icon - " + e.getMessage());
		}
		return PDFormTools.loadUnknownIcon();
	}

	@Override
	protected void drawContent(CSCreator creator, DrawState state) {
		PDForm form = (PDForm) state.getContent();
		CDSMatrix graphicsMatrix = form.getMatrix();
		// Only the translation part E, F of the form matrix is undone: a form translated by (20,
		// 5) gets a translate of (-20, -5), while scaling stays in effect.
		if (graphicsMatrix != null && (graphicsMatrix.getE() != 0 || graphicsMatrix.getF() != 0)) {
			// compensate the translation of the form matrix
			creator.transform(1, 0, 0, 1, -graphicsMatrix.getE(), -graphicsMatrix.getF());
		}
		creator.doXObject(null, (PDForm) state.getContent());
	}

	@Override
	protected void drawPrepare(ShapeAppearanceCreator appearanceCreator, PDAnnotation annotation,
			Point2D containerSize, DrawState state) {
		super.drawPrepare(appearanceCreator, annotation, containerSize, state);
		// load the icon, create an xobject appearance with the correct bbox and
		// set it as content
		PDForm form = createForm(getArgs());
		state.setContent(form);
		// Set after the base preparation, so the form's normalized bounding box is the content
		// rectangle used for placement.
		setContentRect(form.getBoundingBox().toNormalizedRectangle());
	}

	@Override
	protected RectAlignment getDefaultAlignment() {
		// Icons default to centred placement, filling the container.
		return RectAlignment.parse("center;fill");
	}

	@Override
	protected String getDefaultSizeSpec() {
		return "100%*100%";
	}

}
