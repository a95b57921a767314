package de.obvara.pdf.content.common;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSContentWriter;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSOperation;
import de.obvara.pdf.content.CSOperator;
import de.obvara.pdf.content.CSOperators;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;

/**
 * A device writing content stream operations, with the resources they use registered in the
 * resources of a page or form. Text operators outside a text object open one (BT); other
 * operators close an open text object first (ET).
 * <p>
 * The content is written to the page or form by {@link #flush()} and {@link #close()}; a
 * "detached" creator only collects it, see {@link #getContent()}.
 */
public class CSCreator implements ICSDevice {

	/** Bezier control point factor for quarter circles. */
	private static final float KAPPA = 0.5522848f;

	/**
	 * A creator appending to the content of <code>form</code>.
	 */
	public static CSCreator createNew(PDForm form) {
		// formPrefix holds the form content as it was at creation. Every commit rebuilds the form
		// content as prefix plus all created operations.
		CSCreator creator = new CSCreator(form.getResources(), false);
		creator.form = form;
		creator.formPrefix = form.getContentStream();
		if (creator.resources == null) {
			creator.resources = PDResources.META.createNew();
			form.setResources(creator.resources);
		}
		return creator;
	}

	/**
	 * A creator appending to the content of <code>page</code>.
	 */
	public static CSCreator createNew(PDPage page) {
		// For a page, each commit appends only the new operations, as a further content stream of
		// the page.
		CSCreator creator = new CSCreator(getPageResources(page), false);
		creator.page = page;
		return creator;
	}

	/**
	 * A creator collecting content for <code>page</code> (resources are registered in the page)
	 * without adding the content to the page.
	 */
	public static CSCreator createNewDetached(PDPage page) {
		// Detached: commit does nothing, but resources are still registered in the page.
		return new CSCreator(getPageResources(page), true);
	}

	/**
	 * A creator collecting content with its resources in <code>resources</code>.
	 */
	public static CSCreator createNewDetached(PDResources resources) {
		return new CSCreator(resources, true);
	}

	protected static PDResources getPageResources(PDPage page) {
		PDResources resources = page.getResources();
		if (resources == null) {
			resources = PDResources.META.createNew();
			page.setResources(resources);
		}
		return resources;
	}

	/**
	 * Holds every operation created, including those already committed.
	 */
	private final CSContent content = CSContent.createNew();

	private final boolean detached;

	/**
	 * Number of operations of content already written to the page or form.
	 */
	private int committed;

	private PDForm form;

	private CSContent formPrefix;

	private PDPage page;

	private PDResources resources;

	private boolean inText;

	private PDFont font;

	private float fontSize;

	private CSDeviceBasedInterpreter interpreter;

	/** The fonts used and their codes, for subsetting. */
	private final Map<PDFont, boolean[]> usedCodes = new HashMap<PDFont, boolean[]>();

	protected CSCreator(PDResources resources, boolean detached) {
		this.resources = resources;
		this.detached = detached;
	}

	protected void addOperation(CSOperator operator, COSObject... operands) {
		content.addOperation(new CSOperation(operator, operands));
	}

	/**
	 * Write the content and end the creation. The creator must not be used afterwards.
	 */
	@Override
	public void close() {
		// Only flushes: closes an open text object and commits. Nothing else is released.
		flush();
	}

	protected void commit() {
		if (detached) {
			return;
		}
		if (page != null) {
			// Only operations after committed go into the new part, so repeated flushes add each
			// operation once. Example: 5 committed, 3 added gives a part with operations 5 to 7,
			// and committed becomes 8.
			if (content.size() > committed) {
				CSContent part = CSContent.createNew();
				CSOperation[] operations = content.getOperations();
				for (int i = committed; i < operations.length; i++) {
					part.addOperation(operations[i]);
				}
				page.addContentStream(part);
				committed = operations.length;
			}
		} else if (form != null) {
			// The form content is replaced, not appended to, so repeated flushes leave prefix plus
			// content exactly once.
			CSContent all = CSContent.createNew();
			if (formPrefix != null) {
				all.addContent(formPrefix);
			}
			all.addContent(content);
			form.setContentStream(all);
			committed = content.size();
		}
	}

