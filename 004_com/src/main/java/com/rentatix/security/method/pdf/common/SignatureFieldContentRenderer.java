package com.rentatix.security.method.pdf.common;

import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.app.validation.SignatureStateImage;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.image.IImage;
import de.obvara.cwt.swt.environment.CwtSwtGraphicsContext;
import de.obvara.cwt.swt.image.CwtSwtImage;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.CSOperation;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.platform.cwt.rendering.CSPlatformRenderer;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.pdf.rendering.page.PageRenderingOption;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.swt.SWTTools;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A special {@link FieldContentRenderer} that prevents the rendering of the AP
 * stream when a state image is renedred.
 */
public class SignatureFieldContentRenderer extends FieldContentRenderer {
	/*
	 * intensive wrapping of a filtering CS renderer to enforce the elimination
	 * of the FRM stream (if there is one). We have to do this elaborated
	 * wrapping because the FieldContentRenderer lacks a decent factory method
	 * to create a filter.
	 */
	static class FilteredFRMRenderer extends CSPlatformRenderer {
		/**
		 * Lower-case XObject names that mark the form's own appearance layers; render_Do compares
		 * lower-cased operand names against them.
		 */
		protected static final String FRM_N4 = "n4";

		protected static final String FRM_N3 = "n3";

		protected static final String FRM_N1 = "n1";

		protected static final String FRM_FRM = "frm";

		private boolean frmFound = false;

		private boolean unknownState = false;

		public FilteredFRMRenderer(Map options, IGraphicsContext igc,
				boolean unknownState) {
			super(options, igc);

			this.unknownState = unknownState;
		}

		@Override
		protected void render_Do(CSOperation operation) throws CSException {
			COSName name = (COSName) operation.getOperand(0);
			String n = name.stringValue().toLowerCase();
			// Saves the flag so nested Do calls restore it on exit; filtering holds only while
			// inside the frm stream.
			boolean silent = frmFound;
			try {
				if (FRM_FRM.equals(n)) {
					// enable filtering while painting the referenced frm
					// stream; this supposes one AP stream only.
					frmFound = true;
				} else if (frmFound && ((FRM_N1.equals(n) && !unknownState)
						|| FRM_N3.endsWith(n) || FRM_N4.equals(n))) {
					// do not paint if an AP stream is involved
					return;
				}
				// done - paint the common way
				super.render_Do(operation);
			} finally {
				frmFound = silent;
			}
		}
	}

	private static final AffineTransform IDENTITY_TRANSFORM = new AffineTransform();

	/**
	 * Caps the configured icon size for small viewports: above 36 px at most LARGE, above 24 px at
	 * most MEDIUM, otherwise at most SMALL; 48 px or more keeps the configured size.
	 */
	protected EnumIconSize calculateIconSize(Rectangle2D viewportRect) {
		int size = (int) Math.min(viewportRect.getWidth(), viewportRect
				.getHeight());
		// default
		EnumIconSize iconSize = SignatureEnvironment.get().getStateIconSize();
		if (size < 48) {
			if (size > 36 && iconSize.compareTo(EnumIconSize.LARGE) > 0) {
				iconSize = EnumIconSize.LARGE;
			} else if (size > 24 && iconSize.compareTo(EnumIconSize.MEDIUM) > 0) {
				iconSize = EnumIconSize.MEDIUM;
			} else if (iconSize.compareTo(EnumIconSize.SMALL) > 0) {
				iconSize = EnumIconSize.SMALL;
			}
		}
		return iconSize;
	}

	protected CSPlatformRenderer createCSRenderer(PDAnnotation annotation,
			Map options, IGraphicsContext igc) {
		// this is safe. we know that we are handling a pure signature field
		PDAFSignatureField field = getField(annotation);
		// A null state, from an unsigned, dirty or unvalidated field, makes the renderer keep the
		// n1 layer.
		IValidationState state = getSignatureEntryState(field);
		return new FilteredFRMRenderer(options, igc, state == null); 
	}

	private PDAFSignatureField getField(PDAnnotation annotation) {
		// this is safe. we know that we are handling a pure signature field
		return (PDAFSignatureField) ((PDWidgetAnnotation) annotation)
				.getAcroFormField();
	}

