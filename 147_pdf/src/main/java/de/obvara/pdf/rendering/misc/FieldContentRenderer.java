package de.obvara.pdf.rendering.misc;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.platform.cwt.rendering.CSPlatformRenderer;
import de.obvara.pdf.rendering.page.AbstractPageRenderer;
import de.obvara.pdf.rendering.page.PageRenderingException;
import de.obvara.pdf.rendering.page.PageRenderingOption;

/**
 * Renders the annotations of a page (form fields and others) by their normal appearance,
 * fitted into the annotation rectangle. Hidden annotations are left out, so are annotations
 * flagged NoView (when viewing) or without the Print flag (when printing).
 */
public class FieldContentRenderer extends AbstractPageRenderer {

	public FieldContentRenderer() {
		super();
	}

	/**
	 * @return the renderer for the appearance of <code>annotation</code>
	 */
	protected CSPlatformRenderer createCSRenderer(PDAnnotation annotation, Map options,
			IGraphicsContext igc) {
		return new CSPlatformRenderer(options, igc);
	}

	/**
	 * Draw the normal appearance of <code>annotation</code> (on <code>page</code>, which may
	 * be <code>null</code>).
	 */
	public void renderAnnotation(PDAnnotation annotation, PDPage page, Map options,
			IGraphicsContext igc) {
		renderAnnotation(annotation, options, igc);
	}

	/**
	 * Draw the normal appearance of <code>annotation</code>.
	 */
	public void renderAnnotation(PDAnnotation annotation, Map options, IGraphicsContext igc) {
		if (annotation.isHidden()) {
			return;
		}
		// In print mode only the Print flag decides and NoView is ignored; when viewing, only
		// NoView decides.
		if (PageRenderingOption.isPrintMode(options)) {
			if (!annotation.isPrint()) {
				return;
			}
		} else if (annotation.isNoView()) {
			return;
		}
		PDAppearance appearance = annotation.getAppearance();
		CDSRectangle rectangle = annotation.getRectangle();
		if (appearance == null || rectangle == null) {
			return;
		}
		COSName state = annotation.getAppearanceState();
		// The normal appearance for the current state is used; without a form for that state
		// nothing is drawn.
		PDForm form = appearance.getAppearance(PDAppearance.DK_N, state);
		if (form == null) {
			return;
		}
		CDSRectangle bbox = form.getBoundingBox();
		if (bbox == null) {
			return;
		}
		Rectangle2D rect = rectangle.toNormalizedRectangle();
		Rectangle2D box = bbox.toNormalizedRectangle();
		CDSMatrix matrix = form.getMatrix();
		AffineTransform formMatrix = matrix == null ? new AffineTransform() : matrix.toTransform();
		// This is the form box after the form matrix. A zero width or height would divide by zero
		// in the scale below, so such forms are skipped.
		Rectangle2D transformedBox = formMatrix.createTransformedShape(box).getBounds2D();
		if (transformedBox.getWidth() <= 0 || transformedBox.getHeight() <= 0) {
			return;
		}
		// map the transformed form box onto the annotation rectangle
		AffineTransform at = new AffineTransform();
		at.translate(rect.getMinX(), rect.getMinY());
		at.scale(rect.getWidth() / transformedBox.getWidth(),
				rect.getHeight() / transformedBox.getHeight());
		at.translate(-transformedBox.getX(), -transformedBox.getY());
		at.concatenate(formMatrix);
		AffineTransform saved = igc.getTransform();
		Shape savedClip = igc.getClip();
		try {
			igc.transform(at);
			CSPlatformRenderer renderer = createCSRenderer(annotation, options, igc);
			// The bounds are the untransformed bbox in form space, because the context already
			// holds the full mapping.
			renderer.setBounds(box);
			renderer.process(form.getContentStream(), form.getResources());
		} catch (RuntimeException e) {
			// an annotation that can't be drawn is left out
		} finally {
			// Transform and clip are restored even when drawing fails, so the next annotation
			// starts from the page state.
			igc.setTransform(saved);
			igc.setClip(savedClip);
		}
	}

	@Override
	public void renderPage(PDPage page, Map<String, String> options, IGraphicsContext ctx)
			throws PageRenderingException {
		List<PDAnnotation> annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		Shape clip = ctx.getClip();
		for (PDAnnotation annotation : annotations) {
			CDSRectangle rect = annotation.getRectangle();
			// Annotations outside the current clip are skipped before any work. Without a
			// rectangle or a clip they are always tried.
			if (rect != null && clip != null && !clip.intersects(rect.toNormalizedRectangle())) {
				continue;
			}
			renderAnnotation(annotation, options, ctx);
		}
	}
}
