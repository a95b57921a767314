package de.obvara.pdf.content;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDObject;

/**
 * The receiver of content stream operations, one method per operator. A
 * {@link CSDeviceBasedInterpreter} drives a device from a content stream; a
 * {@link de.obvara.pdf.content.common.CSCreator} is a device that writes a content stream.
 * <p>
 * Resource parameters come in pairs: the resource name used in the stream (may be
 * <code>null</code> when a writing device shall choose one) and the resource object itself.
 */
public interface ICSDevice {

	/** Release the device ("close" as in a content stream writer). */
	public void close();

	/** BX */
	public void compatibilityBegin();

	/** EX */
	public void compatibilityEnd();

	/** sh */
	public void doShading(COSName name, COSObject shading);

	/** Do; <code>xobject</code> is an image or a form. */
	public void doXObject(COSName name, PDObject xobject);

	/**
	 * @return the interpreter driving this device, <code>null</code> if none
	 */
	public CSDeviceBasedInterpreter getInterpreter();

	/** BI ... ID ... EI */
	public void inlineImage(COSDictionary dict, byte[] data);

	/** BMC */
	public void markedContentBegin(COSName tag);

	/** BDC */
	public void markedContentBeginProperties(COSName tag, COSName propertyName,
			COSDictionary properties);

	/** EMC */
	public void markedContentEnd();

	/** MP */
	public void markedContentPoint(COSName tag);

	/** DP */
	public void markedContentPointProperties(COSName tag, COSName propertyName,
			COSDictionary properties);

	/**
	 * Called by the interpreter before the first operation of a stream.
	 */
	public void open(CSDeviceBasedInterpreter interpreter);

	/** W* n is written as pathClipEvenOdd then pathEnd. W* */
	public void pathClipEvenOdd();

	/** W */
	public void pathClipNonZero();

	/** h */
	public void pathClose();

	/** b* */
	public void pathCloseFillStrokeEvenOdd();

	/** b */
	public void pathCloseFillStrokeNonZero();

	/** s */
	public void pathCloseStroke();

	/** n */
	public void pathEnd();

	/** f* */
	public void pathFillEvenOdd();

	/** f */
	public void pathFillNonZero();

	/** B* */
	public void pathFillStrokeEvenOdd();

	/** B */
	public void pathFillStrokeNonZero();

	/** S */
	public void pathStroke();

	/** c */
	public void penCurveToC(float x1, float y1, float x2, float y2, float x3, float y3);

	/** v */
	public void penCurveToV(float x2, float y2, float x3, float y3);

	/** y */
	public void penCurveToY(float x1, float y1, float x3, float y3);

	/** l */
	public void penLineTo(float x, float y);

	/** m */
	public void penMoveTo(float x, float y);

	/** re */
	public void penRectangle(float x, float y, float w, float h);

	/** Q */
	public void restoreState();

	/** q */
	public void saveState();

	/** d */
	public void setDash(float[] pattern, float phase);

	/** gs */
	public void setExtendedState(COSName name, PDExtGState gstate);

	/** i */
	public void setFlatnessTolerance(float flatness);

	/** J */
	public void setLineCap(int style);

	/** j */
	public void setLineJoin(int style);

	/** w */
	public void setLineWidth(float width);

	/** M */
	public void setMiterLimit(float miterLimit);

	/** k */
	public void setNonStrokeColorCMYK(float c, float m, float y, float k);

	/** g */
	public void setNonStrokeColorGray(float gray);

	/** rg */
	public void setNonStrokeColorRGB(float r, float g, float b);

	/** cs */
	public void setNonStrokeColorSpace(COSName name, PDColorSpace colorSpace);

	/** sc / scn; <code>patternName</code> and <code>pattern</code> may be <code>null</code> */
	public void setNonStrokeColorValues(float[] values, COSName patternName, PDObject pattern);

	/** ri */
	public void setRenderingIntent(COSName intent);

	/** K */
	public void setStrokeColorCMYK(float c, float m, float y, float k);

	/** G */
	public void setStrokeColorGray(float gray);

	/** RG */
	public void setStrokeColorRGB(float r, float g, float b);

	/** CS */
	public void setStrokeColorSpace(COSName name, PDColorSpace colorSpace);

	/** SC / SCN; <code>patternName</code> and <code>pattern</code> may be <code>null</code> */
	public void setStrokeColorValues(float[] values, COSName patternName, PDObject pattern);

	/** BT */
	public void textBegin();

	/** ET */
	public void textEnd();

	/** TD: move to the next line and set the leading to -ty */
	public void textLineMove(float tx, float ty);

	/** T* */
	public void textLineNew();

	/** Td */
	public void textMove(float tx, float ty);

	/** Tm with a pure translation: start a line at (x, y) */
	public void textMoveTo(float x, float y);

	/** Tc */
	public void textSetCharSpacing(float charSpacing);

	/** Tf */
	public void textSetFont(COSName name, PDFont font, float size);

	/** Tz */
	public void textSetHorizontalScaling(float scale);

	/** TL */
	public void textSetLeading(float leading);

	/** Tr */
	public void textSetRenderingMode(int renderingMode);

	/** Ts */
	public void textSetRise(float rise);

	/** Tm */
	public void textSetTransform(float a, float b, float c, float d, float e, float f);

	/** Tw */
	public void textSetWordSpacing(float wordSpacing);

	/** Tj */
	public void textShow(byte[] text, int offset, int length);

	/** Tj with the text encoded in the current font */
	public void textShow(String text);

	/** TJ */
	public void textShowArray(COSArray array);

	/** d0 */
	public void textT3SetGlyphWidth(float x, float y);

	/** d1 */
	public void textT3SetGlyphWidthBoundingBox(float wx, float wy, float llx, float lly,
			float urx, float ury);

	/** cm */
	public void transform(float a, float b, float c, float d, float e, float f);
}
