package de.obvara.pdf.content;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDObject;

/**
 * A device doing nothing but keeping the current transformation matrix (CTM) through q, Q and
 * cm. Form XObjects are interpreted in place (with their matrix) by default. Subclasses
 * override what they need.
 */
public class CSDeviceAdapter implements ICSDevice {

	/**
	 * Replaced, not changed, on Q and open, so a reference from getCTM goes stale after a restore.
	 */
	private AffineTransform ctm = new AffineTransform();

	private final Deque<AffineTransform> ctmStack = new ArrayDeque<AffineTransform>();

	private CSDeviceBasedInterpreter interpreter;

	public CSDeviceAdapter() {
		super();
	}

	/**
	 * @return the current transformation matrix (user space to the initial space), a live
	 *         object
	 */
	public AffineTransform getCTM() {
		return ctm;
	}

	@Override
	public CSDeviceBasedInterpreter getInterpreter() {
		return interpreter;
	}

	@Override
	public void open(CSDeviceBasedInterpreter newInterpreter) {
		this.interpreter = newInterpreter;
		// A reused device starts every run from the identity matrix with an empty stack.
		this.ctm = new AffineTransform();
		this.ctmStack.clear();
	}

	@Override
	public void saveState() {
		// A copy goes on the stack because cm changes ctm in place.
		ctmStack.push(new AffineTransform(ctm));
	}

	@Override
	public void restoreState() {
		// An unbalanced Q is ignored and keeps the current matrix.
		if (!ctmStack.isEmpty()) {
			ctm = ctmStack.pop();
		}
	}

	@Override
	public void transform(float a, float b, float c, float d, float e, float f) {
		// concatenate applies the new matrix first, in user space, as cm requires. With ctm
		// translate(100, 0) and "2 0 0 2 0 0 cm", the point (1, 1) maps to (2, 2) and then to
		// (102, 2).
		ctm.concatenate(new AffineTransform(a, b, c, d, e, f));
	}

