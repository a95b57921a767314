// Stand-in for the native PDFium binding (de.obvara.pdfium.nativec: PDFium structures and function tables); the native PDFium library is not available here.
package de.obvara.pdfium.nativec;

/**
 * The PDFium structure FS_RECTF: a rectangle in page coordinates.
 */
public class FS_RECTF {

	private float left;

	private float top;

	private float right;

	private float bottom;

	public FS_RECTF() {
		super();
	}

	public float getBottom() {
		return bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}
}
