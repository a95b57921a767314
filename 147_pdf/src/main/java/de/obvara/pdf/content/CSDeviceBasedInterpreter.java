package de.obvara.pdf.content;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPattern;
import de.obvara.pdf.pd.PDResources;

/**
 * Interprets a content stream by calling the matching {@link ICSDevice} method for each
 * operation. Named resources are looked up in the resources given to
 * {@link #process(CSContent, PDResources)}.
 */
public class CSDeviceBasedInterpreter {

	private final ICSDevice device;

	private final Map options;

	/**
	 * The top holds the resources of the innermost stream being processed.
	 */
	private final Deque<PDResources> resourcesStack = new ArrayDeque<PDResources>();

	/**
	 * The number of process calls now running. Only the outermost one opens the device.
	 */
	private int depth;

	/**
	 * @param options interpreter options, may be <code>null</code>
	 * @param device the device driven
	 */
	public CSDeviceBasedInterpreter(Map options, ICSDevice device) {
		// EMPTY_MAP is immutable, so putting into getOptions() throws when no options were given.
		this.options = options == null ? Collections.EMPTY_MAP : options;
		this.device = device;
	}

	protected float floatOperand(CSOperation operation, int index) {
		// Missing and non-number operands read as 0, so short operand lists never throw.
		if (index >= operation.operandSize()) {
			return 0;
		}
		COSObject operand = operation.getOperand(index);
		if (operand instanceof COSNumber) {
			return ((COSNumber) operand).floatValue();
		}
		return 0;
	}

	protected float[] floatOperands(CSOperation operation, int from, int to) {
		float[] values = new float[Math.max(0, to - from)];
		for (int i = from; i < to; i++) {
			values[i - from] = floatOperand(operation, i);
		}
		return values;
	}

	/**
	 * @return the device
	 */
	public ICSDevice getDevice() {
		return device;
	}

	/**
	 * @return the options
	 */
	public Map getOptions() {
		return options;
	}

	/**
	 * @return the resources of the stream processed now, <code>null</code> if none
	 */
	public PDResources getResources() {
		return resourcesStack.peek();
	}

	protected int intOperand(CSOperation operation, int index) {
		// Math.round rounds halves up: 1.5 gives 2, -1.5 gives -1.
		return Math.round(floatOperand(operation, index));
	}

	protected COSObject lookup(COSName category, COSName name) {
		PDResources resources = getResources();
		if (resources == null || name == null) {
			return null;
		}
		COSDictionary dict = resources.cosGetResources(category);
		if (dict == null) {
			return null;
		}
		COSObject object = dict.get(name);
		// A null entry counts as absent.
		if (object == null || object.isNull()) {
			return null;
		}
		return object;
	}

	protected PDColorSpace lookupColorSpace(COSName name) {
		COSObject object = lookup(PDResources.CN_RT_ColorSpace, name);
		// A name missing from the resources, such as /DeviceRGB, is read as a color space name
		// itself.
		if (object == null) {
			// device color spaces are used by name
			return PDColorSpace.META.createFromCos(name);
		}
		return PDColorSpace.META.createFromCos(object);
	}

	protected PDFont lookupFont(COSName name) {
		COSObject object = lookup(PDResources.CN_RT_Font, name);
		if (object == null) {
			return null;
		}
		return PDFont.META.createFromCos(object);
	}

	protected PDObject lookupXObject(COSName name) {
		COSObject object = lookup(PDResources.CN_RT_XObject, name);
		if (object == null) {
			return null;
		}
		// A non-stream, a missing Subtype and any Subtype other than Image are all taken as a
		// form.
		COSObject subtype = object.dereference().asStream() == null ? null
				: object.dereference().asStream().getDict().get(PDObject.DK_Subtype);
		if (subtype != null && "Image".equals(subtype.stringValue())) {
			return PDImage.META.createFromCos(object);
		}
		return PDForm.META.createFromCos(object);
	}

	protected COSName nameOperand(CSOperation operation, int index) {
		if (index >= operation.operandSize()) {
			return null;
		}
		return operation.getOperand(index).asName();
	}

