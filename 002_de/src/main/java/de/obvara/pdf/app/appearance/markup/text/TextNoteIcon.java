package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.app.appearance.markup.common.IIcon;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.content.common.CSDeviceTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDMarkupAnnotation;

/**
 * Base of the text note icons: a 20 x 20 square filled with the annotation color and framed,
 * with the icon's symbol drawn on top.
 */
abstract class TextNoteIcon implements IIcon {

	/**
	 * The edge length of an icon in user space units.
	 */
	protected static final float SIZE = 20f;

	private static final float[] DEFAULT_COLOR = new float[] { 1f, 1f, 0f };

	private static final float[] BLACK = new float[] { 0f, 0f, 0f };

	private final COSName name;

	protected TextNoteIcon(COSName name) {
		super();
		this.name = name;
	}

	@Override
	public PDAppearance createAppearance(PDMarkupAnnotation annotation, PDAppearance appearance) {
		// A null appearance gets a new one; a given one has its normal appearance replaced.
		if (appearance == null) {
			appearance = PDAppearance.META.createNew();
		}
		PDForm form = PDForm.META.createNew();
		form.setBoundingBox(new CDSRectangle(0, 0, SIZE, SIZE));
		CSCreator creator = CSCreator.createNew(form);
		float[] color = annotation.getColor();
		// No color, or an empty array, falls back to DEFAULT_COLOR.
		if (color == null || color.length == 0) {
			color = DEFAULT_COLOR;
		}
		creator.saveState();
		// background and frame
		CSDeviceTools.setNonStrokeColor(creator, color);
		CSDeviceTools.setStrokeColor(creator, BLACK);
		creator.setLineWidth(1f);
		// Inset by half the line width so the 1 unit frame stays inside the 0..20 bounding box.
		creator.penRectangle(0.5f, 0.5f, SIZE - 1f, SIZE - 1f);
		creator.pathFillNonZero();
		// The fill consumes the path, so the rectangle is drawn again for the frame.
		creator.penRectangle(0.5f, 0.5f, SIZE - 1f, SIZE - 1f);
		creator.pathStroke();
		// the symbol
		CSDeviceTools.setNonStrokeColor(creator, BLACK);
		creator.setLineWidth(1.5f);
		drawSymbol(creator);
		// Restored before close so the saved state is balanced in the content stream.
		creator.restoreState();
		creator.close();
		form.setContentStream(creator.getContent());
		appearance.setNormalAppearance(null, form);
		return appearance;
	}

	/**
	 * Draw the symbol into the square from (0,0) to (SIZE,SIZE); stroke and fill color are black.
	 */
	protected abstract void drawSymbol(CSCreator creator);

	/**
	 * Fill the polygon through the points given as x,y pairs.
	 */
	protected void fillPolygon(CSCreator creator, float... xy) {
		path(creator, xy);
		creator.pathClose();
		creator.pathFillNonZero();
	}

	@Override
	public COSName getName() {
		return name;
	}

	private void path(CSCreator creator, float... xy) {
		creator.penMoveTo(xy[0], xy[1]);
		// At least one x,y pair is needed; an odd trailing value is ignored.
		for (int i = 2; i + 1 < xy.length; i += 2) {
			creator.penLineTo(xy[i], xy[i + 1]);
		}
	}

	/**
	 * The points of a regular polygon approximating a circle, as x,y pairs.
	 */
	protected float[] circle(float cx, float cy, float r) {
		// 24 segments of 15 degrees each; point 0 lies at (cx + r, cy).
		int segments = 24;
		float[] xy = new float[segments * 2];
		for (int i = 0; i < segments; i++) {
			double angle = 2 * Math.PI * i / segments;
			xy[2 * i] = cx + (float) (r * Math.cos(angle));
			xy[2 * i + 1] = cy + (float) (r * Math.sin(angle));
		}
		return xy;
	}

	/**
	 * Stroke the closed polygon through the points given as x,y pairs.
	 */
	protected void strokePolygon(CSCreator creator, float... xy) {
		path(creator, xy);
		creator.pathClose();
		creator.pathStroke();
	}

	/**
	 * Stroke the open line through the points given as x,y pairs.
	 */
	protected void strokePolyline(CSCreator creator, float... xy) {
		path(creator, xy);
		creator.pathStroke();
	}
}
