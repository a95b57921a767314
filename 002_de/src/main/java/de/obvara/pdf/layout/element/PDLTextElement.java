package de.obvara.pdf.layout.element;

import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

/**
 * A piece of text (usually a word or a run of blanks) in one text format. Its width is the
 * rendering width of the encoded text, its height the scaled font height; the text is shown on
 * the baseline above the descent.
 */
public class PDLTextElement extends PDLElement {

	/**
	 * The element for the characters <code>from</code> (inclusive) to <code>to</code>
	 * (exclusive) of <code>sequence</code> in the current text format of <code>pad</code>;
	 * <code>index</code> is the position of the text in the source.
	 */
	public static PDLElement createTextElement(IPDLTextPad pad, char[] sequence, int from, int to, int index) {
		// to - from characters are taken; a range outside sequence throws from the String
		// constructor.
		return new PDLTextElement(pad.getTextFormat(), new String(sequence, from, to - from), index);
	}

	private final byte[] encoded;

	private final int index;

	private final String text;

	private final PDLTextFormat textFormat;

	public PDLTextElement(PDLTextFormat textFormat, String text, int index) {
		super();
		this.textFormat = textFormat;
		this.text = text;
		this.index = index;
		// Without a font the text encodes to nothing and the element has size 0 x 0.
		PDFont font = textFormat.getFont();
		if (font == null) {
			this.encoded = new byte[0];
		} else {
			this.encoded = font.encodeText(text);
		}
		// Runs after encoded is assigned, since computeWidth reads it.
		resetLayout();
	}

	protected float computeHeight() {
		if (textFormat.getFont() == null) {
			return 0;
		}
		return textFormat.getScaledFontHeight();
	}

	protected float computeWidth() {
		if (textFormat.getFont() == null || encoded.length == 0) {
			return 0;
		}
		return textFormat.getRenderingWidth(encoded, 0, encoded.length);
	}

	public byte[] getEncoded() {
		return encoded;
	}

	/**
	 * The position of the text in the source.
	 */
	public int getIndex() {
		return index;
	}

	public String getText() {
		return text;
	}

	public PDLTextFormat getTextFormat() {
		return textFormat;
	}

	/**
	 * Whether the text consists of white space only.
	 */
	public boolean isBlank() {
		// trim drops all characters up to U+0020, so an empty text also counts as blank.
		return text.trim().isEmpty();
	}

	@Override
	public boolean isTextElement() {
		return true;
	}

	@Override
	public void resetLayout() {
		super.resetLayout();
		setWidth(computeWidth());
		setHeight(computeHeight());
	}

	protected void setColor(ICSDevice device, float[] color) {
		if (color == null) {
			return;
		}
		// The component count picks gray, RGB or CMYK; null and other lengths keep the current
		// fill color.
		if (color.length == 1) {
			device.setNonStrokeColorGray(color[0]);
		} else if (color.length == 3) {
			device.setNonStrokeColorRGB(color[0], color[1], color[2]);
		} else if (color.length == 4) {
			device.setNonStrokeColorCMYK(color[0], color[1], color[2], color[3]);
		}
	}

	@Override
	public String toString() {
		return "'" + text + "' " + super.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Shows the text; the caller has begun a text object.
	 */
	@Override
	public void writeOn(ICSDevice device) {
		PDFont font = textFormat.getFont();
		if (font == null || encoded.length == 0) {
			return;
		}
		setColor(device, textFormat.getColor());
		device.textSetFont(null, font, textFormat.getFontSize());
		// The baseline lies the scaled descent above the element's bottom, shifted by the format's
		// moveY.
		float baseline = getMinY() + textFormat.getScaledFontDescent() + textFormat.getMoveY();
		if (textFormat.isFixedWidth()) {
			// each glyph is placed at its fixed distance
			float x = getMinX();
			// One byte is shown per step, each at the next multiple of the fixed width, e.g. at
			// 100, 106 and 112 for width 6.
			for (int i = 0; i < encoded.length; i++) {
				device.textSetTransform(1, 0, 0, 1, x, baseline);
				device.textShow(encoded, i, 1);
				x += textFormat.getFixedWidth();
			}
			return;
		}
		device.textSetTransform(1, 0, 0, 1, getMinX(), baseline);
		device.textShow(encoded, 0, encoded.length);
		writeDecorationOn(device, baseline);
	}

	/**
	 * Draw underline and strike through lines (a line width of 1/20 of the font size, below the
	 * baseline and at 3/10 of the font size above it).
	 */
	protected void writeDecorationOn(ICSDevice device, float baseline) {
		if (!textFormat.isUnderline() && !textFormat.isStrike()) {
			return;
		}
		float size = textFormat.getFontSize();
		float[] color = textFormat.getColor();
		// The stroke color follows the text color by component count; other lengths keep the
		// current stroke color.
		if (color != null && color.length == 3) {
			device.setStrokeColorRGB(color[0], color[1], color[2]);
		} else if (color != null && color.length == 1) {
			device.setStrokeColorGray(color[0]);
		} else if (color != null && color.length == 4) {
			device.setStrokeColorCMYK(color[0], color[1], color[2], color[3]);
		}
		// Example: size 10 gives a line width of 0.5, an underline at baseline - 1 and a strike
		// line at baseline + 3.
		device.setLineWidth(size / 20f);
		if (textFormat.isUnderline()) {
			float y = baseline - size / 10f;
			device.penMoveTo(getMinX(), y);
			device.penLineTo(getMaxX(), y);
			device.pathStroke();
		}
		if (textFormat.isStrike()) {
			float y = baseline + size * 0.3f;
			device.penMoveTo(getMinX(), y);
			device.penLineTo(getMaxX(), y);
			device.pathStroke();
		}
	}
}