	@Override
	public void compatibilityBegin() {
		addOperation(CSOperators.CSO_BX);
	}

	@Override
	public void compatibilityEnd() {
		addOperation(CSOperators.CSO_EX);
	}

	@Override
	public void doShading(COSName name, COSObject shading) {
		endText();
		addOperation(CSOperators.CSO_sh, registerResource(PDResources.CN_RT_Shading, "Sh", name,
				shading));
	}

	@Override
	public void doXObject(COSName name, PDObject xobject) {
		endText();
		String prefix = xobject instanceof PDImage ? "Im" : "Fm";
		addOperation(CSOperators.CSO_Do, registerResource(PDResources.CN_RT_XObject, prefix, name,
				xobject.cosGetObject()));
	}

	/**
	 * Path, painting, clipping, q/Q, cm, line style, Do, sh and BI call this first. Color, gs, i,
	 * ri, text state and marked content operators do not, and stay inside an open text object.
	 */
	protected void endText() {
		if (inText) {
			inText = false;
			addOperation(CSOperators.CSO_ET);
		}
	}

	protected static COSObject fixed(float value) {
		// Whole values within int range are written as integers: 3.0f gives 3, 2.5f gives a fixed
		// number. NaN and infinities fail the test and go to COSFixed.
		if (value == Math.rint(value) && Math.abs(value) < Integer.MAX_VALUE) {
			return COSInteger.create((int) value);
		}
		return COSFixed.create(value);
	}

	/**
	 * Write the content created so far to the page or form (not for a detached creator).
	 * An open text object is closed.
	 */
	public void flush() {
		// Text is ended before committing, so a committed part never leaves a BT open. A later
		// text operator starts a new BT.
		endText();
		commit();
	}

	/**
	 * @return the content created
	 */
	public CSContent getContent() {
		// The live content, not a copy; it includes committed operations.
		return content;
	}

	/**
	 * @return the current font, <code>null</code> if none is set
	 */
	public PDFont getFont() {
		return font;
	}

	/**
	 * @return the current font size
	 */
	public float getFontSize() {
		return fontSize;
	}

	@Override
	public CSDeviceBasedInterpreter getInterpreter() {
		return interpreter;
	}

	/**
	 * @return the resources the content refers to
	 */
	public PDResources getResources() {
		return resources;
	}

	/**
	 * @return the codes used with <code>font</code> (index is the code), <code>null</code> if
	 *         the font is not used
	 */
	public boolean[] getUsedCodes(PDFont usedFont) {
		// The live array of 65536 entries, filled while text is shown with that font.
		return usedCodes.get(usedFont);
	}

	@Override
	public void inlineImage(COSDictionary dict, byte[] data) {
		endText();
		// One BI operation carries both dictionary and data, instead of separate BI, ID and EI
		// operations.
		CSOperation operation = new CSOperation(CSOperators.CSO_BI);
		operation.addOperand(dict);
		operation.addOperand(COSString.create(data));
		content.addOperation(operation);
	}

	@Override
	public void markedContentBegin(COSName tag) {
		addOperation(CSOperators.CSO_BMC, tag);
	}

	@Override
	public void markedContentBeginProperties(COSName tag, COSName propertyName,
			COSDictionary properties) {
		addOperation(CSOperators.CSO_BDC, tag, propertiesOperand(propertyName, properties));
	}

	@Override
	public void markedContentEnd() {
		addOperation(CSOperators.CSO_EMC);
	}

	@Override
	public void markedContentPoint(COSName tag) {
		addOperation(CSOperators.CSO_MP, tag);
	}

	@Override
	public void markedContentPointProperties(COSName tag, COSName propertyName,
			COSDictionary properties) {
		addOperation(CSOperators.CSO_DP, tag, propertiesOperand(propertyName, properties));
	}

	@Override
	public void open(CSDeviceBasedInterpreter newInterpreter) {
		this.interpreter = newInterpreter;
	}

