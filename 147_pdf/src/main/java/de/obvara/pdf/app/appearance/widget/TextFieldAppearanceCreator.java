package de.obvara.pdf.app.appearance.widget;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.content.common.CSDeviceTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAcroFormNode;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDAppearanceCharacteristics;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDWidgetAnnotation;

/**
 * The appearance of the widgets of text and choice fields: background and border from the
 * appearance characteristics, and the field value in the default appearance font, size and color
 * (a size of 0 fits the text to the box), aligned by the quadding (/Q). Widgets of other fields
 * and other annotations keep their appearance.
 */
public class TextFieldAppearanceCreator implements IAppearanceCreator {

	private static final COSName CN_Tx = COSName.constant("Tx"); //$NON-NLS-1$

	private static final float DEFAULT_FONTSIZE = 12f;

	/**
	 * The field flag (/Ff) of multiline text fields.
	 */
	private static final int FLAG_MULTILINE = 1 << 12;

	/**
	 * The field flag (/Ff) of password text fields.
	 */
	private static final int FLAG_PASSWORD = 1 << 13;

	private static final float LEADING = 1.15f;

	private static final float PADDING = 2f;

	public TextFieldAppearanceCreator() {
		super();
	}

	@Override
	public PDAppearance createAppearance(PDAnnotation annotation, PDAppearance ap) {
		// Unsupported annotations get ap, or their current appearance when ap is null, so the
		// caller can store the result either way.
		PDAppearance existing = ap != null ? ap : annotation.getAppearance();
		if (!annotation.isWidgetAnnotation()) {
			return existing;
		}
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		PDAcroFormField field = widget.getAcroFormField();
		if (field == null || !(field.isTypeTx() || field.isTypeCh())) {
			return existing;
		}
		// The form uses box coordinates from 0,0, and normalizing happens on a copy of the
		// annotation's rectangle.
		CDSRectangle rect = annotation.getRectangle().copy().normalize();
		float width = rect.getWidth();
		float height = rect.getHeight();
		PDForm form = PDForm.META.createNew();
		form.setBoundingBox(new CDSRectangle(0, 0, width, height));
		CSCreator creator = CSCreator.createNew(form);
		drawBackground(creator, widget, width, height);
		String value = field.getValueString();
		// An empty or missing value draws only background and border.
		if (value != null && !value.isEmpty()) {
			// Masking applies to text fields only; choice fields show their value.
			if (field.isTypeTx() && field.getFieldFlags().isSetAnd(FLAG_PASSWORD)) {
				// "." matches no line terminator, so "ab" becomes "**" while line breaks stay.
				value = value.replaceAll(".", "*"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			drawText(creator, field, value, width, height);
		}
		creator.close();
		form.setContentStream(creator.getContent());
		PDAppearance result = ap;
		if (result == null) {
			result = PDAppearance.META.createNew();
		}
		result.setNormalAppearance(null, form);
		return result;
	}

	protected void drawBackground(CSCreator creator, PDWidgetAnnotation widget, float width, float height) {
		PDAppearanceCharacteristics characteristics = widget.getAppearanceCharacteristics();
		if (characteristics == null) {
			return;
		}
		float[] background = characteristics.getBackgroundColor();
		if (background != null && background.length > 0) {
			CSDeviceTools.setNonStrokeColor(creator, background);
			creator.penRectangle(0, 0, width, height);
			creator.pathFillNonZero();
		}
		float[] border = characteristics.getBorderColor();
		float borderWidth = widget.getBorderStyleWidth();
		if (border != null && border.length > 0 && borderWidth > 0) {
			CSDeviceTools.setStrokeColor(creator, border);
			creator.setLineWidth(borderWidth);
			// The border path is inset by half the width so the stroke stays inside the box.
			creator.penRectangle(borderWidth / 2, borderWidth / 2, width - borderWidth, height - borderWidth);
			creator.pathStroke();
		}
	}

	protected void drawText(CSCreator creator, PDAcroFormField field, String value, float width, float height) {
		PDFont font = field.getDefaultAppearanceFont();
		if (font == null) {
			font = PDFontTools.createBuiltinFont("Helvetica"); //$NON-NLS-1$
		}
		boolean multiline = field.isTypeTx() && field.getFieldFlags().isSetAnd(FLAG_MULTILINE);
		// A multiline value splits on CRLF, CR or LF, and split drops trailing empty lines;
		// otherwise each run of line breaks becomes one space.
		String[] lines = multiline ? value.split("\r\n|\r|\n") : new String[] { value.replaceAll("[\r\n]+", " ") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		float size = field.getDefaultAppearanceFontSize();
		if (size <= 0) {
			// fit the text into the box
			size = Math.min(DEFAULT_FONTSIZE, (height - 2 * PADDING) / (lines.length * LEADING));
			for (String line : lines) {
				float lineWidth = PDFontTools.getTextWidth(font, size, line);
				if (lineWidth > width - 2 * PADDING && lineWidth > 0) {
					size = size * (width - 2 * PADDING) / lineWidth;
				}
			}
			// Never below 1, even when the box is too small for the text.
			size = Math.max(size, 1f);
		}
		float[] color = field.getDefaultAppearanceFontColor();
		int quadding = getQuadding(field);
		creator.markedContentBegin(CN_Tx);
		creator.saveState();
		// The clip stays 1 unit inside each edge, clamped so tiny boxes give no negative size.
		creator.penRectangle(1, 1, Math.max(0, width - 2), Math.max(0, height - 2));
		creator.pathClipNonZero();
		creator.pathEnd();
		// Without a default appearance color the text is drawn with one component 0, black in
		// gray.
		CSDeviceTools.setNonStrokeColor(creator, color == null ? new float[] { 0f } : color);
		creator.textBegin();
		creator.textSetFont(null, font, size);
		float y;
		if (multiline) {
			// The first baseline lies one size below the top padding; each further line moves down
			// size * 1.15.
			y = height - PADDING - size;
		} else {
			// vertically centered, the baseline a fifth of the size above the bottom of the text
			y = (height - size) / 2 + size * 0.2f;
		}
		for (String line : lines) {
			float lineWidth = PDFontTools.getTextWidth(font, size, line);
			float x = PADDING;
			if (quadding == PDAcroFormNode.Q_CENTER) {
				// Centering ignores PADDING, so a centered line may reach the edges.
				x = (width - lineWidth) / 2;
			} else if (quadding == PDAcroFormNode.Q_RIGHT) {
				x = width - PADDING - lineWidth;
			}
			creator.textSetTransform(1, 0, 0, 1, x, y);
			byte[] encoded = font.encodeText(line);
			creator.textShow(encoded, 0, encoded.length);
			y -= size * LEADING;
		}
		creator.textEnd();
		creator.restoreState();
		creator.markedContentEnd();
	}

	@Override
	public COSName getAnnotationType() {
		return PDWidgetAnnotation.CN_Subtype_Widget;
	}

	protected int getQuadding(PDAcroFormField field) {
		COSObject q = field.cosGetInheritable(PDAcroFormNode.DK_Q);
		if (q == null || q.asNumber() == null) {
			return PDAcroFormNode.Q_LEFT;
		}
		// Any value other than center or right is drawn left aligned.
		return q.asNumber().intValue();
	}
}
