/*
 * Base for text markup designers, which support neither rectangle editing nor transfer.
 */
package de.obvara.pdf.design.markup;

abstract public class MarkupTextMarkupDesigner extends MarkupDesigner {

	protected final static float[] DEFAULT_BORDERCOLOR = { 1.0f, 1.0f, 0.0f };

	public boolean supportsRect() {
		return false;
	}

	public boolean supportsTransfer() {
		return false;
	}

}