	@Override
	public void pathClipEvenOdd() {
		endText();
		addOperation(CSOperators.CSO_Wstar);
	}

	@Override
	public void pathClipNonZero() {
		endText();
		addOperation(CSOperators.CSO_W);
	}

	@Override
	public void pathClose() {
		endText();
		addOperation(CSOperators.CSO_h);
	}

	@Override
	public void pathCloseFillStrokeEvenOdd() {
		endText();
		addOperation(CSOperators.CSO_bstar);
	}

	@Override
	public void pathCloseFillStrokeNonZero() {
		endText();
		addOperation(CSOperators.CSO_b);
	}

	@Override
	public void pathCloseStroke() {
		endText();
		addOperation(CSOperators.CSO_s);
	}

	@Override
	public void pathEnd() {
		endText();
		addOperation(CSOperators.CSO_n);
	}

	@Override
	public void pathFillEvenOdd() {
		endText();
		addOperation(CSOperators.CSO_fstar);
	}

	@Override
	public void pathFillNonZero() {
		endText();
		addOperation(CSOperators.CSO_f);
	}

	@Override
	public void pathFillStrokeEvenOdd() {
		endText();
		addOperation(CSOperators.CSO_Bstar);
	}

	@Override
	public void pathFillStrokeNonZero() {
		endText();
		addOperation(CSOperators.CSO_B);
	}

	@Override
	public void pathStroke() {
		endText();
		addOperation(CSOperators.CSO_S);
	}

	@Override
	public void penCurveToC(float x1, float y1, float x2, float y2, float x3, float y3) {
		endText();
		addOperation(CSOperators.CSO_c, fixed(x1), fixed(y1), fixed(x2), fixed(y2), fixed(x3),
				fixed(y3));
	}

	@Override
	public void penCurveToV(float x2, float y2, float x3, float y3) {
		endText();
		addOperation(CSOperators.CSO_v, fixed(x2), fixed(y2), fixed(x3), fixed(y3));
	}

	@Override
	public void penCurveToY(float x1, float y1, float x3, float y3) {
		endText();
		addOperation(CSOperators.CSO_y, fixed(x1), fixed(y1), fixed(x3), fixed(y3));
	}

	/**
	 * An ellipse path around the center (cx, cy) with the radii rx and ry, as four Bezier
	 * curves.
	 */
	public void penEllipse(float cx, float cy, float rx, float ry) {
		// KAPPA places the control points so each quarter of the ellipse is close to a true arc.
		// For rx = 10 the control points lie about 5.52 from the axis.
		float kx = rx * KAPPA;
		float ky = ry * KAPPA;
		penMoveTo(cx + rx, cy);
		penCurveToC(cx + rx, cy + ky, cx + kx, cy + ry, cx, cy + ry);
		penCurveToC(cx - kx, cy + ry, cx - rx, cy + ky, cx - rx, cy);
		penCurveToC(cx - rx, cy - ky, cx - kx, cy - ry, cx, cy - ry);
		penCurveToC(cx + kx, cy - ry, cx + rx, cy - ky, cx + rx, cy);
		// Only closes the subpath; painting or clipping still has to follow.
		pathClose();
	}

	@Override
	public void penLineTo(float x, float y) {
		endText();
		addOperation(CSOperators.CSO_l, fixed(x), fixed(y));
	}

	@Override
	public void penMoveTo(float x, float y) {
		endText();
		addOperation(CSOperators.CSO_m, fixed(x), fixed(y));
	}

	@Override
	public void penRectangle(float x, float y, float w, float h) {
		endText();
		addOperation(CSOperators.CSO_re, fixed(x), fixed(y), fixed(w), fixed(h));
	}

	protected COSObject propertiesOperand(COSName propertyName, COSDictionary properties) {
		// A named property list is stored in the Properties resources and referenced by name.
		// Otherwise the dictionary is written inline, or an empty one if null.
		if (propertyName != null) {
			return registerResource(PDResources.CN_RT_Properties, "MC", propertyName, properties);
		}
		return properties == null ? COSDictionary.create() : properties;
	}