	/**
	 * Interpret <code>content</code> with <code>resources</code>. Nested calls (for forms)
	 * are allowed while a stream is processed.
	 *
	 * @throws CSException when an operation can't be performed
	 */
	public void process(CSContent content, PDResources resources) throws CSException {
		if (content == null) {
			return;
		}
		// Checked before depth is raised, so 33 nested levels run and the 34th throws. This ends
		// forms that draw themselves.
		if (depth > 32) {
			throw new CSException("content streams nested too deep");
		}
		// Only the outermost call opens the device, so nested forms keep the graphics state built
		// so far.
		if (depth == 0) {
			device.open(this);
		}
		depth++;
		// A stream without resources uses those of the enclosing stream, or an empty set at the
		// top, so lookups never meet null resources.
		resourcesStack.push(resources == null ? getResourcesFallback() : resources);
		try {
			// This iterates a snapshot, so operations added to the content while it runs are not
			// seen.
			for (CSOperation operation : content.getOperations()) {
				try {
					process(operation);
				} catch (CSException e) {
					// Passed on unchanged, so nested errors are not wrapped once per level.
					throw e;
				} catch (RuntimeException e) {
					// One bad operation ends the rest of this stream, and the message names the
					// operation.
					throw new CSException("error in operation '" + operation + "'", e);
				}
			}
		} finally {
			// Popped in finally so depth and the stack stay balanced after an error and the
			// interpreter can be used again.
			resourcesStack.pop();
			depth--;
		}
	}

	private PDResources getResourcesFallback() {
		PDResources current = getResources();
		return current == null ? PDResources.META.createNew() : current;
	}

