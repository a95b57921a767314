/*
 * Adds fill color handling to markup designers, storing the fill as the annotation's inner color.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.tools.kernel.PDFColorTools;

public abstract class MarkupFillableDesigner extends MarkupDesigner {

	protected MarkupFillableDesigner() {
	}

	public void basicSetFillColor(PDAnnotation annotation, float[] colorValues) {
		((PDMarkupAnnotation) annotation).setInnerColor(colorValues);
	}

	@Override
	public float[] getFillColor(PDAnnotation annotation) {
		return PDFColorTools.fixColorValues(((PDMarkupAnnotation) annotation)
				.getInnerColor());
	}

	@Override
	public void setFillColor(PDAnnotation annotation, float[] colorValues) {
		basicSetFillColor(annotation, colorValues);
		// Setting the fill rebuilds the appearance so the rendering matches; basicSetFillColor
		// alone changes only the stored value.
		AppearanceCreatorTools.createAppearance(annotation);
	}

	@Override
	public boolean supportsFillColor() {
		return true;
	}

}