	/**
	 * Register <code>object</code> in the resource category and return the name to use in the
	 * content. An object already registered keeps its name; <code>name</code> is used when it
	 * is free.
	 */
	protected COSName registerResource(COSName category, String prefix, COSName name,
			COSObject object) {
		if (object == null) {
			// Without an object nothing is registered. The given name is used, or prefix plus "0".
			return name == null ? COSName.create(prefix + "0") : name;
		}
		COSDictionary dict = resources.cosGetResources(category);
		if (dict == null) {
			dict = COSDictionary.create();
			resources.cosGetDict().put(category, dict);
			dict = resources.cosGetResources(category);
		}
		COSObject base = object.dereference();
		if (base instanceof de.obvara.pdf.cos.COSStream
				|| (base instanceof COSDictionary && !category.equals(PDResources.CN_RT_Properties))) {
			// streams must be, shared dictionaries should be indirect objects
			object = base.beIndirect();
		}
		// The preferred name is kept when it is free or already refers to this very object
		// (identity after dereference).
		if (name != null) {
			COSObject present = dict.get(name);
			if (present == null || present.isNull()) {
				dict.put(name, object);
				return name;
			}
			if (present.dereference() == base) {
				return name;
			}
		}
		// Otherwise any existing key that already refers to the object is reused, so the same
		// resource is not registered twice.
		for (COSName key : dict.keySet()) {
			if (dict.get(key).dereference() == base) {
				return key;
			}
		}
		// New names start at size + 1 and count up past taken keys. Example: with F1 and F2
		// present, F3 is tried first.
		int index = dict.size() + 1;
		COSName newName = COSName.create(prefix + index);
		while (!dict.get(newName).isNull()) {
			index++;
			newName = COSName.create(prefix + index);
		}
		dict.put(newName, object);
		return newName;
	}

	@Override
	public void restoreState() {
		endText();
		addOperation(CSOperators.CSO_Q);
	}

	@Override
	public void saveState() {
		endText();
		addOperation(CSOperators.CSO_q);
	}

	@Override
	public void setDash(float[] pattern, float phase) {
		endText();
		COSArray array = COSArray.create();
		if (pattern != null) {
			for (float value : pattern) {
				array.add(fixed(value));
			}
		}
		addOperation(CSOperators.CSO_d, array, fixed(phase));
	}

	@Override
	public void setExtendedState(COSName name, PDExtGState gstate) {
		// A null state writes no operation at all.
		if (gstate == null) {
			return;
		}
		addOperation(CSOperators.CSO_gs, registerResource(PDResources.CN_RT_ExtGState, "GS", name,
				gstate.cosGetObject()));
	}

	@Override
	public void setFlatnessTolerance(float flatness) {
		addOperation(CSOperators.CSO_i, fixed(flatness));
	}

	@Override
	public void setLineCap(int style) {
		endText();
		addOperation(CSOperators.CSO_J, COSInteger.create(style));
	}

	@Override
	public void setLineJoin(int style) {
		endText();
		addOperation(CSOperators.CSO_j, COSInteger.create(style));
	}

	@Override
	public void setLineWidth(float width) {
		endText();
		addOperation(CSOperators.CSO_w, fixed(width));
	}

	@Override
	public void setMiterLimit(float miterLimit) {
		endText();
		addOperation(CSOperators.CSO_M, fixed(miterLimit));
	}

	@Override
	public void setNonStrokeColorCMYK(float c, float m, float y, float k) {
		addOperation(CSOperators.CSO_k, fixed(c), fixed(m), fixed(y), fixed(k));
	}

	@Override
	public void setNonStrokeColorGray(float gray) {
		addOperation(CSOperators.CSO_g, fixed(gray));
	}

	@Override
	public void setNonStrokeColorRGB(float r, float g, float b) {
		addOperation(CSOperators.CSO_rg, fixed(r), fixed(g), fixed(b));
	}

	@Override
	public void setNonStrokeColorSpace(COSName name, PDColorSpace colorSpace) {
		addOperation(CSOperators.CSO_cs, colorSpaceOperand(name, colorSpace));
	}