	/**
	 * Dispatch one operation to the device. Unknown operators are ignored.
	 */
	protected void process(CSOperation operation) throws CSException {
		String op = operation.getOperator().getName();
		switch (op) {
		case "q":
			device.saveState();
			break;
		case "Q":
			device.restoreState();
			break;
		case "cm":
			float[] m = floatOperands(operation, 0, 6);
			device.transform(m[0], m[1], m[2], m[3], m[4], m[5]);
			break;
		case "w":
			device.setLineWidth(floatOperand(operation, 0));
			break;
		case "J":
			device.setLineCap(intOperand(operation, 0));
			break;
		case "j":
			device.setLineJoin(intOperand(operation, 0));
			break;
		case "M":
			device.setMiterLimit(floatOperand(operation, 0));
			break;
		case "d": {
			// A non-array first operand gives an empty pattern, and non-number entries read as 0.
			COSArray array = operation.operandSize() > 0 ? operation.getOperand(0).asArray() : null;
			float[] pattern = new float[array == null ? 0 : array.size()];
			for (int i = 0; i < pattern.length; i++) {
				COSObject value = array.get(i);
				pattern[i] = value instanceof COSNumber ? ((COSNumber) value).floatValue() : 0;
			}
			device.setDash(pattern, floatOperand(operation, 1));
			break;
		}
		case "ri":
			device.setRenderingIntent(nameOperand(operation, 0));
			break;
		case "i":
			device.setFlatnessTolerance(floatOperand(operation, 0));
			break;
		case "gs": {
			COSName name = nameOperand(operation, 0);
			COSObject object = lookup(PDResources.CN_RT_ExtGState, name);
			device.setExtendedState(name, object == null ? null
					: PDExtGState.META.createFromCos(object));
			break;
		}
		case "m":
			device.penMoveTo(floatOperand(operation, 0), floatOperand(operation, 1));
			break;
		case "l":
			device.penLineTo(floatOperand(operation, 0), floatOperand(operation, 1));
			break;
		case "c": {
			float[] v = floatOperands(operation, 0, 6);
			device.penCurveToC(v[0], v[1], v[2], v[3], v[4], v[5]);
			break;
		}
		case "v": {
			float[] v = floatOperands(operation, 0, 4);
			device.penCurveToV(v[0], v[1], v[2], v[3]);
			break;
		}
		case "y": {
			float[] v = floatOperands(operation, 0, 4);
			device.penCurveToY(v[0], v[1], v[2], v[3]);
			break;
		}
		case "h":
			device.pathClose();
			break;
		case "re": {
			float[] v = floatOperands(operation, 0, 4);
			device.penRectangle(v[0], v[1], v[2], v[3]);
			break;
		}
		case "S":
			device.pathStroke();
			break;
		case "s":
			device.pathCloseStroke();
			break;
		case "f":
		// F is the obsolete form of f.
		case "F":
			device.pathFillNonZero();
			break;
		case "f*":
			device.pathFillEvenOdd();
			break;
		case "B":
			device.pathFillStrokeNonZero();
			break;
		case "B*":
			device.pathFillStrokeEvenOdd();
			break;
		case "b":
			device.pathCloseFillStrokeNonZero();
			break;
		case "b*":
			device.pathCloseFillStrokeEvenOdd();
			break;
		case "n":
			device.pathEnd();
			break;
		case "W":
			device.pathClipNonZero();
			break;
		case "W*":
			device.pathClipEvenOdd();
			break;
		case "CS": {
			COSName name = nameOperand(operation, 0);
			device.setStrokeColorSpace(name, lookupColorSpace(name));
			break;
		}
		case "cs": {
			COSName name = nameOperand(operation, 0);
			device.setNonStrokeColorSpace(name, lookupColorSpace(name));
			break;
		}
		case "SC":
		case "SCN":
		case "sc":
		case "scn": {
			int count = operation.operandSize();
			COSName patternName = null;
			PDObject pattern = null;
			// A trailing name selects a pattern. The numbers before it are the tint for an
			// uncolored pattern and may be none, as in "/P1 scn".
			if (count > 0 && operation.getOperand(count - 1).asName() != null) {
				patternName = operation.getOperand(count - 1).asName();
				COSObject object = lookup(PDResources.CN_RT_Pattern, patternName);
				// A pattern name not found in the resources is still passed, with a null pattern.
				pattern = object == null ? null : (PDObject) PDPattern.META.createFromCos(object);
				count--;
			}
			float[] values = floatOperands(operation, 0, count);
			// SC and SCN start with upper-case S. sc and scn set the fill color.
			if (op.startsWith("S")) {
				device.setStrokeColorValues(values, patternName, pattern);
			} else {
				device.setNonStrokeColorValues(values, patternName, pattern);
			}
			break;
		}
		case "G":
			device.setStrokeColorGray(floatOperand(operation, 0));
			break;
		case "g":
			device.setNonStrokeColorGray(floatOperand(operation, 0));
			break;
		case "RG":
			device.setStrokeColorRGB(floatOperand(operation, 0), floatOperand(operation, 1),
					floatOperand(operation, 2));
			break;
		case "rg":
			device.setNonStrokeColorRGB(floatOperand(operation, 0), floatOperand(operation, 1),
					floatOperand(operation, 2));
			break;
		case "K": {
			float[] v = floatOperands(operation, 0, 4);
			device.setStrokeColorCMYK(v[0], v[1], v[2], v[3]);
			break;
		}
		case "k": {
			float[] v = floatOperands(operation, 0, 4);
			device.setNonStrokeColorCMYK(v[0], v[1], v[2], v[3]);
			break;
		}
		case "sh": {
			COSName name = nameOperand(operation, 0);
			device.doShading(name, lookup(PDResources.CN_RT_Shading, name));
			break;
		}
		case "Do": {
			COSName name = nameOperand(operation, 0);
			PDObject xobject = lookupXObject(name);
			// XObject names not found in the resources are skipped.
			if (xobject != null) {
				device.doXObject(name, xobject);
			}
			break;
		}
		case "BI": {
			COSObject dict = operation.operandSize() > 0 ? operation.getOperand(0) : null;
			COSObject data = operation.operandSize() > 1 ? operation.getOperand(1) : null;
			device.inlineImage(dict == null ? COSDictionary.create() : dict.asDictionary(),
					data instanceof COSString ? ((COSString) data).byteValue() : new byte[0]);
			break;
		}
		case "BT":
			device.textBegin();
			break;
		case "ET":
			device.textEnd();
			break;
		case "Tc":
			device.textSetCharSpacing(floatOperand(operation, 0));
			break;
		case "Tw":
			device.textSetWordSpacing(floatOperand(operation, 0));
			break;
		case "Tz":
			device.textSetHorizontalScaling(floatOperand(operation, 0));
			break;
		case "TL":
			device.textSetLeading(floatOperand(operation, 0));
			break;
		case "Tf": {
			COSName name = nameOperand(operation, 0);
			device.textSetFont(name, lookupFont(name), floatOperand(operation, 1));
			break;
		}
		case "Tr":
			device.textSetRenderingMode(intOperand(operation, 0));
			break;
		case "Ts":
			device.textSetRise(floatOperand(operation, 0));
			break;
		case "Td":
			device.textMove(floatOperand(operation, 0), floatOperand(operation, 1));
			break;
		case "TD":
			device.textLineMove(floatOperand(operation, 0), floatOperand(operation, 1));
			break;
		case "Tm": {
			float[] v = floatOperands(operation, 0, 6);
			device.textSetTransform(v[0], v[1], v[2], v[3], v[4], v[5]);
			break;
		}
		case "T*":
			device.textLineNew();
			break;
		case "Tj": {
			byte[] text = stringOperand(operation, 0);
			device.textShow(text, 0, text.length);
			break;
		}
		// ' is T* followed by Tj.
		case "'": {
			device.textLineNew();
			byte[] text = stringOperand(operation, 0);
			device.textShow(text, 0, text.length);
			break;
		}
		// " takes word spacing, character spacing and the string, in that order, and does T*
		// before showing.
		case "\"": {
			device.textSetWordSpacing(floatOperand(operation, 0));
			device.textSetCharSpacing(floatOperand(operation, 1));
			device.textLineNew();
			byte[] text = stringOperand(operation, 2);
			device.textShow(text, 0, text.length);
			break;
		}
		case "TJ": {
			COSArray array = operation.operandSize() > 0 ? operation.getOperand(0).asArray() : null;
			if (array != null) {
				device.textShowArray(array);
			}
			break;
		}
		case "d0":
			device.textT3SetGlyphWidth(floatOperand(operation, 0), floatOperand(operation, 1));
			break;
		case "d1": {
			float[] v = floatOperands(operation, 0, 6);
			device.textT3SetGlyphWidthBoundingBox(v[0], v[1], v[2], v[3], v[4], v[5]);
			break;
		}
		case "BMC":
			device.markedContentBegin(nameOperand(operation, 0));
			break;
		case "BDC": {
			COSObject props = operation.operandSize() > 1 ? operation.getOperand(1) : null;
			COSName propsName = props == null ? null : props.asName();
			// Properties come inline as a dictionary or as a name in the Properties resources. An
			// unknown name gives a null dictionary, with the name still passed.
			COSDictionary dict = props == null ? null : props.asDictionary();
			if (propsName != null) {
				COSObject object = lookup(PDResources.CN_RT_Properties, propsName);
				dict = object == null ? null : object.dereference().asDictionary();
			}
			device.markedContentBeginProperties(nameOperand(operation, 0), propsName, dict);
			break;
		}
		case "EMC":
			device.markedContentEnd();
			break;
		case "MP":
			device.markedContentPoint(nameOperand(operation, 0));
			break;
		case "DP": {
			COSObject props = operation.operandSize() > 1 ? operation.getOperand(1) : null;
			COSName propsName = props == null ? null : props.asName();
			COSDictionary dict = props == null ? null : props.asDictionary();
			if (propsName != null) {
				COSObject object = lookup(PDResources.CN_RT_Properties, propsName);
				dict = object == null ? null : object.dereference().asDictionary();
			}
			device.markedContentPointProperties(nameOperand(operation, 0), propsName, dict);
			break;
		}
		case "BX":
			device.compatibilityBegin();
			break;
		case "EX":
			device.compatibilityEnd();
			break;
		default:
			// unknown operators are ignored
			break;
		}
	}

	protected byte[] stringOperand(CSOperation operation, int index) {
		// Missing or non-string operands give an empty array, so textShow never gets null.
		if (index >= operation.operandSize()) {
			return new byte[0];
		}
		COSObject operand = operation.getOperand(index);
		if (operand instanceof COSString) {
			return ((COSString) operand).byteValue();
		}
		return new byte[0];
	}
}
