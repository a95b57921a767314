/*
 * Base for markup designers whose annotations have an interior color, stored in the inner color
 * entry. setFillColor writes the color and then regenerates the appearance, while
 * basicSetFillColor only writes it.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.tools.kernel.PDFColorTools;

abstract public class MarkupFillableDesigner extends MarkupDesigner {

	protected MarkupFillableDesigner() {
		super();
	}

	public void basicSetFillColor(PDAnnotation annotation, float[] color) {
		((PDMarkupAnnotation) annotation).setInnerColor(color);
	}

	/**
	 * The stored inner color is passed through PDFColorTools.fixColorValues before it is returned.
	 */
	public float[] getFillColor(PDAnnotation annotation) {
		return PDFColorTools.fixColorValues(((PDMarkupAnnotation) annotation)
				.getInnerColor());
	}

	@Override
	public void setFillColor(PDAnnotation annotation, float[] color) {
		basicSetFillColor(annotation, color);
		AppearanceCreatorTools.createAppearance(annotation);
	}

	public boolean supportsFillColor() {
		return true;
	}
}