	protected COSName colorSpaceOperand(COSName name, PDColorSpace colorSpace) {
		COSObject cos = colorSpace == null ? null : colorSpace.cosGetObject();
		// A color space that is a bare name, or no color space, needs no resource entry. With no
		// color space the given name is written as is, even if null.
		if (cos == null || cos.dereference().asName() != null) {
			// a device color space, used by its name
			if (cos != null) {
				return cos.dereference().asName();
			}
			return name;
		}
		return registerResource(PDResources.CN_RT_ColorSpace, "CS", name, cos);
	}

	@Override
	public void setNonStrokeColorValues(float[] values, COSName patternName, PDObject pattern) {
		// sc without a pattern; scn when a pattern name or object is given.
		addOperation(patternName == null && pattern == null ? CSOperators.CSO_sc
				: CSOperators.CSO_scn, colorOperands(values, patternName, pattern));
	}

	protected COSObject[] colorOperands(float[] values, COSName patternName, PDObject pattern) {
		int count = values == null ? 0 : values.length;
		boolean withPattern = patternName != null || pattern != null;
		// The pattern operand goes last. Example: values {0.5, 1} with a pattern gives [0.5 1
		// /P1].
		COSObject[] operands = new COSObject[count + (withPattern ? 1 : 0)];
		for (int i = 0; i < count; i++) {
			operands[i] = fixed(values[i]);
		}
		if (withPattern) {
			// A pattern object is registered; a bare name is written as is.
			operands[count] = pattern == null ? patternName
					: registerResource(PDResources.CN_RT_Pattern, "P", patternName,
							pattern.cosGetObject());
		}
		return operands;
	}

	@Override
	public void setRenderingIntent(COSName intent) {
		addOperation(CSOperators.CSO_ri, intent);
	}

	@Override
	public void setStrokeColorCMYK(float c, float m, float y, float k) {
		addOperation(CSOperators.CSO_K, fixed(c), fixed(m), fixed(y), fixed(k));
	}

	@Override
	public void setStrokeColorGray(float gray) {
		addOperation(CSOperators.CSO_G, fixed(gray));
	}

	@Override
	public void setStrokeColorRGB(float r, float g, float b) {
		addOperation(CSOperators.CSO_RG, fixed(r), fixed(g), fixed(b));
	}

	@Override
	public void setStrokeColorSpace(COSName name, PDColorSpace colorSpace) {
		addOperation(CSOperators.CSO_CS, colorSpaceOperand(name, colorSpace));
	}

	@Override
	public void setStrokeColorValues(float[] values, COSName patternName, PDObject pattern) {
		addOperation(patternName == null && pattern == null ? CSOperators.CSO_SC
				: CSOperators.CSO_SCN, colorOperands(values, patternName, pattern));
	}

	protected void startText() {
		if (!inText) {
			inText = true;
			addOperation(CSOperators.CSO_BT);
		}
	}

	@Override
	public void textBegin() {
		// Closes an open text object first, so an explicit BT always starts a fresh one.
		endText();
		startText();
	}

	@Override
	public void textEnd() {
		endText();
	}

	@Override
	public void textLineMove(float tx, float ty) {
		startText();
		addOperation(CSOperators.CSO_TD, fixed(tx), fixed(ty));
	}

	@Override
	public void textLineNew() {
		startText();
		addOperation(CSOperators.CSO_Tstar);
	}

	@Override
	public void textMove(float tx, float ty) {
		startText();
		addOperation(CSOperators.CSO_Td, fixed(tx), fixed(ty));
	}

	@Override
	public void textMoveTo(float x, float y) {
		// The text matrix is set to a pure translation, dropping any scaling or rotation set by an
		// earlier Tm.
		textSetTransform(1, 0, 0, 1, x, y);
	}

	@Override
	public void textSetCharSpacing(float charSpacing) {
		addOperation(CSOperators.CSO_Tc, fixed(charSpacing));
	}