	private IValidationState getSignatureEntryState(PDAFSignatureField field) {
		// validate unsaved fields is not possible
		if (!field.isSigned() || field.getDoc().isDirty()) {
			return null;
		}
		PDFSignatureContainer container = PDFSignatureContainer
				.createSignatureContainer(field.getDoc());
		ISignatureContainerEntry entry = container.getEntry(field
				.getSignature());
		IVSSignatureContainer state = VSSignatureContainer
				.getSignatureContainerState(container);
		if (state != null) {
			return state.getEntryState(entry);
		}
		return null;
	}

	private IImage getStateImage(PDAFSignatureField field,
			Rectangle2D bounds2D, Display display) {
		// renew status - maybe it has changed
		IValidationState state = getSignatureEntryState(field);
		// The icon size is derived from the smaller side of the viewport rectangle.
		int iconSizeInPixels = SWTTools.getIconSizePixels(
				SignatureEnvironment.get().getStateIconSize(), display,
				(int)Math.min(bounds2D.getWidth(), bounds2D.getHeight()), false);
		// Without a validation state, a signed field shows the unknown image and an empty field
		// the empty image.
		if (state == null) {
			SignatureStateImage stateImage = null;
			if (field.isSigned()) {
				stateImage = SignatureStateImage.UNKNOWN;
			} else {
				stateImage = SignatureStateImage.EMPTY;
			}
			return stateImage.getImage(iconSizeInPixels);
		} else {
			StateNode node = (StateNode) StateNodeTools.createNode(state);
			Image swtImage = node.getImage(iconSizeInPixels, display);
			return new CwtSwtImage(swtImage.getImageData());
		}
	}

	@Override
	public void renderAnnotation(PDAnnotation annotation, Map options,
			IGraphicsContext igc) {
		if (annotation.isHidden()) {
			// check the simple case. If we should not signal the visibility,
			// skip everything
			return;
		}
		// check the case for respecting some of the explicit flags
		if (PageRenderingOption.isPrintMode(options)) {
			if (!annotation.isPrint()) {
				// we are in printing mode and the annotation says, that it
				// wouldn't like to be printed. this is a simple case. skip
				// everything
				return;
			}
		} else if (annotation.isNoView()) {
			// we are in viewing mode and the annotation signals that it should
			// not be seen - skip everything
			return;
		}

		// we have passed our flights - dive in
		super.renderAnnotation(annotation, options, igc);

		// The state icon is drawn after the field content, so it lies on top.
		renderStateImage(annotation, options, igc);
	}

	private void renderStateImage(PDAnnotation annotation, Map options,
			IGraphicsContext igc) {
		if (PageRenderingOption.isPrintMode(options)) {
			return;
		}

		Rectangle2D rect2D = annotation.getRectangle().toNormalizedRectangle();
		// A zero-size rectangle has no room for an icon.
		if (rect2D.getHeight() == 0 || rect2D.getWidth() == 0) {
			return;
		}

		PDAFSignatureField field = getField(annotation);
		// Unsigned read-only fields cannot be signed, so no icon is drawn.
		if (!field.isSigned() && field.isReadOnly()) {
			return;
		}

		// account for the border width
		double borderWidth = annotation.getBorderStyleWidth();
		// Example: a 100x50 rectangle with a border of 2 leaves 96x46 inside.
		rect2D.setRect(rect2D.getX() + borderWidth, rect2D.getY()
				+ borderWidth, rect2D.getWidth() - 2 * borderWidth, rect2D
				.getHeight()
				- 2 * borderWidth);
		AffineTransform oldTransform = igc.getTransform();
		Rectangle2D viewportRect = oldTransform.createTransformedShape(rect2D)
				.getBounds2D();

		// Assumes an SWT-backed graphics context; any other context fails the cast.
		Display display = (Display) ((CwtSwtGraphicsContext) igc).getGc().getDevice();
		IImage stateImage = getStateImage(field, viewportRect, display);

		double x = viewportRect.getMinX();
		// Anchors the icon at the viewport's lower-left in device space, where y grows downward.
		double y = viewportRect.getMaxY() - stateImage.getHeight();
		try {
			// Draws in device pixels so the icon is not scaled with the page; the finally block
			// always restores the transform.
			igc.setTransform(IDENTITY_TRANSFORM);
			igc.drawImage(stateImage, (int) x, (int) y);
		} finally {
			igc.setTransform(oldTransform);
		}
	}
}
