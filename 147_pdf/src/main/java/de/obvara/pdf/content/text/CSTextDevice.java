package de.obvara.pdf.content.text;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import de.obvara.pdf.content.CSDeviceAdapter;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDGlyphs;

/**
 * A device following the text state and reporting each shown glyph with its text and its
 * box in device space (the device transform applied to the user space).
 */
public abstract class CSTextDevice extends CSDeviceAdapter {

	/** The text state saved with the graphics state. */
	private static class TextState implements Cloneable {
		float charSpacing;

		PDFont font;

		/**
		 * Defaults of 1 keep glyph space unscaled until a font is set; horizontalScaling is a
		 * factor, 1 meaning 100 percent.
		 */
		float fontSize = 1;

		float horizontalScaling = 1;

		float leading;

		float rise;

		float wordSpacing;

		/**
		 * A shallow copy is enough because every other field is a primitive and the font is shared
		 * by reference.
		 */
		@Override
		protected TextState clone() {
			try {
				return (TextState) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private AffineTransform deviceTransform = new AffineTransform();

	private AffineTransform lineMatrix = new AffineTransform();

	private TextState state = new TextState();

	private final Deque<TextState> stateStack = new ArrayDeque<TextState>();

	private AffineTransform textMatrix = new AffineTransform();

	protected CSTextDevice() {
		super();
	}

	protected void advance(float tx) {
		textMatrix.translate(tx, 0);
	}

	/**
	 * @return the transformation from user space to device space
	 */
	public AffineTransform getDeviceTransform() {
		return deviceTransform;
	}

	/**
	 * Called for each glyph shown.
	 *
	 * @param text the text of the glyph, may be <code>null</code> if unknown
	 * @param bounds the box of the glyph in device space
	 * @param origin the start of the glyph on the baseline in device space
	 * @param end the end of the glyph on the baseline in device space
	 * @param height the font height in device space
	 */
	protected abstract void onGlyph(String text, Rectangle2D bounds, Point2D origin, Point2D end,
			double height);

	@Override
	public void open(CSDeviceBasedInterpreter interpreter) {
		super.open(interpreter);
		state = new TextState();
		stateStack.clear();
		textMatrix = new AffineTransform();
		lineMatrix = new AffineTransform();
	}

	@Override
	public void restoreState() {
		super.restoreState();
		// A restore without a matching save keeps the current text state.
		if (!stateStack.isEmpty()) {
			state = stateStack.pop();
		}
	}

	@Override
	public void saveState() {
		super.saveState();
		// A copy is pushed, so later setters on state leave the saved entry unchanged.
		stateStack.push(state.clone());
	}

	/**
	 * Set the transformation from user space to device space.
	 */
	public void setDeviceTransform(AffineTransform transform) {
		// The transform is copied, so later changes to the caller's object do not move glyphs;
		// null means identity.
		this.deviceTransform = transform == null ? new AffineTransform() : new AffineTransform(transform);
	}

	protected void showGlyphs(byte[] text, int offset, int length) {
		PDFont font = state.font;
		if (font == null) {
			return;
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(text, offset, length);
		float size = state.fontSize;
		float hs = state.horizontalScaling;
		try {
			for (PDGlyphs glyphs = font.getNextGlyphsEncoded(stream); glyphs != null; glyphs = font
					.getNextGlyphsEncoded(stream)) {
				// Glyph widths are in thousandths of a text space unit; a width of 500 gives 0.5
				// before the font size is applied.
				float width = glyphs.getWidth() / 1000f;
				// The order device, then CTM, then text matrix means the text matrix acts first on
				// glyph coordinates.
				AffineTransform trm = new AffineTransform(deviceTransform);
				trm.concatenate(getCTM());
				trm.concatenate(textMatrix);
				AffineTransform glyphSpace = new AffineTransform(trm);
				// Glyph space is the font size times horizontal scaling in x and the font size in
				// y, lifted by the rise. Size 12 with scaling 0.5 gives a cell 6 wide and 12 high.
				glyphSpace.concatenate(new AffineTransform(size * hs, 0, 0, size, 0, state.rise));
				Rectangle2D box = glyphSpace.createTransformedShape(
						new Rectangle2D.Float(0, -0.2f, width == 0 ? 0.5f : width, 1.0f)).getBounds2D();
				Point2D origin = glyphSpace.transform(new Point2D.Float(0, 0), null);
				Point2D end = glyphSpace.transform(new Point2D.Float(width, 0), null);
				Point2D top = glyphSpace.transform(new Point2D.Float(0, 1), null);
				// The height is the device length of one em upwards, so it follows rotation and
				// scaling.
				onGlyph(glyphs.getText(), box, origin, end, origin.distance(top));
				// Width 0.5, size 10 and char spacing 1 give 6, and horizontal scaling then
				// multiplies that. Word spacing applies only to the one-byte code 32.
				float tx = width * size + state.charSpacing;
				if (glyphs.getCodeLength() == 1 && glyphs.getCodepoint() == 32) {
					tx += state.wordSpacing;
				}
				advance(tx * hs);
			}
		} catch (IOException e) {
			// not from a byte array
		}
	}

	@Override
	public void textBegin() {
		// Each text object starts from identity matrices, but the text state survives.
		textMatrix = new AffineTransform();
		lineMatrix = new AffineTransform();
	}

	@Override
	public void textLineMove(float tx, float ty) {
		// The leading is set to the negated ty, so a later textLineNew steps by the same amount.
		state.leading = -ty;
		textMove(tx, ty);
	}

	@Override
	public void textLineNew() {
		// A leading of 14 moves by ty -14, which is one line down.
		textMove(0, -state.leading);
	}

	@Override
	public void textMove(float tx, float ty) {
		// The move is relative to the start of the current line, not to the current glyph
		// position.
		lineMatrix.translate(tx, ty);
		textMatrix = new AffineTransform(lineMatrix);
	}

	@Override
	public void textMoveTo(float x, float y) {
		textSetTransform(1, 0, 0, 1, x, y);
	}

	@Override
	public void textSetCharSpacing(float charSpacing) {
		state.charSpacing = charSpacing;
	}

	@Override
	public void textSetFont(COSName name, PDFont font, float size) {
		state.font = font;
		state.fontSize = size;
	}

	@Override
	public void textSetHorizontalScaling(float scale) {
		// The value comes as a percentage, so 100 is stored as 1.
		state.horizontalScaling = scale / 100f;
	}

	@Override
	public void textSetLeading(float leading) {
		state.leading = leading;
	}

	@Override
	public void textSetRise(float rise) {
		state.rise = rise;
	}

	@Override
	public void textSetTransform(float a, float b, float c, float d, float e, float f) {
		lineMatrix = new AffineTransform(a, b, c, d, e, f);
		textMatrix = new AffineTransform(lineMatrix);
	}

	@Override
	public void textSetWordSpacing(float wordSpacing) {
		state.wordSpacing = wordSpacing;
	}

	@Override
	public void textShow(byte[] text, int offset, int length) {
		showGlyphs(text, offset, length);
	}

	@Override
	public void textShow(String text) {
		if (state.font != null) {
			byte[] bytes = state.font.encodeText(text);
			showGlyphs(bytes, 0, bytes.length);
		}
	}

	@Override
	public void textShowArray(COSArray array) {
		for (int i = 0; i < array.size(); i++) {
			COSObject element = array.get(i);
			if (element instanceof COSString) {
				byte[] bytes = ((COSString) element).byteValue();
				showGlyphs(bytes, 0, bytes.length);
			} else if (element instanceof COSNumber) {
				float adjust = ((COSNumber) element).floatValue();
				// Array numbers are thousandths of text space, and a positive number moves left.
				// At size 10 and scaling 1, a value of 250 advances by -2.5.
				advance(-adjust / 1000f * state.fontSize * state.horizontalScaling);
			}
		}
	}
}