	@Override
	public void textSetFont(COSName name, PDFont newFont, float size) {
		// Font and size are kept for encoding and code tracking even when no font object is given.
		// Then only the name is written, or F0 if that is null too.
		this.font = newFont;
		this.fontSize = size;
		COSName fontName = name;
		if (newFont != null) {
			fontName = registerResource(PDResources.CN_RT_Font, "F", name, newFont.cosGetObject());
		}
		addOperation(CSOperators.CSO_Tf, fontName == null ? COSName.create("F0") : fontName,
				fixed(size));
	}

	@Override
	public void textSetHorizontalScaling(float scale) {
		addOperation(CSOperators.CSO_Tz, fixed(scale));
	}

	@Override
	public void textSetLeading(float leading) {
		addOperation(CSOperators.CSO_TL, fixed(leading));
	}

	@Override
	public void textSetRenderingMode(int renderingMode) {
		addOperation(CSOperators.CSO_Tr, COSInteger.create(renderingMode));
	}

	@Override
	public void textSetRise(float rise) {
		addOperation(CSOperators.CSO_Ts, fixed(rise));
	}

	@Override
	public void textSetTransform(float a, float b, float c, float d, float e, float f) {
		startText();
		addOperation(CSOperators.CSO_Tm, fixed(a), fixed(b), fixed(c), fixed(d), fixed(e),
				fixed(f));
	}

	@Override
	public void textSetWordSpacing(float wordSpacing) {
		addOperation(CSOperators.CSO_Tw, fixed(wordSpacing));
	}

	@Override
	public void textShow(byte[] text, int offset, int length) {
		startText();
		// Copies the range, so later changes to text do not reach the operation. An out-of-range
		// offset or length throws.
		byte[] bytes = new byte[length];
		System.arraycopy(text, offset, bytes, 0, length);
		trackCodes(bytes);
		addOperation(CSOperators.CSO_Tj, COSString.create(bytes));
	}

	@Override
	public void textShow(String text) {
		// Without a font the string is written as ISO-8859-1 bytes; characters outside it become
		// '?'.
		byte[] bytes = font == null ? text.getBytes(StandardCharsets.ISO_8859_1)
				: font.encodeText(text);
		textShow(bytes, 0, bytes.length);
	}

	@Override
	public void textShowArray(COSArray array) {
		startText();
		// Only strings are tracked; numbers in the array are positioning. The array itself is
		// added, not copied.
		for (int i = 0; i < array.size(); i++) {
			COSObject element = array.get(i);
			if (element instanceof COSString) {
				trackCodes(((COSString) element).byteValue());
			}
		}
		addOperation(CSOperators.CSO_TJ, array);
	}

	@Override
	public void textT3SetGlyphWidth(float x, float y) {
		addOperation(CSOperators.CSO_d0, fixed(x), fixed(y));
	}

	@Override
	public void textT3SetGlyphWidthBoundingBox(float wx, float wy, float llx, float lly,
			float urx, float ury) {
		addOperation(CSOperators.CSO_d1, fixed(wx), fixed(wy), fixed(llx), fixed(lly),
				fixed(urx), fixed(ury));
	}

	@Override
	public String toString() {
		return content.toString();
	}

	protected void trackCodes(byte[] bytes) {
		// Codes are tracked per current font; without a font nothing is recorded.
		if (font == null) {
			return;
		}
		// 65536 entries cover both one-byte and two-byte codes.
		boolean[] codes = usedCodes.computeIfAbsent(font, f -> new boolean[65536]);
		int size = font.getCodeSize();
		for (int i = 0; i + size <= bytes.length; i += size) {
			// Two-byte codes are big-endian: 0x01 0x41 gives 321. A trailing byte that does not
			// fill a whole code is ignored.
			int code = size == 2 ? ((bytes[i] & 0xff) << 8) | (bytes[i + 1] & 0xff) : bytes[i] & 0xff;
			codes[code] = true;
		}
	}

	@Override
	public void transform(float a, float b, float c, float d, float e, float f) {
		endText();
		addOperation(CSOperators.CSO_cm, fixed(a), fixed(b), fixed(c), fixed(d), fixed(e),
				fixed(f));
	}
}