	/**
	 * Interpret the content of <code>form</code> in a saved state with the form matrix.
	 */
	protected void doForm(PDForm form) {
		// Before open there is no interpreter, and forms are skipped.
		if (interpreter == null) {
			return;
		}
		// The state is saved before the form matrix is applied, so the restore in finally takes
		// the matrix off again, also on error.
		saveState();
		// Runtime errors inside operations reach this point as CSException from process. So does
		// the nesting limit hit by a form that draws itself. Either way the rest of the form is
		// skipped and the caller goes on.
		try {
			de.obvara.pdf.cds.CDSMatrix matrix = form.getMatrix();
			if (matrix != null) {
				ctm.concatenate(matrix.toTransform());
			}
			// Nested process calls don't reopen the device, so the state set up here carries into
			// the form.
			interpreter.process(form.getContentStream(), form.getResources());
		} catch (CSException e) {
			// a broken form is skipped
		} finally {
			restoreState();
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void compatibilityBegin() {
	}

	@Override
	public void compatibilityEnd() {
	}

	@Override
	public void doShading(COSName name, COSObject shading) {
	}

	@Override
	public void doXObject(COSName name, PDObject xobject) {
		// Images and other XObjects are ignored here.
		if (xobject instanceof PDForm) {
			doForm((PDForm) xobject);
		}
	}

	@Override
	public void inlineImage(COSDictionary dict, byte[] data) {
	}

	@Override
	public void markedContentBegin(COSName tag) {
	}

	@Override
	public void markedContentBeginProperties(COSName tag, COSName propertyName, COSDictionary properties) {
	}

	@Override
	public void markedContentEnd() {
	}

	@Override
	public void markedContentPoint(COSName tag) {
	}

	@Override
	public void markedContentPointProperties(COSName tag, COSName propertyName, COSDictionary properties) {
	}

	@Override
	public void pathClipEvenOdd() {
	}

	@Override
	public void pathClipNonZero() {
	}

	@Override
	public void pathClose() {
	}

	@Override
	public void pathCloseFillStrokeEvenOdd() {
	}

	@Override
	public void pathCloseFillStrokeNonZero() {
	}

	@Override
	public void pathCloseStroke() {
	}

	@Override
	public void pathEnd() {
	}

	@Override
	public void pathFillEvenOdd() {
	}

	@Override
	public void pathFillNonZero() {
	}

	@Override
	public void pathFillStrokeEvenOdd() {
	}

	@Override
	public void pathFillStrokeNonZero() {
	}

	@Override
	public void pathStroke() {
	}

	@Override
	public void penCurveToC(float x1, float y1, float x2, float y2, float x3, float y3) {
	}

	@Override
	public void penCurveToV(float x2, float y2, float x3, float y3) {
	}

	@Override
	public void penCurveToY(float x1, float y1, float x3, float y3) {
	}

	@Override
	public void penLineTo(float x, float y) {
	}

	@Override
	public void penMoveTo(float x, float y) {
	}

	@Override
	public void penRectangle(float x, float y, float w, float h) {
	}

	@Override
	public void setDash(float[] pattern, float phase) {
	}

	@Override
	public void setExtendedState(COSName name, PDExtGState gstate) {
	}

	@Override
	public void setFlatnessTolerance(float flatness) {
	}

	@Override
	public void setLineCap(int style) {
	}

	@Override
	public void setLineJoin(int style) {
	}

	@Override
	public void setLineWidth(float width) {
	}

	@Override
	public void setMiterLimit(float miterLimit) {
	}

	@Override
	public void setNonStrokeColorCMYK(float c, float m, float y, float k) {
	}

	@Override
	public void setNonStrokeColorGray(float gray) {
	}

	@Override
	public void setNonStrokeColorRGB(float r, float g, float b) {
	}

	@Override
	public void setNonStrokeColorSpace(COSName name, PDColorSpace colorSpace) {
	}

	@Override
	public void setNonStrokeColorValues(float[] values, COSName patternName, PDObject pattern) {
	}

	@Override
	public void setRenderingIntent(COSName intent) {
	}

	@Override
	public void setStrokeColorCMYK(float c, float m, float y, float k) {
	}

	@Override
	public void setStrokeColorGray(float gray) {
	}

	@Override
	public void setStrokeColorRGB(float r, float g, float b) {
	}

	@Override
	public void setStrokeColorSpace(COSName name, PDColorSpace colorSpace) {
	}

	@Override
	public void setStrokeColorValues(float[] values, COSName patternName, PDObject pattern) {
	}

	@Override
	public void textBegin() {
	}

	@Override
	public void textEnd() {
	}

	@Override
	public void textLineMove(float tx, float ty) {
	}

	@Override
	public void textLineNew() {
	}

	@Override
	public void textMove(float tx, float ty) {
	}

	@Override
	public void textMoveTo(float x, float y) {
	}

	@Override
	public void textSetCharSpacing(float charSpacing) {
	}

	@Override
	public void textSetFont(COSName name, PDFont font, float size) {
	}

	@Override
	public void textSetHorizontalScaling(float scale) {
	}

	@Override
	public void textSetLeading(float leading) {
	}

	@Override
	public void textSetRenderingMode(int renderingMode) {
	}

	@Override
	public void textSetRise(float rise) {
	}

	@Override
	public void textSetTransform(float a, float b, float c, float d, float e, float f) {
	}

	@Override
	public void textSetWordSpacing(float wordSpacing) {
	}

	@Override
	public void textShow(byte[] text, int offset, int length) {
	}

	@Override
	public void textShow(String text) {
	}

	@Override
	public void textShowArray(COSArray array) {
	}

	@Override
	public void textT3SetGlyphWidth(float x, float y) {
	}

	@Override
	public void textT3SetGlyphWidthBoundingBox(float wx, float wy, float llx, float lly, float urx, float ury) {
	}
}
