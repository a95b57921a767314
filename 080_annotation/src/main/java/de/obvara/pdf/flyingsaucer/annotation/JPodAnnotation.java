package de.obvara.pdf.flyingsaucer.annotation;

import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorRegistry;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.flyingsaucer.JPodOutputDevice;
import de.obvara.pdf.flyingsaucer.replace.JPodReplacedElement;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.render.RenderingContext;

/**
 * A specific substitution box implementation for annotations. Classes derived from JPodAnnotation
 * mainly need to implement createFactory and may override
 * createAnnotationAppearance.
 */
public abstract class JPodAnnotation extends
		JPodReplacedElement {

	private PDAnnotation annotation;

	private IAnnotationFactory factory;

	private static final ILogger Log = PACKAGE.Log;

	protected JPodAnnotation() {
		super();
	}

	/**
	 * Create a new annotation to a given PDF document depending on the box passed.
	 * 
	 * @param context
	 *            The rendering context ({@link RenderingContext})
	 * @param device
	 *            The actual PDF drawing device ({@link JPodOutputDevice})
	 */
	protected void createAnnotation(RenderingContext context,
			JPodOutputDevice device, BlockBox box) throws ObjectCreationException {
		PDPage page = device.getPage();
		float[] points = new float[4];
		points[0] = getX();
		points[1] = getY();
		// The height is stretched by 1.2, so a box 10 high yields an annotation 12 high; the width
		// is left as is.
		float heightFactor = 1.2f;
		points[2] = points[0] + getWidth();
		points[3] = points[1] + getHeight() * heightFactor;
		// Transforms the two corner points (x, y) and (x + w, y + h * 1.2) in place from layout
		// space to page space before the rectangle is built from them.
		device.getTransform().transform(points, 0, points, 0, 2);
		// Width and height are differences of the transformed corners, so a transform that flips
		// an axis yields a negative extent here.
		Rectangle2D.Float rect2d = new Rectangle2D.Float(points[0], points[1],
				(points[2] - points[0]), (points[3] - points[1]));
		setAnnotation(getFactory().createAnnotation(
				page, rect2d, getFactoryAttributes(context, device, box)));
	}

	/**
	 * Create a new appearance to a created annotation. The annotation state should have
	 * been set already.
	 */
	protected void createAnnotationAppearance(final RenderingContext context,
			final JPodOutputDevice device, final BlockBox box) {
		// The creator is looked up for the widget subtype whatever the subclass's own annotation
		// type; without a registered creator the annotation keeps the appearance the factory gave
		// it.
		IAppearanceCreator creator = AppearanceCreatorRegistry.get()
				.lookupAppearanceCreator(PDWidgetAnnotation.CN_Subtype_Widget);
		if (creator != null) {
			getAnnotation().setAppearance(creator.createAppearance(getAnnotation(), null));
		}
	}

	/**
	 * Define the state the annotation should be in. Does nothing by default.
	 */
	protected void createAnnotationState(
			RenderingContext context, JPodOutputDevice device, BlockBox box) {
	}

	/**
	 * @return A new factory to create annotations.
	 */
	protected abstract IAnnotationFactory createFactory();

	public PDAnnotation getAnnotation() {
		return annotation;
	}

	/**
	 * @return The (cached) factory to create annotations
	 */
	protected IAnnotationFactory getFactory() {
		// The factory is created once per element and reused on later calls.
		if (factory == null) {
			factory = createFactory();
		}
		return factory;
	}

	/**
	 * Return a map containing the attributes for the annotation factory.
	 * By default, this method returns an empty map. May be
	 * overridden by sub classes.
	 * 
	 * @param context  The current context
	 * @param device   The current output device
	 * @return A map containing the factory attributes
	 */
	protected Map getFactoryAttributes(RenderingContext context,
			JPodOutputDevice device, BlockBox box) {
		return new HashMap();
	}

	/**
	 * Steps run in order: the annotation must exist before its state is set, and the state before
	 * the appearance is built from it.
	 */
	@Override
	public void paint(RenderingContext context, JPodOutputDevice device,
			BlockBox box) {
		super.paint(context, device, box);
		try {
			createAnnotation(context, device, box);
			createAnnotationState(context, device, box);
			createAnnotationAppearance(context, device, box);
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, "failed to create annotation", e);
		}
	}

	protected void setAnnotation(PDAnnotation annotation) {
		this.annotation = annotation;
	}
}
