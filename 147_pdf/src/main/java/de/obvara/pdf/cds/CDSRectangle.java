package de.obvara.pdf.cds;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * A PDF rectangle [llx lly urx ury]. The corners are kept as given; use
 * {@link #normalize()} to make lower left the minimum corner.
 */
public class CDSRectangle implements Cloneable {

	/**
	 * The rectangle of a COS array of four numbers, or null.
	 *
	 * @param array the array
	 * @return the rectangle
	 */
	public static CDSRectangle createFromCos(COSArray array) {
		// Fewer than four elements give null; a non-numeric element becomes 0.
		if (array == null || array.size() < 4) {
			return null;
		}
		float[] v = new float[4];
		for (int i = 0; i < 4; i++) {
			COSObject o = array.get(i);
			COSNumber n = o.asNumber();
			v[i] = n == null ? 0 : n.floatValue();
		}
		return new CDSRectangle(v[0], v[1], v[2], v[3]);
	}

	public static CDSRectangle createFromCOS(COSArray array) {
		return createFromCos(array);
	}

	public static CDSRectangle createFromCos(COSObject object) {
		return object == null ? null : createFromCos(object.asArray());
	}

	private float llx;

	private float lly;

	private float urx;

	private float ury;

	/** The empty rectangle at 0,0. */
	public CDSRectangle() {
		this(0f, 0f, 0f, 0f);
	}

	/**
	 * The corners are stored as given, without normalizing.
	 */
	public CDSRectangle(float llx, float lly, float urx, float ury) {
		this.llx = llx;
		this.lly = lly;
		this.urx = urx;
		this.ury = ury;
	}

	public CDSRectangle(double llx, double lly, double urx, double ury) {
		this((float) llx, (float) lly, (float) urx, (float) ury);
	}

	/**
	 * The rectangle covering r.
	 *
	 * @param r the java rectangle
	 */
	public CDSRectangle(Rectangle2D r) {
		this(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
	}

	public CDSRectangle(CDSRectangle r) {
		this(r.llx, r.lly, r.urx, r.ury);
	}

	public CDSRectangle(float[] values) {
		this(values[0], values[1], values[2], values[3]);
	}

	public float getLowerLeftX() {
		return llx;
	}

	public float getLowerLeftY() {
		return lly;
	}

	public float getUpperRightX() {
		return urx;
	}

	public float getUpperRightY() {
		return ury;
	}

	public void setLowerLeftX(float value) {
		llx = value;
	}

	public void setLowerLeftY(float value) {
		lly = value;
	}

	public void setUpperRightX(float value) {
		urx = value;
	}

	public void setUpperRightY(float value) {
		ury = value;
	}

	/**
	 * The width (absolute).
	 *
	 * @return the width
	 */
	public float getWidth() {
		return Math.abs(urx - llx);
	}

	public float getHeight() {
		return Math.abs(ury - lly);
	}

	/**
	 * Sets the width keeping the lower left x.
	 *
	 * @param width the width
	 */
	public void setWidth(float width) {
		// Measured from llx, even when llx is not the minimum. For example, [10 0 0 5] with
		// setWidth(4) gets urx 14.
		urx = llx + width;
	}

	public void setHeight(float height) {
		ury = lly + height;
	}

	/**
	 * Sets width and height keeping the lower left corner.
	 *
	 * @param width the width
	 * @param height the height
	 * @return this
	 */
	public CDSRectangle resizeTo(float width, float height) {
		setWidth(width);
		setHeight(height);
		return this;
	}

	/**
	 * Moves by dx, dy.
	 *
	 * @param dx x offset
	 * @param dy y offset
	 * @return this
	 */
	public CDSRectangle move(float dx, float dy) {
		llx += dx;
		urx += dx;
		lly += dy;
		ury += dy;
		return this;
	}

	/**
	 * Moves the lower left corner to x, y keeping the size.
	 *
	 * @param x new x
	 * @param y new y
	 * @return this
	 */
	public CDSRectangle moveTo(float x, float y) {
		// Moves the stored lower left corner, even when it is not the minimum corner.
		return move(x - llx, y - lly);
	}

	/**
	 * Makes lower left the minimum and upper right the maximum corner.
	 *
	 * @return this
	 */
	public CDSRectangle normalize() {
		float x0 = Math.min(llx, urx);
		float x1 = Math.max(llx, urx);
		float y0 = Math.min(lly, ury);
		float y1 = Math.max(lly, ury);
		llx = x0;
		urx = x1;
		lly = y0;
		ury = y1;
		return this;
	}

	public CDSRectangle copy() {
		return new CDSRectangle(this);
	}

	@Override
	public Object clone() {
		return copy();
	}

	public boolean contains(double x, double y) {
		return toNormalizedRectangle().contains(x, y);
	}

	public boolean contains(float x, float y) {
		return contains((double) x, (double) y);
	}

	public boolean intersects(CDSRectangle other) {
		return toNormalizedRectangle().intersects(other.toNormalizedRectangle());
	}

	/**
	 * Grows this to cover other.
	 *
	 * @param other the rectangle
	 * @return this
	 */
	public CDSRectangle add(CDSRectangle other) {
		// This rectangle is always left normalized; the other one is only normalized as a copy.
		normalize();
		CDSRectangle o = other.copy().normalize();
		llx = Math.min(llx, o.llx);
		lly = Math.min(lly, o.lly);
		urx = Math.max(urx, o.urx);
		ury = Math.max(ury, o.ury);
		return this;
	}

	/**
	 * The java rectangle from lower left with (signed) width and height.
	 *
	 * @return the rectangle
	 */
	public Rectangle2D toRectangle() {
		// The signed size. For example, [10 0 0 5] gives width -10, which Rectangle2D treats as
		// empty.
		return new Rectangle2D.Float(llx, lly, urx - llx, ury - lly);
	}

	/**
	 * The java rectangle from the minimum corner with positive size.
	 *
	 * @return the rectangle
	 */
	public Rectangle2D toNormalizedRectangle() {
		// contains and intersects use this form, so the corner order doesn't matter there.
		return new Rectangle2D.Float(Math.min(llx, urx), Math.min(lly, ury), getWidth(), getHeight());
	}

	/**
	 * The enclosing rectangle of this transformed by transform.
	 *
	 * @param transform the transformation
	 * @return a new rectangle
	 */
	public CDSRectangle transform(AffineTransform transform) {
		// All four corners are needed, because a rotation or shear can move any of them to an
		// extreme. For example, a 90 degree turn of [0 0 2 1] gives [-1 0 0 2].
		float[][] corners = { { llx, lly }, { urx, lly }, { urx, ury }, { llx, ury } };
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		// -MAX_VALUE, because Double.MIN_VALUE is the smallest positive value, not the most
		// negative.
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (float[] c : corners) {
			Point2D p = transform.transform(new Point2D.Double(c[0], c[1]), null);
			minX = Math.min(minX, p.getX());
			minY = Math.min(minY, p.getY());
			maxX = Math.max(maxX, p.getX());
			maxY = Math.max(maxY, p.getY());
		}
		return new CDSRectangle(minX, minY, maxX, maxY);
	}

	public float[] toArray() {
		return new float[] { llx, lly, urx, ury };
	}

	/**
	 * The rectangle as new COS array.
	 *
	 * @return the array
	 */
	public COSArray cosGetObject() {
		COSArray array = COSArray.create();
		array.add(COSFixed.create(llx));
		array.add(COSFixed.create(lly));
		array.add(COSFixed.create(urx));
		array.add(COSFixed.create(ury));
		return array;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CDSRectangle)) {
			return false;
		}
		CDSRectangle o = (CDSRectangle) obj;
		// Exact and order sensitive, so [0 0 1 1] and [1 1 0 0] are not equal although they cover
		// the same area.
		return o.llx == llx && o.lly == lly && o.urx == urx && o.ury == ury;
	}

	@Override
	public int hashCode() {
		return Float.hashCode(llx) * 31 + Float.hashCode(lly) * 17 + Float.hashCode(urx) * 7 + Float.hashCode(ury);
	}

	@Override
	public String toString() {
		return "[" + llx + " " + lly + " " + urx + " " + ury + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
